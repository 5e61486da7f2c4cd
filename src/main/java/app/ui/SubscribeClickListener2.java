package app.ui;

import android.view.View;

import app.packs.SubscriptionProduct;
import com.welsaro.screenlock.SubscribeActivity;

/**
 * Passes the subscribe activity, product and label to billingSession on every click.
 */
public final class SubscribeClickListener2 implements View.OnClickListener {
    public final SubscribeActivity activity;
    public final SubscriptionProduct item;
    public final String label;

    public SubscribeClickListener2(SubscribeActivity activity, SubscriptionProduct item, String label) {
        this.activity = activity;
        this.item = item;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        activity.billingSession.c(activity, item, label);
    }
}
