/*
 * Adds a banner ad and an interstitial gate to the phone-shaking settings screen inherited from
 * PhoneShakingSettingActivity. When the parent reports the AD_SPACE action, onActionSelected reads
 * the ad config from ConfigMgr and creates an AdController bound to the list's AD_SPACE view.
 * RemoteConfigMgr's default config is used instead when that config is empty or malformed. The
 * listener callbacks and the lifecycle methods share flags: a load sets adLoaded and the
 * sensitivity level, a failure or hide collapses the ad space and sets adDisabled, and an opened
 * ad records which toast onResume should show. openActionChooser and showSensitivityDialog show an
 * ad click message instead of the parent's screen when shouldShowInterstitial allows it.
 */
package com.welsaro.screenlock;

import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.DebugLog;

import com.google.gson.JsonSyntaxException;
import com.welsaro.base.ad.AdListConfigDO;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.util.UtilsKeep;

import app.accessibility.ScreenUtils;
import app.util.AppUtils;

import ads.controller.AdController;

import config.ConfigMgr;

import json.core.GsonParser;

import metrics.AdMetrics;

public class PhoneShakingSettingVariantActivity extends PhoneShakingSettingActivity {
    public AdController adController;
    /**
     * Level reported by the last onAdLoaded; shouldShowInterstitial checks it against
     * RemoteConfigMgr.
     */
    public int sensitivityLevel = 0;
    /**
     * Set when an ad opens while android.support.v4.media.c_2.i() is positive; onResume shows the
     * ad-click toast once and clears it.
     */
    public boolean adShownPending = false;
    /**
     * Set when an ad opens after a gated chooser or dialog; onResume then shows the access-free
     * toast once.
     */
    public boolean pendingInterstitial = false;
    public boolean chooserPending = false;
    public boolean adLoaded = false;
    /**
     * Set by removeAdSpace; once true, onActionSelected no longer creates a controller.
     */
    public boolean adDisabled = false;

    public final AdController.AdControllerListener adListener = new AdController.AdControllerListener() {
        @Override
        public final void onAdOpened() {
            // A positive value tears down the controller and the ad space right away, leaving the
            // toast to onResume.
            if (android.support.v4.media.c_2.i() > 0L) {
                adShownPending = true;
                if (adController != null) {
                    adController.release();
                    adController = null;
                    removeAdSpace();
                }
            } else if (chooserPending) {
                pendingInterstitial = true;
            }
        }
        @Override
        public final void onAdLoaded(int isMaxAd, int sensitivityLvl, int responseTime, long priceMicros) {
            sensitivityLevel = sensitivityLvl;
            AdMetrics.recordMetric(isMaxAd, responseTime);
            if (adController != null) {
                adLoaded = true;
            }
        }

        @Override
        public final void onAdClosed() {

        }

        @Override
        public final void onLoadFailed() {
            DebugLog.log("PhoneShakingSettingVariantActivity", "mAdControllerBannerListener onFail");
            removeAdSpace();
        }

        @Override
        public final void onHideAds() {
            removeAdSpace();
        }

        @Override
        public final void onAdEvent(int reason) {

        }

        @Override
        public final void onAdRequested() {

        }
    };

    public final boolean shouldShowInterstitial() {
        // Passes only when a controller exists and blocks on its first check, an ad has loaded,
        // the reported level is allowed, and AppUtils agrees; otherwise false.
        if (adController != null && adController.isFirstCheckBlocking()) {
            if (!adLoaded) {
                return false;
            }

            if (!RemoteConfigMgr.isSoftAdSourceAllowed(sensitivityLevel)) {
                return false;
            }

            return AppUtils.shouldShowAdsAfterSettings();
        }
        return false;
    }

    @Override
    public final void onActionSelected(String actionName) {
        if (!"AD_SPACE".equalsIgnoreCase(actionName)) {
            return;
        }

        ViewGroup adView = listView != null ? listView.findViewWithTag("AD_SPACE") : null;
        if (adView == null) {
            return;
        }

        // A controller is built only when all functions are enabled and the ad space has not been
        // removed.
        if (UtilsKeep.isAllFunctionEnabled() && !adDisabled) {
            Point point = ScreenUtils.getScreenSize(this, false);

            ConfigMgr configMgr = ConfigMgr.getInstance();
            AdListConfigDO adListConfigDO = null;
            boolean parsed = false;
            // The string form of a fresh AdListConfigDO is passed as the default value for the
            // config lookup.
            String defAdConfig = new AdListConfigDO().toString();
            String json = configMgr.getConfigString("v1_ad_phone_shaking_setting", defAdConfig);

            if (!TextUtils.isEmpty(json)) {
                try {
                    GsonParser gsonParser = new GsonParser();
                    adListConfigDO = gsonParser.fromJson(json, AdListConfigDO.class);
                    parsed = true;
                } catch (JsonSyntaxException e) {
                    DebugLog.log("RemoteConfigMgr", "getPhoneShakingSettingAdBannerConfig JsonSyntaxException " + e.getMessage());
                }
            }

            // parsed stays false for an empty string or a JSON syntax error, so the default config
            // is used.
            if (!parsed) {
                adListConfigDO = RemoteConfigMgr.getDefaultAdConfig();
            }

            AdController.Builder builder = new AdController.Builder(this, adListConfigDO);
            builder.adContainer = listView != null ? (ViewGroup) listView.findViewWithTag("AD_SPACE") : null;
            builder.listener = adListener;
            builder.maxWidth = point.x;
            // Any earlier controller is released before being replaced, so two never share the
            // container.
            if (adController != null) {
                adController.release();
            }
            adController = new AdController(builder);
        }
    }

    /**
     * Hides the ad row, refreshes the list adapter so it redraws, releases the controller, and
     * sets adDisabled so later AD_SPACE actions build nothing.
     */
    public final void removeAdSpace() {
        View listView = this.listView;
        ViewGroup adSpace = listView != null ? listView.findViewWithTag("AD_SPACE") : null;
        if (adSpace != null) {
            adSpace.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        if (adController != null) {
            adController.release();
            adController = null;
        }

        adDisabled = true;
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (adController != null) {
            adController.resume();
        }

        // Once an ad-click notify time is recorded, losing full-function status tears down the ad.
        if (RemoteConfigMgr.getAdClickNotifyTime() > 0L) {
            if (!UtilsKeep.isAllFunctionEnabled()) {
                if (adController != null) {
                    adController.release();
                    adController = null;
                    removeAdSpace();
                }
            }
        }

        // At most one toast per resume; adShownPending takes precedence over pendingInterstitial.
        if (adShownPending) {
            adShownPending = false;
            AppUtils.showAdClickNotifyToast(this);
        } else if (pendingInterstitial) {
            pendingInterstitial = false;
            AppUtils.showAccessFreeTodayToast(this);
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
    public final void onDestroy() {
        super.onDestroy();

        if (adController != null) {
            adController.release();
            adController = null;
        }
    }

    @Override
    public final void openActionChooser() {
        if (shouldShowInterstitial()) {
            // Records that the ad message replaced the chooser, so a later onAdOpened sets
            // pendingInterstitial.
            chooserPending = true;
            AppUtils.showAdClickMessage(this, "action chooser");
        } else {
            super.openActionChooser();
        }
    }

    @Override
    public final void showSensitivityDialog() {
        if (shouldShowInterstitial()) {
            // Same gate as the chooser; a later onAdOpened also sets pendingInterstitial here.
            chooserPending = true;
            AppUtils.showAdClickMessage(this, "shake sensitivity");
        } else {
            super.showSensitivityDialog();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
