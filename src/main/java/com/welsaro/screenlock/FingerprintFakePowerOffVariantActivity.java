/*
 * Adds a banner ad to the inherited fake power-off screen. onCreate picks a landscape or portrait
 * remote ad config, builds an AdController wired to adListener, and posts hideAdRunnable 20000 ms
 * later. A load failure, a hide request, the inherited warning text and onDestroy all go through
 * hideAds, which cancels that post, releases the controller and hides the ad views. Pause and
 * resume are passed on to the controller. An ad opening seen in onAdOpened while c_2.i() is
 * positive becomes a toast at the next onResume.
 */
package com.welsaro.screenlock;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.media.c_2;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.DebugLog;
import androidx.appcompat.widget.j1_2;

import com.google.gson.JsonSyntaxException;
import com.welsaro.base.ad.AdListConfigDO;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.util.UtilsKeep;

import ads.controller.AdController;
import metrics.AdMetrics;
import app.accessibility.ScreenUtils;
import config.ConfigMgr;
import json.core.GsonParser;
import app.ui.FakePowerOffActivity;
import app.ui.RemoteConfigClickListener;
import app.util.AppSettings;
import app.util.AppUtils;

/**
 * Fake power off screen
 */
public class FingerprintFakePowerOffVariantActivity extends FakePowerOffActivity {

    public static final int DEFAULT_ID = 0;

    /**
     * Set in onAdOpened and cleared in onResume, so the click toast appears once, at the first
     * resume after the ad opened.
     */
    public boolean pendingClickNotify = false;
    /**
     * Null when ads are off, before onCreate builds it, and after hideAds releases it; every use
     * below checks for null first.
     */
    public AdController adController;
    /**
     * Posted 20000 ms after the controller is built and removed in hideAds, so a post still
     * pending is dropped once the ads are torn down.
     */
    public final j1_2 hideAdRunnable = new j1_2(7, this);
    public final AdController.AdControllerListener adListener = new AdController.AdControllerListener() {
        @Override
        public void onAdOpened() {
            // The ad is torn down and the toast queued only when c_2.i() returns a positive value;
            // otherwise the opened ad is left as it is.
            if (c_2.i() > 0L) {
                pendingClickNotify = true;
                hideAds();
            }
        }

        @Override
        public void onHideAds() {
            hideAds();
        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onLoadFailed() {
            hideAds();
        }

        @Override
        public void onAdLoaded(int amountInMicros, int precision, int repeatNum, long countToday) {
            // The amount and repeat count are recorded before any view work; precision and
            // countToday are not used here.
            AdMetrics.recordMetric(amountInMicros, repeatNum);
            // The remove-ads button appears only when the remote flag allows it, and hideAds hides
            // it again.
            if (RemoteConfigMgr.isRewardedAdsActivityEnabled()) {
                findViewById(R.id.remove_ads_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.remove_ads_btn).setOnClickListener(
                        new RemoteConfigClickListener(
                                1));
            }
        }

        @Override
        public void onAdRequested() {

        }

        @Override
        public void onAdEvent(int errorType) {

        }
    };

    @Override
    public final void showWarningText() {
        super.showWarningText();
        // The ad and the remove-ads button are removed as soon as the inherited warning text is
        // shown.
        hideAds();
    }

    public final void hideAds() {
        // Can run more than once: a second call finds adController null and only hides the views
        // again.
        if (handler != null) {
            handler.removeCallbacks(hideAdRunnable);
        }

        if (adController != null) {
            adController.release();
            adController = null;
        }

        ViewGroup adSpace = findViewById(R.id.ad_space);
        if (adSpace != null) {
            adSpace.setVisibility(View.GONE);
        }
        findViewById(R.id.remove_ads_btn).setVisibility(View.GONE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored true flag shows a not-licensed toast and calls finishAffinity, which finishes
        // this activity and those below it in the task that share its affinity.
        boolean isBlackInstaller = AppSettings.getInstance().prefs.getBoolean("IsBlackInstaller", false);
        if (isBlackInstaller) {
            AppUtils.showLongToast(this, getString(R.string.msg_not_licensed_app_store));
            finishAffinity();
        }

        // Ads are set up only when all functions are enabled and the inherited clockMode is on.
        if (UtilsKeep.isAllFunctionEnabled() && clockMode) {
            ViewGroup adSpace = findViewById(R.id.ad_space);
            if (adSpace != null) {
                adSpace.setVisibility(View.VISIBLE);
                int orientation = getResources().getConfiguration().orientation;
                // Landscape reads the config key ending in _l and sets adaptive from
                // AppUtils.isTablet(); portrait reads the plain key and sets largeBannerFixed to
                // false instead.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Point point = ScreenUtils.getScreenSize(this, false);
                    String adConfigJson = ConfigMgr.getInstance().getConfigString("v2_ad_fake_power_off_l", "");
                    AdListConfigDO adConfig = null;
                    boolean adConfigParsed = false;
                    // An empty config string and malformed JSON both end with the default ad
                    // config, because adConfigParsed stays false; only JsonSyntaxException is
                    // caught.
                    if (!TextUtils.isEmpty(adConfigJson)) {
                        try {
                            adConfig = new GsonParser().fromJson(adConfigJson, AdListConfigDO.class);
                            adConfigParsed = true;
                        } catch (JsonSyntaxException e) {
                            DebugLog.log("RemoteConfigMgr",
                                    "getFakePowerOffLAdConfig JsonSyntaxException " + e.getMessage());
                        }
                    }
                    if (!adConfigParsed) {
                        adConfig = RemoteConfigMgr.getDefaultAdConfig();
                    }
                    AdController.Builder builder = new AdController.Builder(this, adConfig);
                    builder.adContainer = findViewById(R.id.ad_space);
                    builder.listener = adListener;
                    builder.maxWidth = point.x;
                    builder.adaptive = AppUtils.isTablet();
                    adController = new AdController(builder);

                    // The delayed post happens only if the inherited handler exists; hideAds
                    // removes it.
                    if (handler != null) {
                        handler.postDelayed(hideAdRunnable, 20000);
                    }
                } else {
                    Point point = ScreenUtils.getScreenSize(this, false);
                    String adConfigJson = ConfigMgr.getInstance().getConfigString("v2_ad_fake_power_off", "");
                    AdListConfigDO adConfig = null;
                    boolean adConfigParsed = false;
                    if (!TextUtils.isEmpty(adConfigJson)) {
                        try {
                            adConfig = new GsonParser().fromJson(adConfigJson, AdListConfigDO.class);
                            adConfigParsed = true;
                        } catch (JsonSyntaxException e) {
                            DebugLog.log("RemoteConfigMgr",
                                    "getFakePowerOffAdConfig JsonSyntaxException " + e.getMessage());
                        }
                    }
                    if (!adConfigParsed) {
                        adConfig = RemoteConfigMgr.getDefaultAdConfig();
                    }
                    AdController.Builder builder = new AdController.Builder(this, adConfig);
                    builder.adContainer = findViewById(R.id.ad_space);
                    builder.listener = adListener;
                    builder.maxWidth = point.x;
                    builder.largeBannerFixed = false;
                    adController = new AdController(builder);

                    if (handler != null) {
                        handler.postDelayed(hideAdRunnable, 20000);
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Runs the same teardown as a failed load, so the controller is released and the pending
        // post is cancelled when the activity is destroyed.
        hideAds();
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
        if (adController != null) {
            adController.resume();
        }
        // The flag is cleared before the toast, so later resumes show nothing until another ad
        // opening sets it again.
        if(pendingClickNotify){
            pendingClickNotify = false;
            AppUtils.showAdClickNotifyToast(this);
        }
    }
}
