/*
 * Reacts to paid-version billing events for the rewarded ad screen, reading and writing that
 * activity's fields directly.
 */
package app.ui;

import com.android.billingclient.api.Purchase;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.RewardedAdActivity;

import app.util.AppUtils;
import app.util.PurchaseManager;

/** Paid-version events: show the result toast and finish on a purchase, or
 * refresh the paid version button on a status update. */
public final class RewardedAdBillingListener implements PurchaseManager.PurchaseListener {
    public final RewardedAdActivity activity;

    public RewardedAdBillingListener(RewardedAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPurchased(Purchase purchase) {
        RewardedAdActivity activity = this.activity;
        // A null purchase is ignored. When the screen is not resumed, the toast and finish are
        // skipped and only purchaseSucceeded is set.
        if (purchase != null) {
            if (activity.resumed) {
                AppUtils.showCustomToast(activity, activity.getString(R.string.purchase_paid_version_success));
                activity.finish();
            } else {
                activity.purchaseSucceeded = true;
            }
        }
    }

    @Override
    public final void onStatus(int i) {
        RewardedAdActivity activity = this.activity;
        // Only status 2 copies the product details from the purchase checker; every status
        // refreshes the button with whatever paidVersionProduct holds.
        if (i == 2) {
            activity.paidVersionProduct = activity.purchaseChecker.productDetails;
        }
        activity.updateGetPaidVersionButton();
    }
}
