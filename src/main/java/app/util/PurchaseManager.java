package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import app.camera.MultiCallback;
import app.camera.MultiTaskRunnable;
import app.dispatch2.CallbackDispatcher;
import app.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Statuses reach the listener asynchronously on the main thread through postState. Posting 0 also
 * clears connecting.
 */
public final class PurchaseManager {
    public static final int STATE_IDLE = 0;
    public o2.c_2 billingClient;
    public boolean connecting = false;
    public PurchaseListener listener;
    public o2.g_2 productDetails;
    public final MultiCallback purchaseUpdateListener;
    public final o2.d_2 stateListener;

    public interface PurchaseListener {
        void onPurchased(Purchase purchase);

        void onStatus(int i);
    }

    public PurchaseManager() {
        this.purchaseUpdateListener = new MultiCallback(24, this);
        // Each callback checks connecting first, so a result arriving after stop() only posts 0.
        this.stateListener = new o2.d_2() {
            @Override
            public final void a(o2.f_2 billingResult) {
                if (!PurchaseManager.this.connecting) {
                    PurchaseManager.this.postState(0);
                    return;
                }
                int responseCode = billingResult.a;
                // Code 0 moves on to the product query. Codes 1, -2 and 3 post 4, 5 and 6, and any
                // other code posts 3.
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
            public final void b() {
                // Posts 0 only while a connection attempt is active.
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
            this.connecting = false;
        }
        // The status is delivered after postState returns, never inside it.
        new Handler(Looper.getMainLooper()).post(new PurchaseStatusNotifier(this, i));
    }

    /**
     * The client is built once and reused across start calls. Status 1 is posted before any
     * connection attempt.
     */
    public final void start(PurchaseListener purchaseListener) {
        this.connecting = true;
        this.listener = purchaseListener;
        if (this.billingClient == null) {
            Context context = AppUtils.appContext;
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            MultiCallback multiCallback = this.purchaseUpdateListener;
            if (multiCallback == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            this.billingClient = multiCallback != null ? new o2.c_2(true, context, multiCallback) : new o2.c_2(true, context);
        }
        postState(1);
        // When e() is true this goes straight to the product query. Otherwise h() reports back
        // through stateListener.
        if (this.billingClient.e()) {
            queryProductDetails();
        } else {
            this.billingClient.h(this.stateListener);
        }
    }

    /**
     * Queries one in-app product and keeps the first result in productDetails before calling m().
     * An empty result posts 3, and a client cleared in the meantime posts 0.
     */
    public final void queryProductDetails() {
        ArrayList arrayList = new ArrayList<>();
        o2.k_2.b_2.a_2 productBuilder = new o2.k_2.b_2.a_2();
        productBuilder.b = "inapp";
        productBuilder.a = "com.welsaro.screenlock.premium_ad_free";
        arrayList.add(productBuilder.a());
        o2.c_2 billingClient = this.billingClient;
        o2.k_2.a_2 paramsBuilder = new o2.k_2.a_2();
        paramsBuilder.a(arrayList);
        billingClient.g(new o2.k_2(paramsBuilder), new o2.h_2() {
            @Override
            public final void a(o2.f_2 billingResult, ArrayList list) {
                if (!PurchaseManager.this.connecting) {
                    PurchaseManager.this.postState(0);
                    return;
                }
                int responseCode = billingResult.a;
                if (responseCode == 0) {
                    if (list.size() <= 0) {
                        PurchaseManager.this.postState(3);
                        return;
                    }
                    PurchaseManager.this.productDetails = (o2.g_2) list.get(0);
                    o2.c_2 client = PurchaseManager.this.billingClient;
                    if (client == null) {
                        PurchaseManager.this.postState(0);
                    } else {
                        client.m("inapp", new CallbackDispatcher(20, PurchaseManager.this));
                    }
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
        });
    }

    /**
     * A null product does nothing. billingClient must be set. Throws NullPointerException when
     * subscriptionProduct.a() is null, because no offer token gets set.
     */
    public final void launchPurchaseFlow(BaseActivity baseActivity, o2.g_2 subscriptionProduct) {
        if (subscriptionProduct != null) {
            o2.e_2.b_2.a_2 productParamsBuilder = new o2.e_2.b_2.a_2();
            productParamsBuilder.a = subscriptionProduct;
            if (subscriptionProduct.a() != null) {
                productParamsBuilder.b = subscriptionProduct.a().b;
            }
            if (productParamsBuilder.a == null) {
                throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
            }
            if (productParamsBuilder.b == null) {
                throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
            }
            o2.e_2.b_2 productParams = new o2.e_2.b_2(productParamsBuilder);
            ArrayList list = new ArrayList<>();
            list.add(productParams);
            o2.e_2.a_2 paramsBuilder = new o2.e_2.a_2();
            paramsBuilder.a = new ArrayList<>(list);
            o2.e_2 flowParams = paramsBuilder.a();
            this.billingClient.f(baseActivity, flowParams);
        }
    }

    /**
     * Skips purchases already acknowledged, and does nothing without a client. Otherwise the task
     * runs now when e() is true, or after h() reports code 0.
     */
    public final void acknowledgePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            MultiTaskRunnable multiTaskRunnable = new MultiTaskRunnable(this, 12, purchase);
            o2.c_2 billingClient = this.billingClient;
            if (billingClient != null) {
                if (billingClient.e()) {
                    multiTaskRunnable.run();
                    return;
                }
                o2.c_2 billingClient2 = this.billingClient;
                if (billingClient2 != null) {
                    billingClient2.h(new BillingSetupCallback(multiTaskRunnable));
                }
            }
        }
    }

    /**
     * Clearing the listener first drops any statuses still queued. The client is ended and
     * released only when e() is true; otherwise it is kept for the next start.
     */
    public final void stop() {
        this.listener = null;
        o2.c_2 billingClient = this.billingClient;
        if (billingClient != null) {
            if (billingClient.e()) {
                this.billingClient.d();
                this.billingClient = null;
            }
        }
        this.connecting = false;
    }
}
