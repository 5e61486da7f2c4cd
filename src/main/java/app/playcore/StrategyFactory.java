/*
 * Picks a MultiDexStrategy by the running API level, with a separate choice for each level from 21
 * to 27.
 */
package app.playcore;

import android.os.Build;

import com.google.android.gms.internal.ads.i8_2;

import appupdate.Helpers;
import support.DexInstallStrategy;
import strategy.VariantStrategy;
import androidx.activity.p_2;

public final class StrategyFactory {
    public static MultiDexStrategy createStrategy() {
        switch (Build.VERSION.SDK_INT) {
            case 21:
                return new DexInstallStrategy(0);
            case 22:
                return new PatchStrategy(0);
            case 23:
                return new VariantStrategy(3);
            case 24:
                return new Helpers();
            case 25:
                return new i8_2();
            case 26:
                return new PatchStrategy(1);
            case 27:
                // On 27 a nonzero PREVIEW_SDK_INT skips the return and falls through to default. A
                // 27 preview therefore gets VariantStrategy(4), as do levels below 21 or above 27.
                if (Build.VERSION.PREVIEW_SDK_INT == 0)
                    return new p_2();
            default:
                return new VariantStrategy(4);
        }
    }
}
