/*
 * Adds an ad row and interstitial gating to the block-screen settings list. Nothing is built at
 * creation. onSelected, called with the key "AD_SPACE", builds an AdController inside the list row
 * tagged "AD_SPACE" from the "v2_ad_block_screen_setting" config. Each toggle override first calls
 * isInterstitialReady(). The check passes when the controller blocks on first check, an ad has
 * loaded, its source is allowed and AppUtils agrees. In that case the toggle only shows an
 * ad-click message and sets adRequested instead of running the base behavior. onAdOpened turns
 * that flag into a pending free-access toast for onResume. hideAdBanner tears the ad down and sets
 * adDismissed, which stops any later rebuild.
 */
package com.welsaro.screenlock;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.media.c_2;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.DebugLog;

import com.google.gson.JsonSyntaxException;
import com.welsaro.base.ad.AdListConfigDO;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.util.UtilsKeep;

import ads.controller.AdController;
import config.ConfigMgr;
import app.accessibility.ScreenUtils;
import json.core.GsonParser;
import metrics.AdMetrics;
import app.util.AppUtils;

public class BlockScreenSettingVariantActivity extends BlockScreenSettingActivity {
    public static final int DEFAULT_CODE = 0;
    /**
     * Null until onSelected builds one. It is set back to null by onDestroy, hideAdBanner,
     * onAdOpened and the onResume cleanup.
     */
    public AdController controller;
    /**
     * Holds the ad source from the latest onAdLoaded. isInterstitialReady checks it with
     * RemoteConfigMgr.isSoftAdSourceAllowed.
     */
    public int adPosition = 0;

    public boolean pendingAdOnResume = false;
    public boolean pendingDialogOnResume = false;
    /**
     * Set by each gated action that shows the ad-click message. onAdOpened reads it to choose the
     * free-access toast. Once set, it stays set for the life of the activity.
     */
    public boolean adRequested = false;
    /**
     * Becomes true only when an ad loads while a controller exists. isInterstitialReady returns
     * false until then.
     */
    public boolean adLoaded = false;
    /**
     * Set by hideAdBanner. Once true, onSelected no longer builds a controller for this activity.
     */
    public boolean adDismissed = false;

    public final AdController.AdControllerListener adListener = new AdController.AdControllerListener() {
        @Override
        public void onAdOpened() {
            // A positive c_2.i() removes the banner entirely and queues the ad-click toast.
            // Otherwise, if a gated action showed the ad message, the free-access toast is queued
            // instead.
            if (c_2.i() > 0) {
                pendingAdOnResume = true;
                if (controller != null) {
                    controller.release();
                    controller = null;
                    // hideAdBanner also sets adDismissed, so selecting the AD_SPACE row again will
                    // not bring this banner back.
                    hideAdBanner();
                }
            } else if (adRequested) {
                pendingDialogOnResume = true;
            }
        }

        @Override
        public void onAdLoaded(int adType, int adSource, int softSource, long showTime) {
            adPosition = adSource;
            AdMetrics.recordMetric(adType, softSource);
            // A load reported after the controller was released does not set adLoaded, so it
            // cannot unlock the gating.
            if (controller != null) {
                adLoaded = true;
            }

        }

        @Override
        public void onHideAds() {
            hideAdBanner();
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdEvent(int errorCode) {
        }

        @Override
        public void onAdRequested() {
        }

        @Override
        public void onLoadFailed() {
            DebugLog.log("BlockScreenSettingVariantActivity", "mAdControllerBannerListener onFail");
            hideAdBanner();
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.controller != null) {
            this.controller.release();
            this.controller = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.controller != null) {
            this.controller.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.controller != null) {
            this.controller.resume();
        }

        // On return to the screen, the live banner is removed when an ad-click notify time is set
        // and functions are no longer all enabled.
        if (RemoteConfigMgr.getAdClickNotifyTime() > 0 && !UtilsKeep.isAllFunctionEnabled() && this.controller != null) {
            this.controller.release();
            this.controller = null;
            this.hideAdBanner();
        }

        // Only one toast shows per resume. If both flags are set, the ad-click toast wins and the
        // free-access flag stays set until a later resume.
        if (this.pendingAdOnResume) {
            this.pendingAdOnResume = false;
            AppUtils.showAdClickNotifyToast(this);
        } else if (this.pendingDialogOnResume) {
            this.pendingDialogOnResume = false;
            AppUtils.showAccessFreeTodayToast(this);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }


    @Override
    public final void onSelected(String key) {
        // Any key other than "AD_SPACE", or an AD_SPACE row not yet present in the list view,
        // returns here without touching the controller.
        if (!"AD_SPACE".equalsIgnoreCase(key)) {
            return;
        } else {
            ViewGroup adSpaceView = null;
            if (listView != null) {
                adSpaceView = (ViewGroup) listView.findViewWithTag("AD_SPACE");
            }

            if (adSpaceView == null) {
                return;
            }
        }

        // After hideAdBanner has run, adDismissed keeps the banner from coming back even when the
        // row is selected again.
        if (!UtilsKeep.isAllFunctionEnabled() || adDismissed) {
            return;
        }

        Point screenSize = ScreenUtils.getScreenSize(this, false);
        String configJson = ConfigMgr.getInstance().getConfigString("v2_ad_block_screen_setting", new AdListConfigDO().toString());
        AdListConfigDO config;
        if (TextUtils.isEmpty(configJson)) {
            config = new AdListConfigDO();
        } else {
            try {
                config = (new GsonParser()).fromJson(configJson, AdListConfigDO.class);
            } catch (JsonSyntaxException e) {
                DebugLog.log("RemoteConfigMgr", "getBlockScreenSettingAdBannerConfig JsonSyntaxException " + e.getMessage());
                config = new AdListConfigDO();
            }
        }


        AdController.Builder builder = new AdController.Builder(this, config);
        builder.adContainer = this.listView != null ? (ViewGroup)this.listView.findViewWithTag("AD_SPACE") : null;

        builder.listener = this.adListener;
        builder.maxWidth = screenSize.x;
        // The previous controller is released before it is replaced, so repeated selections leave
        // at most one live controller.
        if (this.controller != null) {
            this.controller.release();
        }
        this.controller = new AdController(builder);

    }

    /**
     * Hides the AD_SPACE row and refreshes the settings adapter so the list lays out again, then
     * releases any controller. adDismissed is set even when the row was not found.
     */
    public final void hideAdBanner() {
        ViewGroup adSpaceView = null;
        if (listView != null) {
            adSpaceView = (ViewGroup) listView.findViewWithTag("AD_SPACE");
        }

        if (adSpaceView != null) {
            adSpaceView.setVisibility(View.GONE);
            if (settingsAdapter != null) {
                settingsAdapter.notifyDataSetChanged();
            }
        }

        if (this.controller != null) {
            this.controller.release();
            this.controller = null;
        }
        adDismissed = true;
    }

    @Override
    public final void showCountdownPicker() {
        // When an interstitial is ready, the picker does not open; the ad-click message runs
        // instead. The base picker runs only when the check returns false.
        if (isInterstitialReady()) {
            adRequested = true;
            AppUtils.showAdClickMessage(this, "countdown ad");
        } else {
            super.showCountdownPicker();
        }

    }

    @Override
    public final void toggleHardwareButtons(boolean newValue) {
        if (isInterstitialReady()) {
            adRequested = true;
            AppUtils.showAdClickMessage(this, "block hardware button ad");
        } else {
            super.toggleHardwareButtons(newValue);
        }

    }

    public final boolean isInterstitialReady() {
        boolean isFull = false;
        // Returns false when there is no controller or it does not block on first check. Example:
        // with a blocking controller, adLoaded true and an allowed adPosition, the result is
        // whatever shouldShowAdsAfterSettings returns.
        if (this.controller != null && this.controller.isFirstCheckBlocking()) {
            if (!adLoaded) {
                return false;
            }
            if (!RemoteConfigMgr.isSoftAdSourceAllowed(this.adPosition)) {
                return false;
            }
            isFull = AppUtils.shouldShowAdsAfterSettings();
        }

        return isFull;
    }

    @Override
    public final void toggleIncomingCall() {
        if (this.isInterstitialReady()) {
            adRequested = true;
            AppUtils.showAdClickMessage(this, "auto unblock ad");
        } else {
            super.toggleIncomingCall();
        }

    }

    @Override
    public final void toggleKeepScreenOn() {
        if (this.isInterstitialReady()) {
            adRequested = true;
            AppUtils.showAdClickMessage(this, "keep screen on ad");
        } else {
            super.toggleKeepScreenOn();
        }

    }

    @Override
    public final void toggleNetflixSupport() {
        if (this.isInterstitialReady()) {
            this.adRequested = true;
            AppUtils.showAdClickMessage(this, "netflix support ad");
        } else {
            super.toggleNetflixSupport();
        }

    }

    @Override
    public final void toggleShowResult() {
        // isFeatureTwoUnlocked is checked first. When it is true, only the upgrade dialog is
        // shown, and neither the ad path nor the base toggle runs.
        if (RemoteConfigMgr.isFeatureTwoUnlocked()) {
            AppUtils.showUpgradeDialog(this);
        } else if (this.isInterstitialReady()) {
            this.adRequested = true;
            AppUtils.showAdClickMessage(this, "result ad");
        } else {
            super.toggleShowResult();
        }

    }

    @Override
    public final void toggleUnblockDoubleTap() {
        if (this.isInterstitialReady()) {
            this.adRequested = true;
            AppUtils.showAdClickMessage(this, "unblock double tap");
        } else {
            super.toggleUnblockDoubleTap();
        }

    }

    @Override
    public final void toggleUnblockFloatingButton() {
        if (this.isInterstitialReady()) {
            this.adRequested = true;
            AppUtils.showAdClickMessage(this, "unblock floating button");
        } else {
            super.toggleUnblockFloatingButton();
        }

    }
}
