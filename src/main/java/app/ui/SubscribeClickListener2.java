/*
 * Click listener that starts the SubscribeActivity's billing flow for one product, passing the
 * stored label as the third argument.
 */
package app.ui;

import android.view.View;

import com.android.billingclient.api.ProductDetails;
import com.welsaro.screenlock.SubscribeActivity;

public final class SubscribeClickListener2 implements View.OnClickListener {
    public final SubscribeActivity activity;
    public final ProductDetails item;
    public final String label;

    public SubscribeClickListener2(SubscribeActivity activity, ProductDetails item, String label) {
        this.activity = activity;
        this.item = item;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        // The product and label are fixed when the listener is built, so each button is bound to
        // the product it was made for.
        activity.billingSession.launchBillingFlow(activity, item, label);
    }
}
