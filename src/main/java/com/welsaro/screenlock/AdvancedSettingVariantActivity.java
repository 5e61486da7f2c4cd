/*
 * Turns the advanced settings list into an ad-gated variant: while a banner ad is loaded and
 * allowed, setting actions show an ad message instead of running. onCreate reads the banner config
 * from remote JSON, falling back to a built-in config, and builds an AdController in the ad_space
 * container. The listener callbacks update the shared fields adReady, adPosition and the notify
 * flags, or remove the banner. Each setting override consults isSettingAdAvailable. onResume turns
 * flags set while the ad was open into a single toast. Lifecycle calls are forwarded to the
 * controller, which is released in onDestroy or whenever the banner is hidden.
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
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderSettingActivity;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.util.UtilsKeep;

import ads.controller.AdController;
import app.util.AppUtils;
import config.ConfigMgr;
import json.core.GsonParser;
import metrics.AdMetrics;
import app.accessibility.ScreenUtils;

public class AdvancedSettingVariantActivity extends AdvancedSettingsListActivity {

    /**
     * Serves both as the starting ad position and as the zero threshold that notify times are
     * compared against.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Null until onCreate builds it and again after any release; every use checks for null first.
     */
    public AdController adBannerController;
    public int adPosition = DEFAULT_INDEX;

    /**
     * Set by onAdOpened when the notify time is positive; consumed once by onResume, where it
     * takes priority over needNotifyAfterAd.
     */
    public boolean adClickNotifyPending = false;
    /**
     * Set only when an ad opens after a setting action asked for it and the notify time is not
     * positive.
     */
    public boolean needNotifyAfterAd = false;

    /**
     * Set by every gated setting action and never cleared in this class, so any later ad opening
     * still counts as requested.
     */
    public boolean adShowRequested = false;
    /**
     * Becomes true only when a load arrives while a controller exists; isSettingAdAvailable
     * requires it.
     */
    public boolean adReady = false;
    /**
     * Set by hideAdBanner; onCreate skips building the banner while it is true.
     */
    public boolean adClosed = false;
    public final AdController.AdControllerListener adListener = new AdController.AdControllerListener() {

        @Override
        public void onAdRequested() {
        }

        @Override
        public void onAdLoaded(int position, int source, int netIndex, long waitTime) {
            // The load source is kept as adPosition for the later isSoftAdSourceAllowed check;
            // position and netIndex only go to metrics.
            adPosition = source;
            AdMetrics.recordMetric(position, netIndex);

            // A load can still arrive after the controller has been released and nulled; in that
            // case the banner is not marked ready.
            if (adBannerController != null) {
                adReady = true;
            }
        }

        @Override
        public void onLoadFailed() {
            DebugLog.log("AdvancedSettingVariantActivity", "mAdControllerBannerListener onFail");
            // A failed load removes the container and controller and sets adClosed, so no setting
            // is gated afterwards.
            hideAdBanner();
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdOpened() {
            // A positive value from c_2.i() switches to click-notify mode: the banner is dropped
            // at once and a toast is queued for onResume. Otherwise a toast is queued only if a
            // setting action requested the ad.
            long hideAdTime = c_2.i();
            if (hideAdTime > DEFAULT_INDEX) {
                adClickNotifyPending = true;
                if (adBannerController != null) {
                    adBannerController.release();
                    adBannerController = null;
                    hideAdBanner();
                }
            } else {
                if (adShowRequested) {
                    needNotifyAfterAd = true;
                }
            }
        }

        @Override
        public void onHideAds() {
            hideAdBanner();
        }

        @Override
        public void onAdEvent(int errorCode) {
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this check fails, the controller stays null, isSettingAdAvailable returns false and
        // every setting goes straight to the parent behaviour.
        if (UtilsKeep.isAllFunctionEnabled() && !adClosed) {
            Point point = ScreenUtils.getScreenSize(this, false);
            // The serialized empty AdListConfigDO is the value used when the key is absent.
            String configJson = ConfigMgr.getInstance().getConfigString("v2_ad_banner_advanced_setting_config",
                    new AdListConfigDO().toString());
            AdListConfigDO adConfig = null;
            boolean configParsed = false;
            // An empty string skips parsing and falls through to the built-in config.
            if (!TextUtils.isEmpty(configJson)) {
                try {
                    adConfig = new GsonParser().fromJson(configJson, AdListConfigDO.class);
                    configParsed = true;
                } catch (JsonSyntaxException e) {
                    DebugLog.log("RemoteConfigMgr",
                            "getAdvancedSettingsAdBannerConfig JsonSyntaxException " + e.getMessage());
                }
            }
            // fall back to the built-in config when the remote one is missing or malformed
            if (!configParsed) {
                adConfig = RemoteConfigMgr.getDefaultAdConfig();
            }
            // The banner is placed in ad_space and capped to the screen width in pixels, taken
            // from point.x.
            AdController.Builder controllerBuilder = new AdController.Builder(this, adConfig);
            controllerBuilder.adContainer = (ViewGroup) findViewById(R.id.ad_space);
            controllerBuilder.listener = adListener;
            controllerBuilder.maxWidth = point.x;
            adBannerController = new AdController(controllerBuilder);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (adBannerController != null) {
            adBannerController.resume();
        }

        // With a positive notify time, a banner is dropped on return if all functions have become
        // disabled since it was built.
        long hideAdTime = RemoteConfigMgr.getAdClickNotifyTime();
        if (hideAdTime > DEFAULT_INDEX) {
            if (!UtilsKeep.isAllFunctionEnabled()) {
                if (adBannerController != null) {
                    adBannerController.release();
                    adBannerController = null;
                    hideAdBanner();
                }
            }
        }

        // Each flag is cleared before its toast, so a toast shows only once. The else-if means at
        // most one toast per resume, and the click notice wins.
        if (adClickNotifyPending) {
            adClickNotifyPending = false;
            AppUtils.showAdClickNotifyToast(this);
        } else if (needNotifyAfterAd) {
            needNotifyAfterAd = false;
            AppUtils.showAccessFreeTodayToast(this);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Pauses the ad while the activity is in the background; onResume resumes it.
        if (adBannerController != null) {
            adBannerController.pause();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases and nulls the controller so that late listener callbacks see it as gone.
        if (adBannerController != null) {
            adBannerController.release();
            adBannerController = null;
        }
    }

    @Override
    public final void toggleReturnHomeLock() {
        // All overrides below follow this gate: when an ad is available, they flag the request and
        // show a labelled ad message instead of performing the setting; otherwise they run the
        // normal action.
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "return home lock ad");
        } else {
            super.toggleReturnHomeLock();
        }
    }

    @Override
    public final void openFlipCoverSettings() {
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "flip cover setting ad");
        } else {
            super.openFlipCoverSettings();
        }
    }

    @Override
    public final void openAirGestureLockSettings() {
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "proximity setting ad");
        } else {
            super.openAirGestureLockSettings();
        }
    }

    @Override
    public final void openAirGestureWakeUpSettings() {
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "proximity setting ad");
        } else {
            super.openAirGestureWakeUpSettings();
        }
    }

    @Override
    public final void showAnimationSettings() {
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "animation setting ad");
        } else {
            super.showAnimationSettings();
        }
    }

    @Override
    public final void openScreenshotSettings() {
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "show screen capture setting ad");
        } else {
            // The fallback launches the screen capture settings directly rather than calling the
            // parent.
            ScreenCaptureSettingActivity.launch(AdvancedSettingVariantActivity.this, true);
        }
    }

    @Override
    public final void openAppIconChooser() {
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "launch app icon chooser ad");
        } else {
            super.openAppIconChooser();
        }
    }

    @Override
    public final void enableLauncherLock() {
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "show lock in launcher ad");
        } else {
            super.enableLauncherLock();
        }
    }

    @Override
    public final void openBlockScreenSettings() {
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "show block screen setting ad");
        } else {
            // The fallback launches the block screen settings directly rather than calling the
            // parent.
            BlockScreenSettingActivity.launch(AdvancedSettingVariantActivity.this);
        }
    }

    @Override
    public final void openScreenRecorderSettings() {
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "show screenshot setting ad");
        } else {
            // The fallback opens the recorder settings directly, passing true.
            ScreenRecorderSettingActivity.launchActivity(this, true);
        }
    }

    @Override
    public final void showLanguageChooser() {
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "show app language setting ad");
        } else {
            super.showLanguageChooser();
        }
    }

    @Override
    public final void toggleNewVersionNotification() {
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "new version notify setting ad");
        } else {
            super.toggleNewVersionNotification();
        }
    }

    @Override
    public final void toggleBoomMenuForAll() {
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "boom menu setting ad");
        } else {
            super.toggleBoomMenuForAll();
        }
    }

    @Override
    public final void showBackupDialog() {
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "backup ad");
        } else {
            super.showBackupDialog();
        }
    }

    @Override
    public final void showRestoreDialog() {
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "restore ad");
        } else {
            super.showRestoreDialog();
        }
    }

    @Override
    public final void showThemeChooser() {
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "theme change");
        } else {
            super.showThemeChooser();
        }
    }

    @Override
    public final void toggleSoundEffect(boolean enable) {
        // When the ad path is taken, the requested enable value is dropped and the sound setting
        // is left unchanged.
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "sound effect");
        } else {
            super.toggleSoundEffect(enable);
        }
    }

    @Override
    public final void toggleVibrate(boolean enable) {
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "vibration setting ad");
        } else {
            super.toggleVibrate(enable);
        }
    }

    @Override
    public final void showVibrateSettings() {
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "vibration setting ad");
        } else {
            super.showVibrateSettings();
        }
    }

    @Override
    public final void toggleAnimation(boolean enable) {
        if (isSettingAdAvailable()) {
            adShowRequested = true;
            AppUtils.showAdClickMessage(this, "animation ad");
        } else {
            super.toggleAnimation(enable);
        }
    }

    public final void hideAdBanner() {
        // Hides the container and refreshes the list adapter so the list can relayout without the
        // banner. Repeat calls find a null controller and skip the release; adClosed is set every
        // time.
        ViewGroup overlayContainer = (ViewGroup) findViewById(R.id.ad_space);
        if (overlayContainer != null) {
            overlayContainer.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (adBannerController != null) {
            adBannerController.release();
            adBannerController = null;
        }
        adClosed = true;
    }

    public final boolean isSettingAdAvailable() {
        // Four conditions must all hold, checked in order: a controller that reports
        // isFirstCheckBlocking, a completed load, an allowed source for adPosition, and the
        // app-level shouldShowAdsAfterSettings check.
        if (adBannerController == null || !adBannerController.isFirstCheckBlocking()) {
            return false;
        }
        if (!adReady) {
            return false;
        }

        if (!RemoteConfigMgr.isSoftAdSourceAllowed(adPosition)) {
            return false;
        }
        return AppUtils.shouldShowAdsAfterSettings();
    }
}
