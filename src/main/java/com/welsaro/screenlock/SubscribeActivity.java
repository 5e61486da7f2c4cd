/*
 * Shows the upgrade screen, where the user can take a monthly or yearly subscription, buy a
 * one-time paid version, or watch rewarded ads. Each resume stops any running billing sessions and
 * starts a fresh SubscriptionManager, plus a PurchaseManager when premium purchase is enabled,
 * handing the activity to their listeners. refreshSubscriptionViews is static and rebuilds every
 * button and text from the activity's public products, purchases and paidProduct fields, together
 * with AppSettings flags and remote config. Nothing in this class fills those lists or sets
 * paidProduct, so they must be populated before a refresh for the buttons to appear.
 */
package com.welsaro.screenlock;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.material.color.MaterialColors;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.util.RemoteConfigMgr;

import app.listener.FingerprintClickListener;
import app.ui.ActionClickListener2;
import app.ui.BaseActivity;
import app.ui.MultiActionClickListener2;
import app.ui.MultiClickListener;
import app.ui.PackageClickListener;
import app.ui.SubscribeBillingListener;
import app.ui.SubscribeBillingListener2;
import app.ui.SubscribeClickListener;
import app.ui.SubscribeClickListener2;
import app.ui.SubscribeClickListener3;
import app.ui.input.ClockSevenClickListener;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.PurchaseManager;
import app.util.SubscriptionManager;
import config.ConfigMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubscribeActivity extends BaseActivity {

    @Override
    public final String getScreenName() {
        return "Subscription";
    }

    public static final int NONE = 0;

    /**
     * Live billing sessions; each is stopped and cleared before a new one is made, so at most one
     * of each runs per resume.
     */
    public SubscriptionManager billingSession;
    public PurchaseManager adLoader;
    /**
     * Read by refreshSubscriptionViews; a product is matched only by its id, compared without
     * regard to case.
     */
    public final ArrayList<ProductDetails> products = new ArrayList<>();
    public final ArrayList<Purchase> purchases = new ArrayList<>();

    /**
     * One-shot flags that onResume consumes: each is reset before its toast so the message shows
     * only once. Nothing in this class sets them true.
     */
    public boolean subscriptionSuccess = false;
    public boolean paidPurchaseSuccess = false;

    /**
     * Read only when premium purchase is enabled; a null value hides the one-time price text and
     * can hide the paid button.
     */
    public ProductDetails paidProduct;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscribe);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // MaterialColors.getColor falls back to red when the theme does not resolve
            // colorSurface.
            actionBar.setBackgroundDrawable(new ColorDrawable(MaterialColors.getColor(this, R.attr.colorSurface, Color.RED)));
        }

        setTitle(R.string.upgrade_to_paid_version);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (billingSession != null) {
            billingSession.stop();
            billingSession = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Stopping here drops a session left over from an earlier resume, so the block below
        // always builds a new session and reloads billing data each time the screen returns.
        if (billingSession != null) {
            billingSession.stop();
            billingSession = null;
        }

        if (adLoader != null) {
            adLoader.stop();
            adLoader = null;
        }

        // The loading dialog opens before the sessions start.
        showLoadingDialog(null, true);

        if(billingSession == null) {
            billingSession = new SubscriptionManager();
            billingSession.start(new SubscribeBillingListener(this));
        }

        // The one-time purchase loader only runs when RemoteConfigMgr.isPremiumPurchaseEnabled() is
        // true. Otherwise paidProduct stays as it was and the one-time price branch below is
        // skipped.
        if (RemoteConfigMgr.isPremiumPurchaseEnabled() && adLoader == null) {
            adLoader = new PurchaseManager();
            adLoader.start(new SubscribeBillingListener2(this));
        }

        if (subscriptionSuccess) {
            subscriptionSuccess = false;
            AppUtils.showCustomToast(this, getString(R.string.subscription_success));
        }

        if (paidPurchaseSuccess) {
            paidPurchaseSuccess = false;
            AppUtils.showCustomToast(this, getString(R.string.purchase_paid_version_success));
            // A completed one-time purchase closes the screen once the toast has been shown.
            finish();
        }
    }

    /**
     * Each matching product sets up its own button. Products with other ids are ignored, and the
     * tips, paid button, ads button and title are redone whether or not any product matched.
     */
    public static void refreshSubscriptionViews(final SubscribeActivity activity) {

        boolean productFound = false;

        // Both product branches follow the same steps and differ only in view id, duration string
        // and click listeners.
        for (ProductDetails product : activity.products) {
            if ("com.welsaro.screenlock.subscribe.1".equalsIgnoreCase(product.getProductId())) {
                TextView monthlySubscribe = (TextView) activity.findViewById(R.id.subscribe_month);
                monthlySubscribe.setVisibility(View.VISIBLE);

                boolean isSubscribed = false;
                Purchase monthlyPurchase = null;
                // Takes the first purchase whose product list contains the monthly id. The inner
                // break exits the product list and the outer check exits the purchase list.
                for(Purchase purchase : activity.purchases){
                    for(String sku : purchase.getProducts()){
                        if("com.welsaro.screenlock.subscribe.1".equalsIgnoreCase(sku)){
                            isSubscribed = true;
                            monthlyPurchase = purchase;
                            break;
                        }
                    }

                    if(isSubscribed) break;
                }

                String price = "";
                String offerId = "";
                List<ProductDetails.SubscriptionOfferDetails> pricingPhases = product.getSubscriptionOfferDetails();
                if(pricingPhases != null){
                    // Every offer and phase overwrites price and offerId, so the last phase of the
                    // last offer wins. For offers [free trial, 4.99] then [5.99], price becomes
                    // the 5.99 text and offerId that second offer's token.
                    for(ProductDetails.SubscriptionOfferDetails pricingPhase : pricingPhases){
                        offerId = pricingPhase.getOfferToken();
                        List<ProductDetails.PricingPhase> records = pricingPhase.getPricingPhases().getPricingPhaseList();
                        for(ProductDetails.PricingPhase record : records) {
                            price = record.getFormattedPrice();
                        }
                    }
                }

                // A product with no offers, or whose last phase has an empty formatted price,
                // keeps its button hidden even though it was made visible above.
                if (TextUtils.isEmpty(price)) {
                    monthlySubscribe.setVisibility(View.GONE);
                } else {
                    if (isSubscribed && monthlyPurchase != null) {
                        monthlySubscribe.setVisibility(View.VISIBLE);
                        // An active auto-renewing subscription gets the unsubscribe action. A
                        // canceled one that is still in the purchase list shows the price again
                        // with a listener that receives the product and offer token.
                        if(monthlyPurchase.isAutoRenewing()){
                            monthlySubscribe.setText(R.string.unsubscribe);
                            monthlySubscribe.setOnClickListener(new FingerprintClickListener(activity, 5, monthlyPurchase));
                        }else{
                            monthlySubscribe.setText(String.format(Locale.getDefault(), "%1$s / %2$s", price, activity.getString(R.string.month)));
                            monthlySubscribe.setOnClickListener(new SubscribeClickListener2(activity, product, offerId));
                        }
                    } else if (activity.purchases.size() > 0 && AppSettings.getInstance().isSubscribed()) {
                        // For existing paid user, hide "Start free trial" or "Subscription" button.
                        monthlySubscribe.setVisibility(View.GONE);
                    } else {
                        monthlySubscribe.setVisibility(View.VISIBLE);
                        // The label is the price followed by the month string, for example "4.99 /
                        // month" with the default locale's formatting.
                        monthlySubscribe.setText(String.format(Locale.getDefault(), "%1$s / %2$s", price, activity.getString(R.string.month)));
                        monthlySubscribe.setOnClickListener(new MultiActionClickListener2(1, activity, product, offerId));
                    }
                }
                // Set even when the button was hidden for a missing price, so the tips block below
                // still appears.
                productFound = true;
            }else if("com.welsaro.screenlock.subscribe.12".equalsIgnoreCase(product.getProductId())){
                TextView yearlySubscribe = (TextView) activity.findViewById(R.id.subscribe_year);
                yearlySubscribe.setVisibility(View.VISIBLE);

                boolean isSubscribed = false;
                Purchase yearlyPurchase = null;
                // Same first-match search as the monthly branch, using the yearly id.
                for(Purchase purchase : activity.purchases) {
                    for (String sku : purchase.getProducts()) {
                        if ("com.welsaro.screenlock.subscribe.12".equalsIgnoreCase(sku)) {
                            isSubscribed = true;
                            yearlyPurchase = purchase;
                            break;
                        }
                    }

                    if(isSubscribed) break;
                }

                String price = "";
                String offerId = "";
                List<ProductDetails.SubscriptionOfferDetails> pricingPhases = product.getSubscriptionOfferDetails();
                if(pricingPhases != null){
                    for(ProductDetails.SubscriptionOfferDetails pricingPhase : pricingPhases){
                        offerId = pricingPhase.getOfferToken();
                        List<ProductDetails.PricingPhase> records = pricingPhase.getPricingPhases().getPricingPhaseList();
                        for(ProductDetails.PricingPhase record : records) {
                            price = record.getFormattedPrice();
                        }
                    }
                }

                if (TextUtils.isEmpty(price)) {
                    yearlySubscribe.setVisibility(View.GONE);
                } else {
                    if (isSubscribed && yearlyPurchase != null) {
                        yearlySubscribe.setVisibility(View.VISIBLE);
                        // The yearly branch uses its own listener classes and codes, unlike the
                        // monthly branch, so a change to one branch does not carry over to the
                        // other.
                        if(yearlyPurchase.isAutoRenewing()){
                            yearlySubscribe.setText(R.string.unsubscribe);
                            yearlySubscribe.setOnClickListener(new ActionClickListener2(activity, 1, yearlyPurchase));
                        }else{
                            yearlySubscribe.setText(String.format(Locale.getDefault(), "%1$s / %2$s", price, activity.getString(R.string.year)));
                            yearlySubscribe.setOnClickListener(new PackageClickListener(2, activity, product, offerId));
                        }
                    } else if (activity.purchases.size() > 0 && AppSettings.getInstance().isSubscribed()) {
                        // For existing paid user, hide "Start free trial" or "Subscription" button.
                        yearlySubscribe.setVisibility(View.GONE);
                    } else {
                        yearlySubscribe.setVisibility(View.VISIBLE);
                        // The label is the price followed by the year string.
                        yearlySubscribe.setText(String.format(Locale.getDefault(), "%1$s / %2$s", price, activity.getString(R.string.year)));
                        yearlySubscribe.setOnClickListener(new MultiClickListener(2, activity, product, offerId));
                    }
                }
                productFound = true;
            }
        }

        if(productFound){
            // The notice is built line by line, each point prefixed by the same marker character.
            // The last line has no trailing newline.
            SpannableStringBuilder sb = new SpannableStringBuilder();

            sb.append(activity.getString(R.string.subscription_notice_title));
            sb.append("\n");

            String access_no_ads_of_all_features_performance = String.format("\u25c9 %1$s", activity.getString(R.string.subscription_notice_4,
                    activity.getString(R.string.ad_free) + "/" + activity.getString(R.string.unlimited_access_to_all_features) + "/" + activity.getString(R.string.better_performance)));
            sb.append(access_no_ads_of_all_features_performance);
            sb.append("\n");

            // Falls back to 3 when the config key is absent. With 7 the trial line reads
            // subscription_notice_1 filled with "7"; with 0 or a negative value the line is left
            // out.
            final long free_trial_days = ConfigMgr.getInstance().getConfigLong("v1_subscription_free_trial_days", 3);
            if(free_trial_days > 0) {
                String free_trial_text = String.format("\u25c9 %1$s", activity.getString(R.string.subscription_notice_1, String.valueOf(free_trial_days)));
                sb.append(free_trial_text);
                sb.append("\n");
            }

            String trial_notice = String.format("\u25c9 %1$s", activity.getString(R.string.subscription_notice_2));
            sb.append(trial_notice);
            sb.append("\n");

            String renew_notice = String.format("\u25c9 %1$s", activity.getString(R.string.subscription_notice_3));
            sb.append(renew_notice);

            TextView tips = (TextView) activity.findViewById(R.id.subscribe_tips);
            tips.setVisibility(View.VISIBLE);
            tips.setText(sb);
        }

        // The paid button is shown when RemoteConfigMgr.isPaidVersionAvailable() is true and the
        // user is not an existing subscriber with purchases. If that fails, it is still shown when
        // a one-time product has been loaded.
        boolean showPaidButton = !(activity.purchases.size() > 0 && AppSettings.getInstance().isSubscribed()) && RemoteConfigMgr.isPaidVersionAvailable();
        // The one-time product check is a second chance that ignores the subscriber test in the
        // first condition.
        if(!showPaidButton){
            showPaidButton = RemoteConfigMgr.isPremiumPurchaseEnabled() && activity.paidProduct != null;
        }

        // Applied last, so a started trial with an active subscription hides the paid button even
        // when the conditions above chose to show it.
        if(AppSettings.getInstance().isTrialStarted() && AppSettings.getInstance().isSubscribed()){
            showPaidButton = false;
        }

        ViewGroup paidButton = (ViewGroup) activity.findViewById(R.id.get_paid_version_btn);
        if (showPaidButton) {
            paidButton.setVisibility(View.VISIBLE);

            // When this is false but the button is still shown, it falls through to the plain
            // click handler and keeps the layout's own description.
            if (RemoteConfigMgr.isPremiumPurchaseEnabled() && activity.paidProduct != null) {
                String priceText = "";
                ProductDetails.OneTimePurchaseOfferDetails offer = activity.paidProduct.getOneTimePurchaseOfferDetails();
                // A product with no one-time offer leaves priceText empty, so the label becomes
                // just the spaces and the bracketed one-time purchase text.
                if (offer != null) {
                    priceText = offer.getFormattedPrice();
                }

                // The secondary label is hidden and the description is centered, so the price text
                // sits alone in the middle of the button.
                paidButton.findViewById(R.id.get_paid_version_desc_label).setVisibility(View.GONE);
                paidButton.setOnClickListener(new ClockSevenClickListener(12, activity));

                TextView paidButtonDesc = (TextView) paidButton.findViewById(R.id.get_paid_version_desc);
                RelativeLayout.LayoutParams paidButtonDescLp = (RelativeLayout.LayoutParams) paidButtonDesc.getLayoutParams();
                paidButtonDescLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                paidButtonDesc.setLayoutParams(paidButtonDescLp);
                paidButtonDesc.setText(String.format(Locale.getDefault(), "%1$s  (%2$s)",
                        priceText, activity.getString(R.string.one_time_purchase)));
            } else {
                paidButton.setOnClickListener(new SubscribeClickListener3(1));
            }
        } else {
            paidButton.setVisibility(View.GONE);
        }

        TextView watchAdsBtn = (TextView) activity.findViewById(R.id.watch_ads);
        // Only users with no purchases at all, subscribed or not, see the rewarded ads option.
        if(RemoteConfigMgr.isRewardedAdsActivityEnabled() && activity.purchases.size() <= 0){
            watchAdsBtn.setVisibility(View.VISIBLE);
            watchAdsBtn.setOnClickListener(new SubscribeClickListener());
        }else{
            watchAdsBtn.setVisibility(View.GONE);
        }

        TextView privilegesTitle = (TextView) activity.findViewById(R.id.paid_version_privileges_title);
        // Any purchase marks the title with a status, and AppSettings alone decides which one.
        // With no purchases the title reverts to the plain upgrade text.
        if(activity.purchases.size() > 0){
            if(AppSettings.getInstance().isSubscribed()){
                privilegesTitle.setText(String.format(Locale.getDefault(), "%1$s (%2$s)",
                        activity.getString(R.string.paid_version_privileges),
                        activity.getString(R.string.subscription_status_subscribed)));
            }else{
                privilegesTitle.setText(String.format(Locale.getDefault(), "%1$s (%2$s)",
                        activity.getString(R.string.paid_version_privileges),
                        activity.getString(R.string.subscription_status_canceled)));
            }
        }else{
            privilegesTitle.setText(R.string.upgrade_to_paid_version);
        }

        // refresh drawable tint
        Drawable starDrawable = ContextCompat.getDrawable(activity, R.drawable.star).mutate();
        final int promotionTextColor = ContextCompat.getColor(activity, R.color.promotion_text);
        starDrawable.setColorFilter(promotionTextColor, PorterDuff.Mode.SRC_IN);

        TextView tip1 = activity.findViewById(R.id.unlimited_access_tip1);
        tip1.setCompoundDrawablesWithIntrinsicBounds(starDrawable, null, null, null);

        TextView tip2 = activity.findViewById(R.id.unlimited_access_tip2);
        tip2.setCompoundDrawablesWithIntrinsicBounds(starDrawable, null, null, null);

        TextView tip3 = activity.findViewById(R.id.unlimited_access_tip3);
        tip3.setCompoundDrawablesWithIntrinsicBounds(starDrawable, null, null, null);
    }
}
