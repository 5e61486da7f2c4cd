/*
 * Adds ad handling on top of the base settings screen. When the layout is ready, it turns the
 * remote ad-setting type and the user's premium or trial state into banner and interstitial flags.
 * It then builds the interstitial controller and, once per process, an app-open controller that
 * hides the list behind a progress indicator until that ad loads or fails. The banner controller
 * is built only when the "AD_SPACE" event arrives. While a blocking banner is loaded, many
 * settings actions show an ad message instead of running. The listeners, lifecycle callbacks and
 * disableAds all share the controller fields and pending flags, and onResume consumes those flags.
 */
package com.welsaro.screenlock;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.media.c_2;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import ads.controller.AdController;
import androidx.activity.b_2;
import androidx.activity.DebugLog;

import com.android.facebook.ads;
import com.google.gson.JsonSyntaxException;
import com.welsaro.base.ad.AdListConfigDO;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.util.UtilsKeep;

import config.ConfigMgr;
import json.core.GsonParser;
import app.accessibility.ScreenUtils;
import metrics.AdMetrics;
import app.util.AppSettings;
import app.util.AppUtils;

/**
 * App 設定 Variant 頁
 */

public class SettingVariantActivity extends SettingsActivity {
    /**
     * Tag passed to DebugLog by the banner and interstitial listeners.
     */
    final static protected String TAG = "SettingVariantActivity";

    /**
     * Static, so it is shared by every instance in the process. Once an app-open ad has loaded,
     * later instances skip building the app-open controller in onLayoutReady2.
     */
    public static boolean appOpenAdShown = false;
    /**
     * Remote config keys whose JSON values are parsed into AdListConfigDO for the banner and
     * interstitial controllers.
     */
    final private String MAIN_SETTING_AD_BANNER_CONFIG_KEY = "v2_ad_banner_main_setting_config",
            MAIN_SETTING_AD_INTERSTITIAL_CONFIG_KEY = "v2_ad_interstitial_main_setting_config";

    /**
     * Last position number reported by the banner's onAdLoaded. isAdReadyForButton checks it with
     * RemoteConfigMgr.isSoftAdSourceAllowed.
     */
    public int adPosition = 0;
    /**
     * Only disableAds sets adsDisabled, and once set it stops onLayoutReady2 from configuring ads
     * again. The two pending notice flags are set by the listeners' onAdOpened and consumed in
     * onResume. buttonAdRequested is set when an intercepted settings action shows the ad message.
     */
    public boolean bannerAdLoaded = false, adsDisabled = false, bannerAdEnabled, interstitialAdEnabled, pendingAdNotice = false,
            pendingAdFallbackNotice = false, buttonAdRequested = false;
    /**
     * Each controller is null until it is built and is set back to null right after release(), so
     * every null check here means "not active".
     */
    public AdController bannerAdController, interstitialAdController, appOpenAdController;
    /**
     * Runs the app-open timeout task and the interstitial retry task. Both are removed again in
     * onDestroy and onPause respectively.
     */
    public final Handler handler = new Handler();

    /**
     * shortcutAdPending is set in onActivityResult and consumed by onTipsDismissed and
     * adRetryTask. delayedAdRetry picks a 200 ms or 0 ms delay. mainScreenReady is false only
     * while an app-open ad is awaited, and refreshAdSpace does nothing during that time.
     */
    public boolean shortcutAdPending = false,
            delayedAdRetry = false,
            mainScreenReady = true;

    /**
     * Runs the base layout step first, then configures ads only if all functions are enabled and
     * disableAds has not run. Because it runs again on each layout-ready event, the interstitial
     * controller is guarded against being rebuilt.
     */
    @Override
    public final void onLayoutReady2() {
        super.onLayoutReady2();
        // 開啟全功能、沒有 disable all ads
        if (UtilsKeep.isAllFunctionEnabled() && !adsDisabled) {
            // Premium and trial state are read once here and used by every branch of the type
            // table below.
            final AppSettings appSettings = AppSettings.getInstance();
            final boolean premiumUser = AppSettings.isPremium();
            final boolean trialStarted = appSettings.isTrialStarted();
            // Mapping: 0 gives no ads. 1 gives premium users a banner and everyone else an
            // interstitial. 2 gives a banner only. 3 gives premium or trial users a banner and
            // everyone else an interstitial. 4 gives premium or trial users a banner only and
            // everyone else both. 5 and 6 always give a banner, plus an interstitial for
            // non-premium users. 7 always gives a banner, plus an interstitial unless premium or
            // trial. Any other value gives a banner only. Example: type 4, free user without
            // trial, sets both flags to true.
            final long adSettingType = RemoteConfigMgr.getSettingAdType();
            if (adSettingType == 0) {
                bannerAdEnabled = false;
                interstitialAdEnabled = false;
            } else if (adSettingType == 1) {
                if (premiumUser) {
                    bannerAdEnabled = true;
                    interstitialAdEnabled = false;
                } else {
                    bannerAdEnabled = false;
                    interstitialAdEnabled = true;
                }
            } else if (adSettingType == 2) {
                bannerAdEnabled = true;
                interstitialAdEnabled = false;
            } else if (adSettingType == 3) {
                if (premiumUser || trialStarted) {
                    bannerAdEnabled = true;
                    interstitialAdEnabled = false;
                } else {
                    bannerAdEnabled = false;
                    interstitialAdEnabled = true;
                }
            } else if (adSettingType == 4) {
                if (premiumUser || trialStarted) {
                    bannerAdEnabled = true;
                    interstitialAdEnabled = false;
                } else {
                    bannerAdEnabled = true;
                    interstitialAdEnabled = true;
                }
            } else if (adSettingType == 5) {
                if (premiumUser) {
                    interstitialAdEnabled = false;
                } else {
                    interstitialAdEnabled = true;
                }

                bannerAdEnabled = true;
            } else if (adSettingType == 6) {
                if (premiumUser) {
                    interstitialAdEnabled = false;
                } else {
                    interstitialAdEnabled = true;
                }

                bannerAdEnabled = true;
            } else if (adSettingType == 7) {
                if (premiumUser || trialStarted) {
                    interstitialAdEnabled = false;
                } else {
                    interstitialAdEnabled = true;
                }

                bannerAdEnabled = true;
            } else {
                interstitialAdEnabled = false;
                bannerAdEnabled = true;
            }


            // Built once per activity. An empty or malformed config string falls back to a
            // default-constructed AdListConfigDO. Reload is turned off for this controller.
            if (interstitialAdEnabled) {
                if (interstitialAdController == null) {
                    final String jsonValue = ConfigMgr.getInstance().getConfigString(MAIN_SETTING_AD_INTERSTITIAL_CONFIG_KEY, "");
                    AdListConfigDO adListConfigDO;
                    if (TextUtils.isEmpty(jsonValue)) {
                        adListConfigDO = new AdListConfigDO();
                    } else {
                        try {
                            adListConfigDO = new GsonParser().fromJson(jsonValue, AdListConfigDO.class);
                        } catch (JsonSyntaxException e) {
                            DebugLog.log("RemoteConfigMgr",
                                    "getMainSettingAdInterstitialConfig JsonSyntaxException " + e.getMessage());
                            adListConfigDO = new AdListConfigDO();
                        }
                    }
                    final AdController.Builder builder = new AdController.Builder(this, adListConfigDO);
                    builder.listener = interstitialAdListener;
                    builder.reloadEnabled = false;
                    interstitialAdController = new AdController(builder);
                }
            }

            // Only tried while no app-open ad has loaded in this process and the list exists. The
            // list is hidden and a progress indicator is shown, and mainScreenReady stays false
            // until the app-open listener's onLoadFailed or onAdLoaded sets it back.
            if (!appOpenAdShown && listView != null) {
                final String jsonValue = ConfigMgr.getInstance().getConfigString("v4_ad_app_open_config", "");
                AdListConfigDO adListConfigDO;
                if (TextUtils.isEmpty(jsonValue)) {
                    adListConfigDO = new AdListConfigDO();
                } else {
                    try {
                        adListConfigDO = new GsonParser().fromJson(jsonValue, AdListConfigDO.class);
                    } catch (JsonSyntaxException e) {
                        DebugLog.log("RemoteConfigMgr", "getAppOpenAdConfig JsonSyntaxException " + e.getMessage());
                        adListConfigDO = new AdListConfigDO();
                    }
                }
                final AdController.Builder builder = new AdController.Builder(this, adListConfigDO);
                builder.listener = appOpenAdListener;
                appOpenAdController = new AdController(builder);
                // 10 * 1000L means a 10,000 ms timeout. Both app-open listener callbacks remove
                // it, and so does onDestroy.
                handler.postDelayed(appOpenTimeoutTask, 10 * 1000L);
                listView.setVisibility(View.INVISIBLE);
                mainScreenReady = false;
                showProgress(null, true);
            }
        }
    }

    /**
     * Reacts only to "AD_SPACE", compared without regard to case. It builds the banner once, and
     * only when the ad space view exists and the layout step enabled banners.
     */
    @Override
    public final void onUnusedEvent(String event) {
        if (!"AD_SPACE".equalsIgnoreCase(event)) return;
        final ViewGroup adSpaceLayout = getAdSpace();
        if (adSpaceLayout == null || !bannerAdEnabled || bannerAdController != null) {
            return;
        }

        // The screen width becomes the banner's maxWidth.
        final Point point = ScreenUtils.getScreenSize(this, false);
        // The fallback here is new AdListConfigDO().toString(), not an empty string. So
        // RemoteConfigMgr.getDefaultAdConfig() is used only for an empty stored value or a parse
        // failure, unlike the interstitial and app-open paths, which use a bare AdListConfigDO.
        final String jsonValue = ConfigMgr.getInstance().getConfigString(MAIN_SETTING_AD_BANNER_CONFIG_KEY, new AdListConfigDO().toString());
        AdListConfigDO adListConfigDO;
        if (TextUtils.isEmpty(jsonValue)) {
            adListConfigDO = RemoteConfigMgr.getDefaultAdConfig();
        } else {
            try {
                adListConfigDO = new GsonParser().fromJson(jsonValue, AdListConfigDO.class);
            } catch (JsonSyntaxException e) {
                DebugLog.log("RemoteConfigMgr", "getMainSettingAdBannerConfig JsonSyntaxException " + e.getMessage());
                adListConfigDO = RemoteConfigMgr.getDefaultAdConfig();
            }
        }
        final AdController.Builder builder = new AdController.Builder(this, adListConfigDO);
        // getAdSpace() is read again here rather than reusing adSpaceLayout. The bottom space is
        // the fixed container that onAdLoaded shows when the top space is empty.
        builder.adContainer = getAdSpace();
        builder.fixedContainer = getBottomAdSpace();
        builder.listener = bannerAdListener;
        builder.maxWidth = point.x;
        builder.largeBannerFixed = false;
        bannerAdController = new AdController(builder);
    }

    /**
     * A banner load failure or hide request calls disableAds, which tears down all three
     * controllers and blocks any later reconfiguration.
     */
    public final AdController.AdControllerListener bannerAdListener = new AdController.AdControllerListener() {
        @Override
        public final void onLoadFailed() {
            DebugLog.log(TAG, "mAdControllerBannerListener onFail");
            disableAds(SettingVariantActivity.this);
        }

        @Override
        public final void onAdOpened() {
            // When c_2.i() returns a positive value, banner and interstitial are released and a
            // toast is queued for onResume. Otherwise the fallback notice is queued only if an
            // intercepted button set buttonAdRequested.
            if (c_2.i() > 0L) {
                pendingAdNotice = true;

                //當發生廣告通知，banner 和 interstitial 廣告通通關閉，但不改變廣告設定。
                if (bannerAdController != null) {
                    bannerAdController.release();
                    bannerAdController = null;
                    final ViewGroup adSpaceLayout = getAdSpace();
                    if (adSpaceLayout != null) {
                        adSpaceLayout.setVisibility(View.GONE);
                    }
                    final View bottomAdSpace = getBottomAdSpace();
                    if (bottomAdSpace != null) {
                        bottomAdSpace.setVisibility(View.GONE);
                    }
                    // Rebinds the list after both ad spaces are hidden.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                if (interstitialAdController != null) {
                    interstitialAdController.release();
                    interstitialAdController = null;
                }
            } else if (buttonAdRequested) {
                pendingAdFallbackNotice = true;
            }
        }

        @Override
        public final void onAdRequested() {

        }

        @Override
        public final void onHideAds() {
            disableAds(SettingVariantActivity.this);
        }

        // adPosition is stored even if the controller was already released, but metrics and
        // visibility only change while the banner is active.
        @Override
        public final void onAdLoaded(int platform, int positionNumber, int impressionCount, long impressionLimit) {
            adPosition = positionNumber;
            if (bannerAdController == null) return;
            AdMetrics.recordMetric(platform, impressionCount);
            final ViewGroup adSpaceLayout = getAdSpace();
            // If the top ad space is missing or has no children, the bottom ad space is made
            // visible instead.
            if (adSpaceLayout == null || adSpaceLayout.getChildCount() <= 0) {
                getBottomAdSpace().setVisibility(View.VISIBLE);
            }
            // This is the only place that sets bannerAdLoaded, which is one of the conditions in
            // isAdReadyForButton.
            bannerAdLoaded = true;
        }

        @Override
        public final void onAdEvent(int platform) {

        }

        @Override
        public final void onAdClosed() {

        }
    };


    /**
     * A load failure and a load both end the wait. They cancel the timeout, mark the main screen
     * ready, and call refreshAdSpace, which then hides the progress indicator.
     */
    public final AdController.AdControllerListener appOpenAdListener = new AdController.AdControllerListener() {
        @Override
        public final void onLoadFailed() {
            handler.removeCallbacks(appOpenTimeoutTask);
            mainScreenReady = true;
            refreshAdSpace();
        }

        @Override
        public final void onAdOpened() {

        }

        @Override
        public final void onAdLoaded(int platform, int positionNumber, int impressionCount, long impressionLimit) {
            // The timeout is removed before the refresh, so the timeout task cannot run later for
            // an ad that has already resolved.
            handler.removeCallbacks(appOpenTimeoutTask);
            mainScreenReady = true;
            refreshAdSpace();
            if (appOpenAdController == null) return;
            AdMetrics.recordMetric(platform, impressionCount);
            // Set only while the controller still exists. This stops later activity instances from
            // requesting another app-open ad.
            appOpenAdShown = true;
        }

        @Override
        public final void onAdEvent(int platform) {

        }

        @Override
        public final void onAdClosed() {

        }

        @Override
        public final void onAdRequested() {

        }

        @Override
        public final void onHideAds() {
            // Releases only the app-open controller and leaves banner and interstitial in place.
            if (appOpenAdController != null) {
                appOpenAdController.release();
                appOpenAdController = null;
            }
        }
    };

    /**
     * An interstitial load failure is only logged; unlike the banner's failure, it does not call
     * disableAds.
     */
    public final AdController.AdControllerListener interstitialAdListener = new AdController.AdControllerListener() {
        @Override
        public final void onLoadFailed() {
            DebugLog.log(TAG, "mAdControllerInterstitialListener onFail");
        }

        @Override
        public final void onAdOpened() {
            // Same teardown as the banner listener. The difference is that a non-positive c_2.i()
            // always queues the fallback notice here, without checking buttonAdRequested.
            if (c_2.i() > 0L) {
                pendingAdNotice = true;

                //當發生廣告通知，banner 和 interstitial 廣告通通關閉，但不改變廣告設定。
                if (bannerAdController != null) {
                    bannerAdController.release();
                    bannerAdController = null;
                    final ViewGroup adSpaceLayout = getAdSpace();
                    if (adSpaceLayout != null) {
                        adSpaceLayout.setVisibility(View.GONE);
                    }
                    final View bottomAdSpace = getBottomAdSpace();
                    if (bottomAdSpace != null) {
                        bottomAdSpace.setVisibility(View.GONE);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                if (interstitialAdController != null) {
                    interstitialAdController.release();
                    interstitialAdController = null;
                }
            } else {
                pendingAdFallbackNotice = true;
            }
        }

        @Override
        public final void onAdRequested() {

        }

        @Override
        public final void onHideAds() {
            if (interstitialAdController != null) {
                interstitialAdController.release();
                interstitialAdController = null;
            }
        }

        @Override
        public final void onAdLoaded(int platform, int positionNumber, int impressionCount, long impressionLimit) {
            if (interstitialAdController == null) return;
            AdMetrics.recordMetric(platform, impressionCount);
            // Stores the current time in milliseconds under "LastSettingInterstitialAdTime" each
            // time an interstitial loads while its controller is active.
            AppSettings.getInstance().prefs.putLong("LastSettingInterstitialAdTime", System.currentTimeMillis());
        }

        @Override
        public final void onAdEvent(int platform) {

        }

        @Override
        public final void onAdClosed() {

        }
    };

    // 開屏廣告逾時處理
    public final b_2 appOpenTimeoutTask = new b_2(18, this);

    /**
     * Clears both flags before showing the ad, so a later onTipsDismissed call does not post it
     * again. Nothing happens if the interstitial controller is null.
     */
    public final Runnable adRetryTask = new Runnable() {
        @Override
        public final void run() {
            shortcutAdPending = false;
            delayedAdRetry = false;
            if (interstitialAdController != null) {
                interstitialAdController.showAd();
            }
        }
    };

    /**
     * Acts only when onActivityResult left a shortcut ad pending; onResume calls it on every
     * resume. Premium or trial users just have the flags cleared. Others get the retry posted on
     * the handler, 200 ms later when delayedAdRetry is set, otherwise at 0 ms, which still runs
     * after the current message.
     */
    @Override
    public final void onTipsDismissed() {
        if (!shortcutAdPending) return;
        final AppSettings appSettings = AppSettings.getInstance();
        final boolean premiumUser = AppSettings.isPremium();
        final boolean trialStarted = appSettings.isTrialStarted();
        if (premiumUser || trialStarted) {
            shortcutAdPending = false;
            delayedAdRetry = false;
            return;
        }

        if (delayedAdRetry) {
            handler.postDelayed(adRetryTask, 200);
        } else {
            handler.postDelayed(adRetryTask, 0);
        }
    }

    /**
     * All five conditions must hold. For example, after onAdOpened releases the banner the
     * controller is null, so this returns false and the settings actions run normally again.
     */
    public final boolean isAdReadyForButton() {
        return bannerAdController != null && bannerAdController.isFirstCheckBlocking() && bannerAdLoaded && RemoteConfigMgr.isSoftAdSourceAllowed(adPosition) && AppUtils.shouldShowAdsAfterSettings();
    }

    // 開屏廣告未結束前不更新
    @Override
    public final void refreshAdSpace() {
        // Skipped while an app-open ad is awaited. Once ready, the progress indicator is hidden
        // before the base refresh.
        if (!mainScreenReady) {
            return;
        }
        showProgress(null, false);
        super.refreshAdSpace();
    }

    /**
     * Each intercepted action below follows this pattern: when isAdReadyForButton holds, it sets
     * buttonAdRequested and shows an ad message with a fixed label instead of calling the base
     * behaviour.
     */
    @Override
    public final void onAssistAppToggled(boolean z) {
        if (isAdReadyForButton()) {
            buttonAdRequested = true;
            AppUtils.showAdClickMessage(this, "assist app ad");
        } else {
            super.onAssistAppToggled(z);
        }
    }

    /**
     * Same interception, with the label "acc btn ad".
     */
    @Override
    public final void onAccessibilityToggled(boolean z) {
        if (isAdReadyForButton()) {
            buttonAdRequested = true;
            AppUtils.showAdClickMessage(this, "acc btn ad");
        } else {
            super.onAccessibilityToggled(z);
        }
    }

    /**
     * Same interception for the fingerprint support toggle.
     */
    @Override
    public final void onFingerprintSupportToggled(boolean z) {
        if (isAdReadyForButton()) {
            buttonAdRequested = true;
            AppUtils.showAdClickMessage(this, "fingerprint support ad");
        } else {
            super.onFingerprintSupportToggled(z);
        }
    }

    /**
     * Same interception before opening the shake-phone settings.
     */
    @Override
    public final void openShakePhoneSettings() {
        if (isAdReadyForButton()) {
            buttonAdRequested = true;
            AppUtils.showAdClickMessage(this, "shake phone settings ad");
        } else {
            super.openShakePhoneSettings();
        }
    }

    /**
     * Same interception for the shake-phone toggle.
     */
    @Override
    public final void onShakePhoneToggled(boolean z) {
        if (isAdReadyForButton()) {
            buttonAdRequested = true;
            AppUtils.showAdClickMessage(this, "shake phone ad");
        } else {
            super.onShakePhoneToggled(z);
        }
    }

    /**
     * Same interception; its message label reads "fingerprint setting ad".
     */
    @Override
    public final void showFakePowerOffSettings() {
        if (isAdReadyForButton()) {
            buttonAdRequested = true;
            AppUtils.showAdClickMessage(this, "fingerprint setting ad");
        } else {
            super.showFakePowerOffSettings();
        }
    }

    /**
     * Same interception; its message label reads "quick menu editor ad".
     */
    @Override
    public final void showInfoNotice() {
        if (isAdReadyForButton()) {
            buttonAdRequested = true;
            AppUtils.showAdClickMessage(this, "quick menu editor ad");
        } else {
            super.showInfoNotice();
        }
    }

    /**
     * Same interception for the slow-response toggle.
     */
    @Override
    public final void onSlowResponseToggled() {
        if (isAdReadyForButton()) {
            buttonAdRequested = true;
            AppUtils.showAdClickMessage(this, "btn slow response ad");
        } else {
            super.onSlowResponseToggled();
        }
    }

    /**
     * Same interception for the boom menu toggle.
     */
    @Override
    public final void onBoomMenuNativeToggled() {
        if (isAdReadyForButton()) {
            buttonAdRequested = true;
            AppUtils.showAdClickMessage(this, "fb native boom menu support ad");
        } else {
            super.onBoomMenuNativeToggled();
        }
    }

    /**
     * Same interception before opening the assistant chooser.
     */
    @Override
    public final void openAssistantChooser() {
        if (isAdReadyForButton()) {
            buttonAdRequested = true;
            AppUtils.showAdClickMessage(this, "acc btn dlg ad");
        } else {
            super.openAssistantChooser();
        }
    }

    /**
     * Same interception; the chosen floating icon is not applied while the ad message is shown.
     */
    @Override
    public final void refreshFloatingShortcut(IconInfo selectedIcon) {
        if (isAdReadyForButton()) {
            buttonAdRequested = true;
            AppUtils.showAdClickMessage(this, "floating btn ad");
        } else {
            super.refreshFloatingShortcut(selectedIcon);
        }
    }

    /**
     * Same interception; the chosen notification icon is not applied while the ad message is
     * shown.
     */
    @Override
    public final void refreshNotificationShortcut(IconInfo selectedIcon) {
        if (isAdReadyForButton()) {
            buttonAdRequested = true;
            AppUtils.showAdClickMessage(this, "notification btn ad");
        } else {
            super.refreshNotificationShortcut(selectedIcon);
        }
    }

    /**
     * super.onCreate runs first, then the activity shows a long toast and calls finishAffinity
     * when the "IsBlackInstaller" pref is true.
     */
    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // 黑名單商店 一律不合作
        if (AppSettings.getInstance().prefs.getBoolean("IsBlackInstaller", false)) {
            AppUtils.showLongToast(this, getString(com.welsaro.floatingbutton.R.string.msg_not_licensed_app_store));
            finishAffinity();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is handled. For types 3 and 4 with RESULT_OK, a shortcut ad is
        // queued unless fingerprint tips will show. Types 5 and 7 queue it whatever the result
        // code. On API 26 and above, a returned icon with mShortcutType 1 clears the flag.
        // Example: type 5, cancelled result, API 26, null data leaves shortcutAdPending true.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK && (RemoteConfigMgr.getSettingAdType() == 3 || RemoteConfigMgr.getSettingAdType() == 4)) {
                if (!shouldShowFingerprintTips()) {
                    shortcutAdPending = true;
                }
                if (shortcutAdPending && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (data != null) {
                        IconInfo selectedIcon = data.getParcelableExtra("selectedIcon");
                        if (selectedIcon != null && selectedIcon.mShortcutType == 1) {
                            shortcutAdPending = false;
                        }
                    }
                }
            }

            if (RemoteConfigMgr.getSettingAdType() == 5 || RemoteConfigMgr.getSettingAdType() == 7) {
                shortcutAdPending = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (data != null) {
                        IconInfo selectedIcon = data.getParcelableExtra("selectedIcon");
                        if (selectedIcon != null && selectedIcon.mShortcutType == 1) {
                            shortcutAdPending = false;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        // The timeout task is removed first, so it cannot run after teardown. Each controller is
        // then released and nulled before the base class is destroyed.
        handler.removeCallbacks(appOpenTimeoutTask);
        if (bannerAdController != null) {
            bannerAdController.release();
            bannerAdController = null;
        }
        if (interstitialAdController != null) {
            interstitialAdController.release();
            interstitialAdController = null;
        }
        if (appOpenAdController != null) {
            appOpenAdController.release();
            appOpenAdController = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // 顯示插頁廣告：觸發時機，回到桌面時，且需要為開啟狀態
        if (RemoteConfigMgr.getSettingAdType() == 6) {
            final AppSettings appSettings = AppSettings.getInstance();
            final boolean premiumUser = AppSettings.isPremium();
            final boolean trialStarted = appSettings.isTrialStarted();
            if (!premiumUser && !trialStarted && ScreenLockApplication.isAppInBackground() && !ScreenLockApplication.isIsLeaveFromExternalSetting()) {
                final PowerManager powerManager = (PowerManager) AppUtils.appContext.getSystemService(POWER_SERVICE);
                // A null PowerManager counts as screen off, so no ad is shown.
                final boolean isScreenOn = (powerManager != null ? powerManager.isInteractive() : false);
                if (isScreenOn) {
                    if (interstitialAdController != null) {
                        interstitialAdController.showAd();
                    }
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Every existing controller is paused. A queued retry is removed while shortcutAdPending
        // stays true, so onResume's onTipsDismissed posts it again.
        if (bannerAdController != null) {
            bannerAdController.pause();
        }
        if (interstitialAdController != null) {
            interstitialAdController.pause();
        }
        if (appOpenAdController != null) {
            appOpenAdController.pause();
        }

        if (shortcutAdPending) {
            handler.removeCallbacks(adRetryTask);
        }
    }

    @Override
    public final void onResume() {
        // Called before super.onResume, on every resume.
        ads.get(this);
        super.onResume();
        // Every existing controller is resumed, matching the pauses in onPause.
        if (bannerAdController != null) {
            bannerAdController.resume();
        }
        if (interstitialAdController != null) {
            interstitialAdController.resume();
        }
        if (appOpenAdController != null) {
            appOpenAdController.resume();
        }


        // When getAdClickNotifyTime is positive and not all functions are enabled, all three
        // controllers are released and the ad spaces hidden, without setting adsDisabled. The
        // fallback notice is consumed only when that time is not positive, and then it opens the
        // notification policy settings once.
        if (RemoteConfigMgr.getAdClickNotifyTime() > 0) {
            // 功能未全開：關閉所有廣告
            if (!UtilsKeep.isAllFunctionEnabled()) {
                if (bannerAdController != null) {
                    bannerAdController.release();
                    bannerAdController = null;
                    final ViewGroup adSpaceLayout = getAdSpace();
                    if (adSpaceLayout != null) {
                        adSpaceLayout.setVisibility(View.GONE);
                    }
                    final View bottomAdSpace = getBottomAdSpace();
                    if (bottomAdSpace != null) {
                        bottomAdSpace.setVisibility(View.GONE);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                if (interstitialAdController != null) {
                    interstitialAdController.release();
                    interstitialAdController = null;
                }
                if (appOpenAdController != null) {
                    appOpenAdController.release();
                    appOpenAdController = null;
                }
            }
        } else if (pendingAdFallbackNotice) {
            pendingAdFallbackNotice = false;
            AppUtils.openNotificationPolicySettings(SettingVariantActivity.this);
        }

        // Re-tries any pending shortcut ad. pendingAdNotice is cleared before its toast is shown,
        // so the toast appears once per onAdOpened.
        onTipsDismissed();
        if (pendingAdNotice) {
            pendingAdNotice = false;
            AppUtils.showAdClickNotifyToast(SettingVariantActivity.this);
        }
    }

    /**
     * 關閉並釋放所有廣告
     */
    public static void disableAds(SettingVariantActivity activity) {
        activity.bannerAdEnabled = false;
        activity.interstitialAdEnabled = false;

        final ViewGroup adSpaceLayout = activity.getAdSpace();
        if (adSpaceLayout != null) {
            adSpaceLayout.setVisibility(View.GONE);
        }
        final View bottomAdSpace = activity.getBottomAdSpace();
        if (bottomAdSpace != null) {
            bottomAdSpace.setVisibility(View.GONE);
        }
        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }

        if (activity.bannerAdController != null) {
            activity.bannerAdController.release();
            activity.bannerAdController = null;
        }
        if (activity.interstitialAdController != null) {
            activity.interstitialAdController.release();
            activity.interstitialAdController = null;
        }
        if (activity.appOpenAdController != null) {
            activity.appOpenAdController.release();
            activity.appOpenAdController = null;
        }

        activity.adsDisabled = true;
    }
}
