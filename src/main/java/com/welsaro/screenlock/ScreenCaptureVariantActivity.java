/*
 * Shows an ad when a capture finishes and defers the activity's finish until the user returns from
 * the ad. init builds the controller from the "v3_ad_screen_capture_config" remote string, but
 * only when all functions are enabled and neither ads-removed nor the ad-free period applies.
 * finishCapture finishes at once when there is no controller, or sets closeRequested and asks the
 * controller to show its ad. The listener sets finishWhenResumed on load, on a rewarded open or on
 * close, and onResume finishes the activity when that flag is set. A failed load finishes at once
 * only if closeRequested was set.
 */
package com.welsaro.screenlock;

import android.support.v4.media.c_2;
import android.text.TextUtils;

import ads.controller.AdController;

import androidx.activity.DebugLog;

import com.google.gson.JsonSyntaxException;
import com.welsaro.base.ad.AdListConfigDO;
import com.welsaro.screenlock.util.UtilsKeep;

import config.ConfigMgr;

import json.core.GsonParser;

import metrics.AdMetrics;

import app.util.AppSettings;
import app.util.AppUtils;

/**
 * Capture activity variant that shows an ad before finishing.
 */
public class ScreenCaptureVariantActivity extends ScreenCaptureActivity {
    /**
     * Null when init skipped ad setup, or after a failed load, hide request or destroy;
     * finishCapture treats null as finish without an ad.
     */
    public AdController adController;
    public boolean pendingRewardFlow = false;
    /**
     * Checked at the end of onResume after the reward toast, so the toast is issued before finish.
     */
    public boolean finishWhenResumed = false;
    /**
     * Set only by finishCapture; tells onLoadFailed whether a capture is waiting on the ad and
     * must end now.
     */
    public boolean closeRequested = false;

    @Override
    public final void init() {
        super.init();
        boolean adsRemoved = AppSettings.getInstance().isAdsRemoved();
        boolean adFreePeriod = AppSettings.getInstance().isAdFreePeriod();
        if (UtilsKeep.isAllFunctionEnabled() && !adsRemoved && !adFreePeriod) {
            String adConfigJson = ConfigMgr.getInstance().getConfigString("v3_ad_screen_capture_config", "");
            AdListConfigDO adListConfig;
            // An empty or malformed config falls back to a default AdListConfigDO instead of
            // skipping the controller.
            if (TextUtils.isEmpty(adConfigJson)) {
                adListConfig = new AdListConfigDO();
            } else {
                try {
                    adListConfig = new GsonParser().fromJson(adConfigJson, AdListConfigDO.class);
                } catch (JsonSyntaxException e) {
                    DebugLog.log("RemoteConfigMgr", "getScreenCaptureAdConfig JsonSyntaxException " + e.getMessage());
                    adListConfig = new AdListConfigDO();
                }
            }
            AdController.Builder builder = new AdController.Builder(ScreenCaptureVariantActivity.this, adListConfig);
            builder.listener = adListener;
            builder.reloadEnabled = false;
            adController = new AdController(builder);
        }
    }

    //Set AdListener for AdController
    public final AdController.AdControllerListener adListener = new AdController.AdControllerListener() {
        @Override
        public void onAdLoaded(int adSource, int slot, int adIndex, long adLoadTime) {
            AdMetrics.recordMetric(adSource, adIndex);
            // Set as soon as the ad loads, before it is shown, so any later onResume finishes the
            // activity.
            finishWhenResumed = true;
            //save last interstitial ad time
            AppSettings appSettings = AppSettings.getInstance();
            long currentTimeMillis = System.currentTimeMillis();
            appSettings.prefs.putLong("LastSettingInterstitialAdTime", currentTimeMillis);
        }

        @Override
        public void onAdOpened() {
            if (c_2.i() > 0) {
                pendingRewardFlow = true;
                finishWhenResumed = true;
            }
        }

        @Override
        public void onLoadFailed() {
            // With a capture waiting, finishing here takes the ad's place; otherwise the
            // controller is dropped so a later finishCapture finishes directly.
            if (closeRequested) {
                finish();
            } else if (adController != null) {
                adController.release();
                adController = null;
            }
        }

        @Override
        public void onAdClosed() {
            finishWhenResumed = true;
        }

        @Override
        public void onAdRequested() {

        }

        @Override
        public void onAdEvent(int what) {
        }

        @Override
        public void onHideAds() {
            // The controller is dropped, so a later finishCapture finishes without an ad.
            if (adController != null) {
                adController.release();
                adController = null;
            }
        }
    };

    @Override
    public final void onDestroy() {
        super.onDestroy();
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
        if (adController != null) {
            adController.resume();
        }
        if (pendingRewardFlow) {
            pendingRewardFlow = false;
            AppUtils.showAdClickNotifyToast(this);
        }
        if (finishWhenResumed) {
            finish();
        }
    }

    @Override
    public final void finishCapture() {
        if (adController == null) {
            finish();
            return;
        }

        // The activity stays open here; finish comes later from onResume after the ad, or from
        // onLoadFailed.
        closeRequested = true;
        adController.showAd();
    }
}
