/*
 * Completes a background work item once the shared purchase manager ends its check. Status 1 is
 * ignored, so the work keeps waiting; any other status marks the work successful, then stops and
 * clears AppStartup.purchaseManager. Purchase callbacks are ignored.
 */
package app.ui;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import app.util.PurchaseManager;

import com.android.billingclient.api.Purchase;

/** Once the purchase check reports a status other than 1, completes the work
 * and stops the shared purchase manager. */
public final class WorkBillingListener implements PurchaseManager.PurchaseListener {
    public final CallbackToFutureAdapter.Completer callback;

    public WorkBillingListener(CallbackToFutureAdapter.Completer callback) {
        this.callback = callback;
    }

    @Override
    public final void onPurchased(Purchase purchase) {

    }

    @Override
    public final void onStatus(int status) {
        if (status == 1) return;
        // With no completer only the manager is stopped.
        if (callback != null) {
            callback.set(ListenableWorker.Result.success());
        }
        if (AppStartup.purchaseManager != null) {
            AppStartup.purchaseManager.stop();
            AppStartup.purchaseManager = null;
        }
    }

}
