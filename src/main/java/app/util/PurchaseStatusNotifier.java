/*
 * Carries one status code from PurchaseManager.postState to the manager's listener on the main
 * thread. If the listener is null when this runs, nothing happens.
 */
package app.util;

public final class PurchaseStatusNotifier implements Runnable {
    public final PurchaseManager owner;
    public final int status;

    public PurchaseStatusNotifier(PurchaseManager purchaseManager, int i) {
        this.owner = purchaseManager;
        this.status = i;
    }

    @Override
    public final void run() {
        PurchaseManager.PurchaseListener listener;
        listener = this.owner.listener;
        if (listener != null) {
            listener.onStatus(this.status);
        }
    }
}
