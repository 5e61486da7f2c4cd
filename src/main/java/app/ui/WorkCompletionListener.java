package app.ui;

import androidx.work.ListenableWorker;

import app.util.SubscriptionManager;

import java.util.ArrayList;

/** Once the subscription check reports a status other than 1, completes the
 * work and stops the shared subscription manager. */
public final class WorkCompletionListener implements SubscriptionManager.SubscriptionListener {
    public final n0.b_2.a_2 callback;

    public WorkCompletionListener(n0.b_2.a_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onItemsLoaded(ArrayList arrayList) {
    }

    @Override
    public final void onBillingStatus(int status) {
        // Status 1 leaves the work pending. Any other status completes it with success.
        if (status == 1) return;
        if (callback != null) {
            callback.a(ListenableWorker.Result.success());
        }
        // Stopped and cleared once. Later calls skip this because the field is then null.
        if (AppStartup.subscriptionManager != null) {
            AppStartup.subscriptionManager.stop();
            AppStartup.subscriptionManager = null;
        }
    }
}
