/*
 * Adds an ad panel to the boom menu screen and decides when the menu opens relative to ad results.
 * onCreate builds an AdController from the "v2_ad_boom_menu_config" JSON only when the menu fits
 * the current orientation, and registers a one-shot layout listener that sets layoutReady. Ad
 * callbacks and hideAds cancel any pending showMenuTask, and once layoutReady is true they call
 * scheduleMenu with menuSuppressed set, so the menu opens at once. The controller is paused and
 * resumed with the activity, and released in onDestroy or after an ad is opened with a positive
 * redirect value.
 */
package com.welsaro.screenlock;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.activity.DebugLog;
import androidx.appcompat.widget.j1_2;

import com.google.gson.JsonSyntaxException;
import com.welsaro.base.ad.AdListConfigDO;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.util.UtilsKeep;

import app.accessibility.ScreenUtils;
import ads.controller.AdController;
import config.ConfigMgr;
import json.core.GsonParser;
import metrics.AdMetrics;
import app.ui.BoomMenuActivity;
import app.ui.RemoteConfigClickListener;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.BoomMenuWrapper;

public class BoomMenuVariantActivity extends BoomMenuActivity {

    /**
     * Null when onCreate skipped the ad setup, after onDestroy, or after onAdOpened released it;
     * every use here checks for null first.
     */
    public AdController adController;
    /**
     * Starts at 0 and is overwritten by each onAdLoaded; reopenMenu passes it to
     * RemoteConfigMgr.isSoftAdSourceAllowed.
     */
    public int pageIndex = 0;

    /**
     * The no-argument Handler uses the looper of the thread that constructs the activity, so
     * showMenuTask runs on that thread.
     */
    public final Handler handler2 = new Handler();
    /**
     * When true, scheduleMenu opens the menu immediately instead of posting showMenuTask; hideAds
     * sets it, and so does onAdLoaded once layout is ready.
     */
    public boolean menuSuppressed = false;
    /**
     * Stays false until the first global layout pass; ad callbacks that arrive before then do not
     * call scheduleMenu.
     */
    public boolean layoutReady = false;
    /**
     * Set by onAdOpened and consumed once by onResume, which clears it before showing the toast.
     */
    public boolean reopenOnResume = false;
    /**
     * Set only when a loaded ad is actually displayed; reopenMenu needs it before it will show the
     * ad-click message.
     */
    public boolean boomMenuShown = false;
    /**
     * Posted with a delay by scheduleMenu and removed before each repost, in every ad callback
     * path and in onDestroy, so at most one copy is pending.
     */
    public final j1_2 showMenuTask = new j1_2(6, this);

    public final MenuAdListener adCallback = new MenuAdListener();
    /**
     * The listener removes itself on its first call, so layoutReady flips exactly once per
     * registration.
     */
    public final GlobalLayoutListener layoutListener = new GlobalLayoutListener();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves adController null, so scheduleMenu later opens the menu directly
        // and the lifecycle overrides skip all ad work.
        if (!UtilsKeep.isAllFunctionEnabled()) {
            return;
        }
        final Configuration configuration = this.getResources().getConfiguration();

        // A null boomMenuController counts as not fitting; fitsScreen is asked with large=false
        // here, and when it fails no controller and no layout listener are created.
        if (this.boomMenuController == null ? false : this.boomMenuController.fitsScreen(configuration.orientation, false)) {
            final ViewGroup admod = this.findViewById(R.id.admod);
            admod.setVisibility(View.VISIBLE);

            final Point point = ScreenUtils.getScreenSize(this, false);
            // An empty config string yields a new AdListConfigDO, and malformed JSON is logged and
            // falls back to the same default.
            final String configJson = ConfigMgr.getInstance().getConfigString("v2_ad_boom_menu_config", "");
            AdListConfigDO adListConfig;
            if (TextUtils.isEmpty(configJson)) {
                adListConfig = new AdListConfigDO();
            } else {
                try {
                    adListConfig = new GsonParser().fromJson(configJson, AdListConfigDO.class);
                } catch (JsonSyntaxException e) {
                    DebugLog.log("RemoteConfigMgr", "getBoomMenuAdConfig JsonSyntaxException " + e.getMessage());
                    adListConfig = new AdListConfigDO();
                }
            }
            AdController.Builder builder = new AdController.Builder(this, adListConfig);
            builder.adContainer = (ViewGroup) findViewById(R.id.admod);
            builder.listener = adCallback;
            // Caps the ad width at the x value of the screen size from ScreenUtils.
            builder.maxWidth = point.x;
            this.adController = new AdController(builder);

            // Registered only together with the controller, so without ads layoutReady never
            // becomes true.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Example: with "v1_menu_delay" unset the delay is 100 ms, so showMenuTask runs after 100 ms
     * when QuickMenuAnimation is true (its default) and after 150 ms otherwise.
     */
    public final void scheduleMenu() {
        final long delay = ConfigMgr.getInstance().getConfigLong("v1_menu_delay", 100L);
        final AdController adController = this.adController;
        // With no controller, a controller that is not loading, or suppression on, the menu opens
        // right away and nothing is posted.
        if (adController == null || !adController.loading || this.menuSuppressed) {
            if (this.boomMenuController != null) {
                this.boomMenuController.open(true);
            }
            return;
        }
        // Removing first keeps a second call from leaving two pending copies of the task.
        this.handler2.removeCallbacks(this.showMenuTask);
        final BoomMenuWrapper menuWrapper = this.boomMenuController;
        // A null menu wrapper takes the else branch and gets the extra 50 ms.
        if (menuWrapper != null ? menuWrapper.config.prefs.getBoolean("QuickMenuAnimation", true) : false) {
            this.handler2.postDelayed(this.showMenuTask, delay);
        } else {
            this.handler2.postDelayed(this.showMenuTask, delay + 50);
        }
    }

    @Override
    public final void reopenMenu() {
        // Falls back to the normal reopen unless an ad was shown, the controller exists,
        // isFirstCheckBlocking is true, the user is not premium and the soft ad source is allowed
        // for pageIndex; only then does it show the ad-click message instead.
        if (!this.boomMenuShown || this.adController == null || !this.adController.isFirstCheckBlocking()
                || AppSettings.getInstance().isPremium()
                || !RemoteConfigMgr.isSoftAdSourceAllowed(this.pageIndex)) {
            super.reopenMenu();
            return;
        }
        AppUtils.showAdClickMessage(this, "boom menu page");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling the pending task stops it from running on a destroyed activity; nulling the
        // controller makes later ad callbacks return early.
        handler2.removeCallbacks(showMenuTask);
        if (adController != null) {
            adController.release();
            adController = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (adController != null) {
            adController.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        final AdController adController = this.adController;
        if (adController != null) {
            adController.resume();
        }
        if (this.reopenOnResume) {
            this.reopenOnResume = false;
            AppUtils.showAdClickNotifyToast(this);
        }
    }

    class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public final void onGlobalLayout() {
            final ViewTreeObserver observer = rootView.getViewTreeObserver();
            // Unregistering through the layoutListener field works because that is the same
            // instance onCreate registered.
            observer.removeOnGlobalLayoutListener(layoutListener);
            BoomMenuVariantActivity.this.layoutReady = true;
        }
    }

    class MenuAdListener implements AdController.AdControllerListener {

        @Override
        public final void onAdLoaded(int sourceId, int pageIndex, int adIndex, long cpm) {
            // Ignores results that arrive after the controller was released in onDestroy or
            // onAdOpened.
            if (adController == null) {
                return;
            }
            BoomMenuVariantActivity.this.pageIndex = pageIndex;
            handler2.removeCallbacks(showMenuTask);
            // Setting menuSuppressed before scheduleMenu makes it take the immediate-open branch
            // instead of posting the task again.
            if (layoutReady) {
                menuSuppressed = true;
                scheduleMenu();
            }

            // only some sources and values count as a large ad
            boolean large = false;
            // Example: source 1 with cpm 64 or 150 is large, but cpm 100 is not, because the test
            // is strictly greater than 100; source 12 is large only for 250 or 800, and any other
            // source is never large.
            switch (sourceId) {
                case 1:
                    if (cpm == 3L || cpm == 5L || cpm == 19L || cpm == 64L || cpm > 100L) {
                        large = true;
                    }
                    break;
                case 12:
                    if (cpm == 250L || cpm == 800L) {
                        large = true;
                    }
                    break;
                default:
                    break;
            }

            final Configuration configuration = BoomMenuVariantActivity.this.getResources().getConfiguration();
            // fitsScreen is checked again with the computed large flag; if the menu no longer
            // fits, hideAds hides the panel and opens the menu.
            if (boomMenuController == null ? false : boomMenuController.fitsScreen(configuration.orientation, large)) {
                // The isActive guard limits this to the first displayed ad, and the menu is laid
                // out again only when the large flag actually changes.
                if (!isActive) {
                    isActive = true;
                    if (boomMenuController != null && large != boomMenuController.large) {
                        boomMenuController.large = large;
                        boomMenuController.layoutMenu(boomMenuController.resources.getConfiguration().orientation);
                    }
                }
                //animation
                ScaleAnimation scale = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // The ad panel scales horizontally from 0 to full width about its centre over 50
                // ms; fill-before applies the zero scale before the first frame is drawn.
                scale.setDuration(50);
                scale.setFillBefore(true);
                findViewById(R.id.admod).startAnimation(scale);

                // The remove-ads button appears only when RemoteConfigMgr.isFeatureFourUnlocked()
                // returns true, and a missing view is skipped.
                if (RemoteConfigMgr.isFeatureFourUnlocked()) {
                    final View removeAdBtn = findViewById(R.id.remove_ads_btn);
                    if (removeAdBtn != null) {
                        removeAdBtn.setVisibility(View.VISIBLE);
                        removeAdBtn.setOnClickListener(new RemoteConfigClickListener(0));
                    }
                }
                // The metric and boomMenuShown are set only in the displayed branch, which is what
                // enables the ad-click path in reopenMenu.
                AdMetrics.recordMetric(sourceId, adIndex);
                boomMenuShown = true;
            } else {
                hideAds(BoomMenuVariantActivity.this);
            }
        }

        @Override
        public final void onHideAds() {
            hideAds(BoomMenuVariantActivity.this);
        }

        @Override
        public final void onAdOpened() {
            BoomMenuVariantActivity.this.shouldFinishOnPause = false;

            // A positive value flags a toast for the next onResume and releases the controller;
            // zero or below leaves the ad running.
            final long redirect = android.support.v4.media.c_2.i();
            if (redirect > 0) {
                BoomMenuVariantActivity.this.reopenOnResume = true;
                if (adController != null) {
                    adController.release();
                    adController = null;
                }
            }
        }

        @Override
        public final void onLoadFailed() {
            hideAds(BoomMenuVariantActivity.this);
        }

        @Override
        public final void onAdClosed() {
        }

        @Override
        public final void onAdRequested() {
        }

        @Override
        public final void onAdEvent(int status) {
        }
    }

    /**
     * Suppression is set before scheduleMenu so the menu opens without delay; INVISIBLE hides the
     * panel and button but keeps their layout space.
     */
    public static void hideAds(BoomMenuVariantActivity activity) {
        activity.handler2.removeCallbacks(activity.showMenuTask);
        activity.menuSuppressed = true;
        if (activity.layoutReady) {
            activity.scheduleMenu();
        }
        final View contentView = activity.findViewById(R.id.admod);
        if (contentView != null) {
            contentView.setVisibility(View.INVISIBLE);
        }
        final View removeAdBtn = activity.findViewById(R.id.remove_ads_btn);
        if (removeAdBtn != null) {
            removeAdBtn.setVisibility(View.INVISIBLE);
        }
    }
}
