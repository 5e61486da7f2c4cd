/*
 * Runs a stored task once a Play Billing connection setup reports OK. SubscriptionManager passes
 * it an acknowledgement task when its client is not yet ready. Any other response code, or a
 * disconnect, does nothing, so the task is not run.
 */
package app.util;

import app.camera.DelayedRowUpdate;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public final class AcknowledgeCallback implements BillingClientStateListener {

    public final Runnable callback;

    public AcknowledgeCallback(DelayedRowUpdate callback) {
        this.callback = callback;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            if (callback != null) {
                callback.run();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
