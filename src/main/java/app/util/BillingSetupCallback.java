package app.util;

import app.camera.MultiTaskRunnable;

/**
 * Runs the task only when the response code is 0. Any other result, and b(), do nothing.
 */
public final class BillingSetupCallback implements o2.d_2 {
    public final Runnable runnable;

    public BillingSetupCallback(MultiTaskRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void a(o2.f_2 billingResult) {
        if (billingResult.a == 0) {
            Runnable runnable = this.runnable;
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    @Override
    public final void b() {
    }
}
