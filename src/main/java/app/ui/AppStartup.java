package app.ui;

import app.util.PurchaseManager;
import app.util.SubscriptionManager;

/**
 * Billing managers shared by the background checks (JobMgr workers). A check creates its manager
 * when none is held, and the completion listener stops and clears it.
 */
public final class AppStartup {

    public static SubscriptionManager subscriptionManager;

    public static PurchaseManager purchaseManager;
}
