/*
 * Completes a background work item once the shared subscription manager ends its check. Status 1
 * is ignored, so the work keeps waiting; any other status marks the work successful, then stops
 * and clears AppStartup.subscriptionManager. Subscription lists are ignored.
 */
package app.ui;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import app.util.SubscriptionManager;

import java.util.ArrayList;

/** Once the subscription check reports a status other than 1, completes the
 * work and stops the shared subscription manager. */
public final class WorkCompletionListener implements SubscriptionManager.SubscriptionListener {
    public final CallbackToFutureAdapter.Completer callback;

    public WorkCompletionListener(CallbackToFutureAdapter.Completer callback) {
        this.callback = callback;
    }

    @Override
    public final void onSubscriptions(ArrayList arrayList) {
    }

    @Override
    public final void onStatus(int status) {
        if (status == 1) return;
        // With no completer only the manager is stopped.
        if (callback != null) {
            callback.set(ListenableWorker.Result.success());
        }
        if (AppStartup.subscriptionManager != null) {
            AppStartup.subscriptionManager.stop();
            AppStartup.subscriptionManager = null;
        }
    }
}
