/*
 * Drives the Play Billing subscription flow and reports progress to a SubscriptionListener as
 * integer status codes posted on the main thread. start creates or reuses the BillingClient, posts
 * status 1, and either queries at once or connects first. A successful connection leads to
 * querySubscriptions, which loads details of two subscription products and then queries owned
 * subscriptions. The active flag is set by start and cleared by stop or by posting STATE_IDLE;
 * while it is false, later callbacks post STATE_IDLE or nothing. Purchase updates go to
 * purchasesListener, and acknowledgePurchase runs its task now or after reconnecting.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.camera.ActionDispatcher;
import app.camera.DelayedRowUpdate;
import app.camera.MultiCallbackAdapter;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.welsaro.screenlock.SubscribeActivity;

import java.util.ArrayList;
import java.util.List;

public final class SubscriptionManager {

    public interface SubscriptionListener {

        void onStatus(int status);

        void onSubscriptions(ArrayList productDetails);
    }

    /**
     * Posting this status also ends the session, because notifyStatus clears active. Other codes
     * posted in this class are 1 from start and 3, 4, 5 and 6, which are mapped from billing
     * responses.
     */
    public static final int STATE_IDLE = 0;

    /**
     * True from start until stop or a STATE_IDLE post. Connection and query callbacks check it
     * first, so results that arrive late are ignored.
     */
    public boolean active = false;

    public BillingClient billingClient;

    public final ArrayList<ProductDetails> productDetails = new ArrayList<>();
    public final ArrayList<Purchase> purchases = new ArrayList<>();
    /**
     * Registered in start as the BillingClient's purchases-updated listener; it holds this
     * manager.
     */
    public final ActionDispatcher purchasesListener = new ActionDispatcher(21, this);

    public final BillingConnectionListener billingStateListener = new BillingConnectionListener();

    public SubscriptionListener listener;

    /**
     * Maps connection results to statuses. OK goes on to querySubscriptions; USER_CANCELED posts
     * 4, -2 (FEATURE_NOT_SUPPORTED) posts 5, BILLING_UNAVAILABLE posts 6, and any other code posts
     * 3.
     */
    final class BillingConnectionListener implements BillingClientStateListener {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (!active) {
                notifyStatus(STATE_IDLE);
                return;
            }
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingResponseCode.OK) {
                querySubscriptions();
            } else if (responseCode == BillingResponseCode.USER_CANCELED) {
                notifyStatus(4);
            } else if (responseCode == -2) {
                notifyStatus(5);
            } else if (responseCode == BillingResponseCode.BILLING_UNAVAILABLE) {
                notifyStatus(6);
            } else {
                notifyStatus(3);
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // A disconnect after stop is ignored. During a session it ends the session with
            // STATE_IDLE; no reconnect is attempted here.
            if (!active) {
                return;
            }
            notifyStatus(STATE_IDLE);
        }
    }

    /**
     * Opens the Play subscription-management page for the purchase's first product ID, scoped to
     * this app's package. The new task and clear-top flags are set on the intent; a null purchase
     * does nothing.
     */
    public static void openSubscriptionManagement(SubscribeActivity activity, Purchase purchase) {
        if (purchase != null) {
            String subscriptionUrl = "https://play.google.com/store/account/subscriptions?sku=" + purchase.getProducts().get(0) + "&package=" + activity.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(subscriptionUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * Only unacknowledged purchases are handled. The DelayedRowUpdate task runs immediately when
     * the client is connected; otherwise a connection is started and AcknowledgeCallback runs the
     * task only if setup returns OK. With no client, e.g. after stop, nothing happens.
     */
    public void acknowledgePurchase(Purchase changePurchase) {
        boolean acknowledgedPurchase = changePurchase.isAcknowledged();
        if (!acknowledgedPurchase) {
            DelayedRowUpdate callback = new DelayedRowUpdate(this, 10, changePurchase);
            BillingClient localBillingClient = billingClient;
            if (localBillingClient != null) {
                if (localBillingClient.isReady()) {
                    callback.run();
                } else {
                    BillingClient clientBillingClient = billingClient;
                    if (clientBillingClient != null) {
                        clientBillingClient.startConnection(new AcknowledgeCallback(callback));
                    }
                }
            }
        }
    }

    /**
     * Builds params for a single product and the chosen offer token, then launches the purchase
     * UI. A null product does nothing. billingClient must be non-null, meaning start has run and
     * stop has not since dropped it.
     */
    public void launchBillingFlow(SubscribeActivity activity, ProductDetails product, String offerToken) {
        if (product != null) {
            BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                    BillingFlowParams.ProductDetailsParams.newBuilder();
            productDetailsParamsBuilder.setProductDetails(product);
            productDetailsParamsBuilder.setOfferToken(offerToken);

            // Throws NullPointerException when the product details or the offer token is missing
            BillingFlowParams.ProductDetailsParams productDetailsParams = productDetailsParamsBuilder.build();

            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(productDetailsParams);

            BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder();
            paramsBuilder.setProductDetailsParamsList(new ArrayList<>(productDetailsParamsList));

            BillingFlowParams billingFlowParams = paramsBuilder.build();
            billingClient.launchBillingFlow(activity, billingFlowParams);
        }
    }

    /**
     * Requests details for two subscription product IDs in one call. It dereferences billingClient
     * directly, so it must only run with a connected client, as start and the connection listener
     * ensure.
     */
    public void querySubscriptions() {
        final ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        QueryProductDetailsParams.Product.Builder subscribeOneBuilder = QueryProductDetailsParams.Product.newBuilder();
        subscribeOneBuilder.setProductType(BillingClient.ProductType.SUBS);
        subscribeOneBuilder.setProductId("com.welsaro.screenlock.subscribe.1");
        productList.add(subscribeOneBuilder.build());

        QueryProductDetailsParams.Product.Builder subscribeYearBuilder = QueryProductDetailsParams.Product.newBuilder();
        subscribeYearBuilder.setProductType(BillingClient.ProductType.SUBS);
        subscribeYearBuilder.setProductId("com.welsaro.screenlock.subscribe.12");
        productList.add(subscribeYearBuilder.build());

        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build(),

                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // Results that arrive after stop or STATE_IDLE are discarded, and
                        // STATE_IDLE is posted again.
                        if (!active) {
                            notifyStatus(STATE_IDLE);
                            return;
                        }
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingResponseCode.OK) {
                            // An OK response with no products is treated as a generic failure,
                            // status 3.
                            if (productDetailsList.size() <= 0) {
                                notifyStatus(3);
                            } else {
                                // Replaces the previous details instead of appending, so repeated
                                // starts do not collect duplicates.
                                productDetails.clear();
                                productDetails.addAll(productDetailsList);
                                // stop can clear the client while the details query is still in
                                // flight; STATE_IDLE is posted in that case.
                                if (billingClient == null) {
                                    notifyStatus(STATE_IDLE);
                                } else {
                                    // Owned subscriptions are fetched next; the adapter receives
                                    // the result together with this manager.
                                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                                            new MultiCallbackAdapter(20, SubscriptionManager.this));
                                }
                            }
                        } else if (responseCode == BillingResponseCode.USER_CANCELED) {
                            notifyStatus(4);
                        } else if (responseCode == -2) {
                            notifyStatus(5);
                        } else if (responseCode == BillingResponseCode.BILLING_UNAVAILABLE) {
                            notifyStatus(6);
                        } else {
                            notifyStatus(3);
                        }
                    }
                });
    }

    /**
     * Always posts to the main looper, even from the main thread, so statuses reach the handler
     * asynchronously and in posting order. STATE_IDLE clears active synchronously before the post,
     * so callbacks already running see the change at once.
     */
    public void notifyStatus(int status) {
        if (status == STATE_IDLE) {
            active = false;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new CallbackStatusNotifier(this, status));
    }

    /**
     * Stores the listener and marks the session active before any callback can fire. The client is
     * built once, with pending purchases enabled, and reused by later starts. AppUtils.appContext
     * must be set, or IllegalArgumentException is thrown.
     */
    public void start(SubscriptionListener listener) {
        this.listener = listener;
        active = true;
        if (billingClient == null) {
            Context context = AppUtils.appContext;
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (purchasesListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }

            billingClient = BillingClient.newBuilder(context)
                    .setListener(purchasesListener)
                    .enablePendingPurchases()
                    .build();
        }

        notifyStatus(1);

        // An already connected client skips the connection step and queries immediately, with no
        // setup callback.
        if (billingClient.isReady()) {
            querySubscriptions();
        } else {
            billingClient.startConnection(billingStateListener);
        }
    }

    /**
     * Clears the listener, then ends and drops the client only if it is connected. A client that
     * is still connecting is kept and reused by the next start.
     */
    public void stop() {
        listener = null;
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
        active = false;
    }
}
