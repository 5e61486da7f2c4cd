/*
 * Checks the subscription screen under Robolectric, where no billing store can be reached. The
 * first test opens the screen through the launch helper and expects no products, hidden purchase
 * buttons and an unpaid state. It then hands a purchase to PurchaseManager's update listener
 * directly and expects the app to become paid. The second test fills the activity's products and
 * purchases lists by hand and refreshes its views, so the monthly button reads unsubscribe and
 * opens the store page for that product. AppSettings is a singleton shared across tests, so its
 * state is reloaded first and reset afterward.
 */
package com.welsaro.screenlock;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.List;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.PurchaseManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    @Test
    public void withoutAStoreNoProductIsOfferedAndTheAppStaysUnpaid() throws Exception {
        Launcher.startProviders(RuntimeEnvironment.getApplication());
        AppSettings.getInstance().refresh(); // settings of this test's application (the singleton outlives a test)
        AppUtils.launchSubscribePage(); // the main screen's SUB row
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Drains the main looper so work posted during setup finishes before the views are
        // checked.
        shadowOf(getMainLooper()).idle();

        // With no store, the product list stays empty, the month, year and tips views are hidden,
        // and the title keeps the upgrade text.
        assertEquals(0, activity.products.size());
        assertEquals(View.GONE, activity.findViewById(R.id.subscribe_month).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.subscribe_year).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.subscribe_tips).getVisibility());
        assertEquals(activity.getString(R.string.upgrade_to_paid_version),
                ((TextView) activity.findViewById(R.id.paid_version_privileges_title)).getText().toString());
        assertFalse(AppSettings.getInstance().isSubscribed());
        assertFalse(AppSettings.getInstance().isPaidVersion());

        // only a purchase handed to PurchaseManager's own listener, as billing would, makes it paid
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.welsaro.floatingbutton\","
                + "\"productId\":\"com.welsaro.screenlock.premium_ad_free\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature");
        // The listener field is called directly with an OK result and one purchase whose state is
        // 0 and which is acknowledged. A freshly made PurchaseManager is enough for the paid state
        // to be saved.
        new PurchaseManager().purchaseUpdateListener.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), List.of(purchase));
        assertTrue(AppSettings.getInstance().isPaidVersion());
        AppSettings.getInstance().setPremiumState(0); // leave no purchase to the tests after this one
    }

    @Test
    public void monthlyUnsubscribeOpensTheStoresPageOfThatSubscription() throws Exception {
        Launcher.startProviders(RuntimeEnvironment.getApplication());
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // the test's own monthly plan and auto-renewing purchase, as billing would list them
        Constructor<ProductDetails> details = ProductDetails.class.getDeclaredConstructor(String.class);
        // ProductDetails has no public constructor, so its JSON-taking constructor is made
        // accessible through reflection to build the monthly plan.
        details.setAccessible(true);
        // The single pricing phase bills every P1M with recurrence mode 1 and a cycle count of 0.
        // Its 1000000 micros are 1.00 in the stated currency.
        activity.products.add(details.newInstance("{\"productId\":\"com.welsaro.screenlock.subscribe.1\","
                + "\"type\":\"subs\",\"title\":\"Monthly\",\"name\":\"Monthly\",\"description\":\"\","
                + "\"subscriptionOfferDetails\":[{\"basePlanId\":\"m\",\"offerIdToken\":\"offer\",\"offerTags\":[],"
                + "\"pricingPhases\":[{\"formattedPrice\":\"$1.00\",\"priceAmountMicros\":1000000,"
                + "\"priceCurrencyCode\":\"USD\",\"billingPeriod\":\"P1M\",\"billingCycleCount\":0,"
                + "\"recurrenceMode\":1}]}]}"));
        // The purchase carries the same product id and is auto-renewing; this is the case in which
        // the test expects the monthly button to offer unsubscribing.
        activity.purchases.add(new Purchase("{\"orderId\":\"GPA.2\",\"packageName\":\"com.welsaro.floatingbutton\","
                + "\"productId\":\"com.welsaro.screenlock.subscribe.1\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"autoRenewing\":true,\"acknowledged\":true}", "signature"));
        // The static refresh redraws the subscription buttons from the two lists just filled.
        SubscribeActivity.refreshSubscriptionViews(activity);

        TextView monthly = activity.findViewById(R.id.subscribe_month);
        assertEquals(activity.getString(R.string.unsubscribe), monthly.getText().toString());
        monthly.performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is opened with ACTION_VIEW, carrying the product id in the sku query
        // parameter.
        assertEquals("com.welsaro.screenlock.subscribe.1", store.getData().getQueryParameter("sku"));
    }
}
