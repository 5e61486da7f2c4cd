/*
 * Reacts to subscription billing events for SubscribeActivity, reading and writing that activity's
 * fields directly.
 */
package app.ui;

import com.android.billingclient.api.Purchase;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.SubscribeActivity;

import app.util.AppUtils;
import app.util.PurchaseManager;

/** Subscription events: show the result toast and finish on a purchase, or
 * refresh the subscription views on a status update. */
public final class SubscribeBillingListener2 implements PurchaseManager.PurchaseListener {
    public final SubscribeActivity activity;

    public SubscribeBillingListener2(SubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPurchased(Purchase purchase) {
        SubscribeActivity as = activity;
        // Null purchases are ignored; when the screen is not resumed only paidPurchaseSuccess is
        // recorded, with no toast or finish.
        if (purchase != null) {
            if (as.resumed) {
                AppUtils.showCustomToast(as, as.getString(R.string.purchase_paid_version_success));
                as.finish();
            } else {
                as.paidPurchaseSuccess = true;
            }
        }
    }

    @Override
    public final void onStatus(int i) {
        SubscribeActivity as = activity;
        // Only status 2 copies the product details from adLoader; the views are refreshed on every
        // status.
        if (i == 2) {
            as.paidProduct = as.adLoader.productDetails;
        }
        SubscribeActivity.refreshSubscriptionViews(as);
    }
}
