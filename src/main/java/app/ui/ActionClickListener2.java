/*
 * Routes one click to one of two actions chosen by kind, casting the two stored objects to the
 * types that branch expects. Kind 0 flags a proximity settings dialog for refresh and opens the
 * permission settings screen for its activity. Any other kind opens subscription management for a
 * purchase, starting from the subscribe screen.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.welsaro.screenlock.SubscribeActivity;

import app.accessibility.RomPermissionUtils;
import app.util.AppUtils;
import app.util.SubscriptionManager;

public final class ActionClickListener2 implements View.OnClickListener {


    /**
     * Selects the branch in onClick; only 0 is tested, so every other value takes the subscription
     * branch.
     */
    public final int kind;
    public final Object lhs;
    public final Object rhs;

    // kind: 0 = ProximitySettingDialogFragment, otherwise SubscribeActivity
    public ActionClickListener2(Object lhs, int which, Object p3) {
        this.lhs = lhs;
        this.rhs = p3;
        this.kind = which;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                ProximitySettingDialogFragment obj = (ProximitySettingDialogFragment) lhs;
                Activity activity = (Activity) rhs;

                obj.pendingSettingsRefresh = true;
                boolean notGranted = !RomPermissionUtils.canWriteSettingsCompat(activity);

                AppUtils.openPermissionSettings(activity, null, notGranted);
                break;
            }
            default: {
                SubscribeActivity obj = (SubscribeActivity) lhs;
                Purchase purchase = (Purchase) rhs;

                SubscriptionManager.openSubscriptionManagement(obj, purchase);

                break;
            }
        }
    }
}
