/*
 * Drives a one-product in-app purchase through the Play Billing client and reports progress as
 * integer statuses. start builds the client once, posts status 1, then either queries the product
 * or connects first; a successful connection leads to queryProductDetails, which stores the
 * product and then queries existing purchases. Each failing step posts a status, which
 * PurchaseStatusNotifier later hands to the current listener on the main thread. The connecting
 * flag ties these steps together: start sets it, stop and any status 0 clear it, and a callback
 * that arrives while it is false posts 0 instead of going on.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import app.camera.MultiCallback;
import app.camera.MultiTaskRunnable;
import app.dispatch2.CallbackDispatcher;
import app.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseManager {
    public static final int STATE_IDLE = 0;
    /**
     * Built once by start; stop releases it only when it is ready.
     */
    public BillingClient billingClient;
    /**
     * True from start until stop or a status-0 post.
     */
    public boolean connecting = false;
    /**
     * Read by PurchaseStatusNotifier when a status is delivered, not when it is posted.
     */
    public PurchaseListener listener;
    /**
     * First product returned by the query; a failed query leaves it as it was.
     */
    public ProductDetails productDetails;
    /**
     * Given to the client builder as its purchase-update listener.
     */
    public final MultiCallback purchaseUpdateListener;
    public final BillingClientStateListener stateListener;

    public interface PurchaseListener {
        void onPurchased(Purchase purchase);

        void onStatus(int i);
    }

    public PurchaseManager() {
        this.purchaseUpdateListener = new MultiCallback(24, this);
        this.stateListener = new BillingClientStateListener() {
            @Override
            public final void onBillingSetupFinished(BillingResult billingResult) {
                // A setup result that arrives after stop or after a status 0 is not acted on;
                // status 0 is posted again.
                if (!PurchaseManager.this.connecting) {
                    PurchaseManager.this.postState(0);
                    return;
                }
                int responseCode = billingResult.getResponseCode();
                // Response codes map to statuses: 0 (OK) goes on to the product query, 1 (user
                // canceled) posts 4, -2 (feature not supported) posts 5, 3 (billing unavailable)
                // posts 6, and any other code posts 3.
                if (responseCode == 0) {
                    PurchaseManager.this.queryProductDetails();
                } else if (responseCode == 1) {
                    PurchaseManager.this.postState(4);
                } else if (responseCode == -2) {
                    PurchaseManager.this.postState(5);
                } else if (responseCode == 3) {
                    PurchaseManager.this.postState(6);
                } else {
                    PurchaseManager.this.postState(3);
                }
            }

            @Override
            public final void onBillingServiceDisconnected() {
                // A disconnect only matters during a connection attempt; posting 0 then ends that
                // attempt.
                boolean z = PurchaseManager.this.connecting;
                if (!z) {
                    return;
                }
                PurchaseManager.this.postState(0);
            }
        };
    }

    public final void postState(int i) {
        if (i == 0) {
            // Cleared here, before the post, so callbacks that run before the status is delivered
            // already see the attempt as over.
            this.connecting = false;
        }
        // Delivery happens on the main thread after this call returns, and statuses posted from
        // one thread arrive in posting order.
        new Handler(Looper.getMainLooper()).post(new PurchaseStatusNotifier(this, i));
    }

    public final void start(PurchaseListener purchaseListener) {
        // Both are set before any callback can fire, because the billing callbacks and the status
        // delivery read them.
        this.connecting = true;
        this.listener = purchaseListener;
        // A client that stop kept, because it was not ready then, is reused here.
        if (this.billingClient == null) {
            Context context = AppUtils.appContext;
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            MultiCallback multiCallback = this.purchaseUpdateListener;
            if (multiCallback == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            this.billingClient = BillingClient.newBuilder(context).setListener(multiCallback).enablePendingPurchases().build();
        }
        // Status 1 is posted on every start, before the connection or the query.
        postState(1);
        // When isReady() is true this goes straight to the product query. Otherwise
        // startConnection() reports back through stateListener.
        if (this.billingClient.isReady()) {
            queryProductDetails();
        } else {
            this.billingClient.startConnection(this.stateListener);
        }
    }

    /**
     * Queries one in-app product and keeps the first result in productDetails before calling
     * queryPurchasesAsync().
     * An empty result posts 3, and a client cleared in the meantime posts 0.
     */
    public final void queryProductDetails() {
        ArrayList arrayList = new ArrayList<>();
        QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
        // Exactly one product, of type inapp with a fixed id, is queried.
        productBuilder.setProductType("inapp");
        productBuilder.setProductId("com.welsaro.screenlock.premium_ad_free");
        arrayList.add(productBuilder.build());
        // Called only from start and from the setup callback, both after the client has been
        // built.
        BillingClient billingClient = this.billingClient;
        QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
        paramsBuilder.setProductList(arrayList);
        billingClient.queryProductDetailsAsync(paramsBuilder.build(), new ProductDetailsResponseListener() {
            @Override
            public final void onProductDetailsResponse(BillingResult billingResult, List list) {
                if (!PurchaseManager.this.connecting) {
                    PurchaseManager.this.postState(0);
                    return;
                }
                int responseCode = billingResult.getResponseCode();
                if (responseCode == 0) {
                    // An OK response with no products posts 3, the same status as an unknown error
                    // code.
                    if (list.size() <= 0) {
                        PurchaseManager.this.postState(3);
                        return;
                    }
                    PurchaseManager.this.productDetails = (ProductDetails) list.get(0);
                    // Read again because stop may have released the client while the query ran.
                    BillingClient client = PurchaseManager.this.billingClient;
                    if (client == null) {
                        PurchaseManager.this.postState(0);
                    } else {
                        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new CallbackDispatcher(20, PurchaseManager.this));
                    }
                } else if (responseCode == 1) {
                    // Error codes map to the same statuses as in the setup callback.
                    PurchaseManager.this.postState(4);
                } else if (responseCode == -2) {
                    PurchaseManager.this.postState(5);
                } else if (responseCode == 3) {
                    PurchaseManager.this.postState(6);
                } else {
                    PurchaseManager.this.postState(3);
                }
            }
        });
    }

    /**
     * A null product does nothing. billingClient must be set. setProductDetails takes the offer
     * token from the product's one-time offer, and build() checks both.
     */
    public final void launchPurchaseFlow(BaseActivity baseActivity, ProductDetails subscriptionProduct) {
        if (subscriptionProduct != null) {
            BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            productParamsBuilder.setProductDetails(subscriptionProduct);
            BillingFlowParams.ProductDetailsParams productParams = productParamsBuilder.build();
            ArrayList list = new ArrayList<>();
            list.add(productParams);
            BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder();
            paramsBuilder.setProductDetailsParamsList(new ArrayList<>(list));
            BillingFlowParams flowParams = paramsBuilder.build();
            this.billingClient.launchBillingFlow(baseActivity, flowParams);
        }
    }

    /**
     * Skips purchases already acknowledged, and does nothing without a client. Otherwise the task
     * runs now when isReady() is true, or after startConnection() reports code 0.
     */
    public final void acknowledgePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            MultiTaskRunnable multiTaskRunnable = new MultiTaskRunnable(this, 12, purchase);
            BillingClient billingClient = this.billingClient;
            if (billingClient != null) {
                if (billingClient.isReady()) {
                    multiTaskRunnable.run();
                    return;
                }
                BillingClient billingClient2 = this.billingClient;
                if (billingClient2 != null) {
                    // stateListener is not used for this connection, so this setup posts no status
                    // either way.
                    billingClient2.startConnection(new BillingSetupCallback(multiTaskRunnable));
                }
            }
        }
    }

    /**
     * Clearing the listener first drops any statuses still queued. The client is ended and
     * released only when isReady() is true; otherwise it is kept for the next start.
     */
    public final void stop() {
        this.listener = null;
        BillingClient billingClient = this.billingClient;
        if (billingClient != null) {
            if (billingClient.isReady()) {
                this.billingClient.endConnection();
                this.billingClient = null;
            }
        }
        // connecting is cleared even when the client is kept, so later setup results from it post
        // 0.
        this.connecting = false;
    }
}
