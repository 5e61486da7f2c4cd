/*
 * Runs one deferred action picked by taskId, casting the untyped target and argument for each
 * case. Task 10 switches the app icon: each of five icon components is enabled only if its name
 * equals the given tag. Task 11 passes a settings key to SettingsActivity.applySetting. Any other
 * id acknowledges a billing purchase through the manager's billing client and rejects a purchase
 * that has no token.
 */
package app.camera;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;
import com.welsaro.screenlock.AppIconChooserActivity;
import com.welsaro.screenlock.SettingsActivity;

import app.util.PurchaseManager;
import checks.Preconditions2;

public final class MultiTaskRunnable implements Runnable {
    public final int taskId;
    public final Object target;
    public final Object argument;

    /**
     * The parameters come in the order target, taskId, argument, which differs from the field
     * order.
     */
    public MultiTaskRunnable(Object target, int i, Object obj) {
        taskId = i;
        this.target = target;
        argument = obj;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 5:
                android.support.v4.media.c_2.n(target);
                Preconditions2.checkNotNull(null, "this$0");
                throw null;
            case 10:
                AppIconChooserActivity appIconChooserActivity = (AppIconChooserActivity) target;
                String str = (String) argument;
                int iconState = AppIconChooserActivity.STABLE;
                Preconditions2.checkNotNull(appIconChooserActivity, "this$0");
                Preconditions2.checkNotNull(str, "$iconTag");
                // Example: the tag APP_ICON_3 gives true only for the APP_ICON_3 call and false
                // for the other four components.
                appIconChooserActivity.setComponentState("APP_ICON_DEFAULT", Preconditions2.areEqual("APP_ICON_DEFAULT", str), false);
                appIconChooserActivity.setComponentState("APP_ICON_2", Preconditions2.areEqual("APP_ICON_2", str), false);
                appIconChooserActivity.setComponentState("APP_ICON_3", Preconditions2.areEqual("APP_ICON_3", str), false);
                appIconChooserActivity.setComponentState("APP_ICON_4", Preconditions2.areEqual("APP_ICON_4", str), false);
                // Only this last call passes true as the third argument, so whatever that flag
                // triggers happens once, after the other four states are set.
                appIconChooserActivity.setComponentState("APP_ICON_5", Preconditions2.areEqual("APP_ICON_5", str), true);
                return;
            case 11:
                SettingsActivity settingsActivity = (SettingsActivity) target;
                String str2 = (String) argument;
                int noFlag = SettingsActivity.SettingsAdapter.NO_FLAG;
                settingsActivity.applySetting(str2);
                return;
            default:
                PurchaseManager purchaseManager = (PurchaseManager) target;
                Purchase purchase = (Purchase) argument;
                int idleState = PurchaseManager.STATE_IDLE;
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                // The token is checked before build, so a purchase without one throws
                // IllegalArgumentException below and never reaches the billing client.
                String optString = purchase.getPurchaseToken();
                if (optString != null) {
                    builder.setPurchaseToken(optString);
                    AcknowledgePurchaseParams params = builder.build();
                    // The result needs no handling: a purchase left unacknowledged is sent here
                    // again by the next purchase query.
                    purchaseManager.billingClient.acknowledgePurchase(params, billingResult -> {
                    });
                    return;
                }
                throw new IllegalArgumentException("Purchase token must be set");
        }
    }
}
