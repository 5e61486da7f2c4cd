package app.util;

import app.camera.MultiTaskRunnable;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/**
 * Runs the task only when the response code is 0. Any other result, and a disconnect, do nothing.
 */
public final class BillingSetupCallback implements BillingClientStateListener {
    public final Runnable runnable;

    public BillingSetupCallback(MultiTaskRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            Runnable runnable = this.runnable;
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
    }
}
