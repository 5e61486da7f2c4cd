/*
 * Delivers one status code to a SubscriptionManager's listener when run. The listener is read at
 * run time, so one cleared before then gets nothing.
 */
package app.util;

public final class CallbackStatusNotifier implements Runnable {
    public final SubscriptionManager owner;
    public final int status;

    public CallbackStatusNotifier(SubscriptionManager subscriptionManager, int i) {
        this.owner = subscriptionManager;
        this.status = i;
    }

    @Override
    public final void run() {
        SubscriptionManager.SubscriptionListener listener;
        listener = this.owner.listener;
        if (listener != null) {
            listener.onStatus(this.status);
        }
    }
}
