/*
 * MultiDexStrategy that forwards both operations to shared static helpers and picks the helper
 * objects by variant. Variant 0 selects one set, and any other value selects the other.
 */
package app.playcore;

import com.google.android.gms.internal.ads.i8_2;

import java.io.File;
import java.util.HashSet;

import support.DexInstallStrategy;
import strategy.VariantStrategy;
import androidx.activity.p_2;

public final class PatchStrategy implements MultiDexStrategy {
    public final int variant;

    public PatchStrategy(int variant) {
        this.variant = variant;
    }

    @Override
    public final boolean install(ClassLoader classLoader, File fileX, File fileY, boolean threeArg) {
        switch (variant) {
            case 0 -> {
                // Variant 0 passes "zip" and a ZipFileWrapper, while other variants pass "path"
                // and a DexInstallStrategy(0). StrategyFactory builds variant 0 for SDK 22 and
                // variant 1 for SDK 26.
                return DexInstallStrategy.installDex(classLoader, fileX, fileY, threeArg, new i8_2(), "zip", new ZipFileWrapper());
            }
            default -> {
                return DexInstallStrategy.installDex(classLoader, fileX, fileY, threeArg, new p_2(), "path", new DexInstallStrategy(0));
            }
        }
    }

    @Override
    public final void collectDexes(ClassLoader classLoader, HashSet hashSet){
        switch (variant){
            case 0 -> {
                DexInstallStrategy.addToClassLoader(classLoader, hashSet);
            }
            default -> VariantStrategy.addPaths(classLoader, hashSet, new ZipFileWrapper());
        }
    }
}
