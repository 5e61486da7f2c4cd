/*
 * Billing callback for the subscription screen. onSubscriptions confirms a purchase to the user,
 * or defers that confirmation while the screen is not resumed. onStatus copies loaded products and
 * purchases into the activity, offers network settings when offline, and refreshes the
 * subscription views on every call.
 */
package app.ui;

import app.base.BaseDialogFragment;
import app.camera.CallbackAdapter;
import app.camera.MultiCallbackAdapter;
import app.util.AppUtils;
import app.util.SubscriptionManager;
import app.weather.ConnectivityReceiver;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.SubscribeActivity;

import java.util.ArrayList;

public final class SubscribeBillingListener implements SubscriptionManager.SubscriptionListener {
    public final SubscribeActivity activity;

    public SubscribeBillingListener(SubscribeActivity subscribeActivity) {
        this.activity = subscribeActivity;
    }

    @Override
    public final void onSubscriptions(final ArrayList purchases) {
        // With purchases present, a screen that is not resumed only sets subscriptionSuccess
        // instead of showing the toast; an empty list redraws the subscription views instead.
        if (purchases.size() > 0) {
            if (this.activity.resumed) {
                AppUtils.showCustomToast(this.activity, this.activity.getString(R.string.subscription_success));
            } else {
                this.activity.subscriptionSuccess = true;
            }
        } else {
            SubscribeActivity.refreshSubscriptionViews(this.activity);
        }
    }

    @Override
    public final void onStatus(int i) {
        this.activity.showLoadingDialog(null, false);
        // Status 2 replaces the activity's product and purchase lists with the session's lists,
        // clearing before adding so repeated callbacks do not duplicate entries.
        if (i == 2) {
            ArrayList<ProductDetails> products = this.activity.billingSession.productDetails;
            this.activity.products.clear();
            this.activity.products.addAll(products);

            ArrayList<Purchase> purchases = this.activity.billingSession.purchases;
            this.activity.purchases.clear();
            this.activity.purchases.addAll(purchases);
        } else if (i != 1 && !ConnectivityReceiver.isNetworkAvailable(this.activity)) {
            final BaseDialogFragment dialog = new BaseDialogFragment();
            dialog.setCancelable(false);
            dialog.messageText = this.activity.getString(R.string.no_network_weather_msg);
            dialog.positiveListener = new MultiCallbackAdapter(19, this.activity);
            dialog.positiveTextResId = android.R.string.cancel;
            dialog.setNegativeButton(R.string.dlg_nv_btn_settings, new CallbackAdapter(22, this.activity), true);
            dialog.showSafely(this.activity.getSupportFragmentManager(), "no network for weather dialog");
        }
        // Runs for every status, after any lists have been copied.
        SubscribeActivity.refreshSubscriptionViews(this.activity);
    }
}
