/*
 * Adds up to two remote-configured ad slots to the icon chooser screen and can hold back the save
 * until the user has opened an ad. A() builds the first controller and, when it attempts a load,
 * hides the scroll content behind a loading dialog until the ad loads, fails or closes, or a 1.5 s
 * timer runs showContent. B() builds the second slot only when chooserType is 2. The listeners
 * store each slot's loaded state and ad pattern, which isPreviewEnabled reads when confirmSave
 * runs. Opening an ad sets pending flags that onResume turns into a toast and, when a finish was
 * requested, a posted base save.
 */
package com.welsaro.screenlock;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.c_2;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.DebugLog;

import com.google.gson.JsonSyntaxException;
import com.welsaro.base.ad.AdListConfigDO;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.util.UtilsKeep;

import ads.controller.AdController;

import config.ConfigMgr;

import app.accessibility.ScreenUtils;

import json.core.GsonParser;

import metrics.AdMetrics;

import app.ui.IconChooserActivity;

import app.util.AppSettings;
import app.util.AppUtils;

public class IconChooserAdActivity extends IconChooserActivity {
    public static final int REQUEST_NONE = 0;
    /**
     * Looked up in onCreate after super.onCreate returns; hideChooserAd and hideChooser2Ad
     * null-check them before hiding.
     */
    public ViewGroup adRootView;
    public ViewGroup adRootView2;
    /**
     * Null until built and again after any release; every use null-checks it, and isPreviewEnabled
     * returns false when both are null.
     */
    public AdController chooserAdController;
    public AdController chooser2AdController;

    /**
     * Ad pattern reported by each slot's onAdLoaded, passed later to
     * RemoteConfigMgr.isSoftAdSourceAllowed in isPreviewEnabled.
     */
    public int chooserAdRewardType = 0;
    public int chooser2AdRewardType = 0;
    /**
     * Set only by onAdLoaded and never reset, so after a release isPreviewEnabled also has to
     * check that the controller is non-null.
     */
    public boolean chooserAdLoaded = false;
    public boolean chooser2AdLoaded = false;
    /**
     * Set when an ad opens while the click-notify time is positive; onResume clears it and shows
     * the notify toast, and it takes priority over pendingFinishAdOnResume.
     */
    public boolean pendingFinishAd = false;
    /**
     * Set when an ad opens with no positive notify time after confirmSave asked for a click;
     * onResume then shows the free-access toast and may run the posted save.
     */
    public boolean pendingFinishAdOnResume = false;
    // Set when the user has been asked to tap an ad before leaving
    public boolean finishRequested = false;
    // Finish the page once the user comes back from the ad
    public boolean finishAdPending = false;

    /**
     * Created with the activity on the main thread; it runs both the content timeout and the save
     * posted from onResume.
     */
    public final android.os.Handler hideHandler = new Handler();
    /**
     * Kept as one instance so removeCallbacks can cancel exactly the timeout posted in A().
     */
    public final Runnable showContentRunnable = this::showContent;

    /**
     * Builds the first slot only when all functions are enabled, then always calls the base A().
     * The config is read from key v2_ad_icon_chooser_config, with a serialized empty
     * AdListConfigDO as the fallback; an empty string or JSON that Gson rejects falls back to
     * RemoteConfigMgr.getDefaultAdConfig().
     */
    @Override
    public void A() {
        if (UtilsKeep.isAllFunctionEnabled()) {
            Point screenSize = ScreenUtils.getScreenSize(this, false);
            AdListConfigDO adConfig;
            String adConfigJson = ConfigMgr.getInstance()
                .getConfigString("v2_ad_icon_chooser_config", new AdListConfigDO().toString());
            if (!TextUtils.isEmpty(adConfigJson)) {
                try {
                    adConfig = new GsonParser().fromJson(adConfigJson, AdListConfigDO.class);
                } catch (JsonSyntaxException e) {
                    DebugLog.log("RemoteConfigMgr", "getIconChooserAdConfig JsonSyntaxException " + e.getMessage());
                    adConfig = RemoteConfigMgr.getDefaultAdConfig();
                }
            } else {
                adConfig = RemoteConfigMgr.getDefaultAdConfig();
            }
            AdController.Builder builder = new AdController.Builder(this, adConfig);
            builder.adContainer = adRootView;
            builder.listener = chooserAdListener;
            builder.maxWidth = screenSize.x;
            builder.largeBannerFixed = false;
            chooserAdController = new AdController(builder);
            // When a load was attempted, the content is hidden so the ad can appear first;
            // onAdLoaded, onLoadFailed and onAdClosed reveal it, and the timer covers every other
            // case.
            if (chooserAdController.attempted) {
                showLoadingDialog(null, true);
                findViewById(R.id.scroll_view).setVisibility(View.INVISIBLE);
                if (floatingIconView != null) {
                    floatingIconView.setVisibility(View.INVISIBLE);
                }
                // Show the content anyway if the ad takes too long
                hideHandler.removeCallbacks(showContentRunnable);
                // Because of the removal just before, only one timeout is pending even if A() runs
                // twice; if an ad callback has already revealed the content when it fires after
                // 1500 ms, showContent does nothing.
                hideHandler.postDelayed(showContentRunnable, 1500L);
            }
        }
        super.A();
    }

    /**
     * Builds the second slot using key v2_ad_icon_chooser_2_config, with the same
     * parse-and-fallback rules as A(). Unlike A(), it neither hides the content nor starts a
     * timeout. It shows adRootView2 as soon as the controller exists, whether or not an ad loads;
     * a failure or a hide request later hides it again through hideChooser2Ad.
     */
    @Override
    public void B() {
        if (chooserType != 2) {
            return;
        }
        if (!UtilsKeep.isAllFunctionEnabled()) {
            return;
        }
        Point screenSize = ScreenUtils.getScreenSize(this, false);
        AdListConfigDO adConfig;
        String adConfigJson = ConfigMgr.getInstance()
            .getConfigString("v2_ad_icon_chooser_2_config", new AdListConfigDO().toString());
        if (!TextUtils.isEmpty(adConfigJson)) {
            try {
                adConfig = new GsonParser().fromJson(adConfigJson, AdListConfigDO.class);
            } catch (JsonSyntaxException e) {
                DebugLog.log("RemoteConfigMgr", "getIconChooser2AdConfig JsonSyntaxException " + e.getMessage());
                adConfig = RemoteConfigMgr.getDefaultAdConfig();
            }
        } else {
            adConfig = RemoteConfigMgr.getDefaultAdConfig();
        }
        AdController.Builder builder = new AdController.Builder(this, adConfig);
        builder.adContainer = adRootView2;
        builder.listener = chooser2AdListener;
        builder.maxWidth = screenSize.x;
        builder.largeBannerFixed = false;
        chooser2AdController = new AdController(builder);
        adRootView2.setVisibility(View.VISIBLE);
    }

    /**
     * First-slot listener, and the only one that ends the content wait. Being a field initializer,
     * it exists before A() hands it to the builder.
     */
    public final AdController.AdControllerListener chooserAdListener = new AdController.AdControllerListener() {
        @Override
        public void onAdRequested() {
        }

        @Override
        public void onHideAds() {
            hideChooserAd();
        }

        @Override
        public void onLoadFailed() {
            showContent();
            hideChooserAd();
        }

        @Override
        public void onAdOpened() {
            // Records the click and dismisses the overlay before choosing between the two
            // pending-finish paths.
            AppSettings.recordAdClick();
            dismissOverlay();
            // With a positive notify time, both slots are released and hidden and the notify toast
            // waits for onResume. Otherwise the free-access path is armed only if confirmSave had
            // asked for a click.
            if (RemoteConfigMgr.getAdClickNotifyTime() > 0L) {
                pendingFinishAd = true;
                hideChooserAd();
                hideChooser2Ad();
            } else if (finishRequested) {
                pendingFinishAdOnResume = true;
            }
        }

        @Override
        public void onAdLoaded(int adProvider, int adPattern, int adFormat, long impressionNum) {
            // Stores the pattern for isPreviewEnabled, reveals the content and only then marks the
            // slot as loaded.
            chooserAdRewardType = adPattern;
            AdMetrics.recordMetric(adProvider, adFormat);
            showContent();
            chooserAdLoaded = true;
        }

        @Override
        public void onAdClosed() {
            showContent();
        }

        @Override
        public void onAdEvent(int i) {
        }
    };

    /**
     * Second-slot listener: on open it uses the same flag logic as the first, but it never calls
     * showContent, because B() does not hide the content.
     */
    public final AdController.AdControllerListener chooser2AdListener = new AdController.AdControllerListener() {
        @Override
        public void onAdRequested() {
        }

        @Override
        public void onHideAds() {
            hideChooser2Ad();
        }

        @Override
        public void onLoadFailed() {
            hideChooser2Ad();
        }

        @Override
        public void onAdOpened() {
            // Only the sign of the returned value matters. The branches match the first listener's
            // onAdOpened, except that no click is recorded and no overlay is dismissed.
            long clickNotifyTime = c_2.i();
            if (clickNotifyTime > 0L) {
                pendingFinishAd = true;
                hideChooserAd();
                hideChooser2Ad();
            } else if (finishRequested) {
                pendingFinishAdOnResume = true;
            }
        }

        @Override
        public void onAdLoaded(int adProvider, int adPattern, int adFormat, long impressionNum) {
            chooser2AdRewardType = adPattern;
            AdMetrics.recordMetric(adProvider, adFormat);
            chooser2AdLoaded = true;
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdEvent(int i) {
        }
    };

    /**
     * When isPreviewEnabled gates the save, both finish flags are set and the user sees the
     * ad-click message instead of a save. The save then runs from onResume once an ad has been
     * opened and the user returns. Otherwise the base save runs at once.
     */
    @Override
    public void confirmSave() {
        if (isPreviewEnabled()) {
            finishRequested = true;
            finishAdPending = true;
            AppUtils.showAdClickMessage(this, "icon chooser page");
        } else {
            super.confirmSave();
        }
    }

    /**
     * Runs the base class's save for a posted task (androidx.activity.h_2 kind 8), skipping this
     * class's ad check.
     */
    public static void invokeSuperConfirmSave(IconChooserAdActivity activity) {
        activity.superConfirmSave();
    }

    /**
     * Private bridge that lets the static helper reach super.confirmSave, which a static method
     * cannot call by itself.
     */
    private void superConfirmSave() {
        super.confirmSave();
    }

    /**
     * Nulls the controller after releasing it, so lifecycle callbacks and isPreviewEnabled skip
     * the slot afterwards; a repeat call only re-hides the container.
     */
    public void hideChooserAd() {
        if (chooserAdController != null) {
            chooserAdController.release();
            chooserAdController = null;
        }
        if (adRootView != null) {
            adRootView.setVisibility(View.GONE);
        }
    }

    public void hideChooser2Ad() {
        if (chooser2AdController != null) {
            chooser2AdController.release();
            chooser2AdController = null;
        }
        if (adRootView2 != null) {
            adRootView2.setVisibility(View.GONE);
        }
    }

    /**
     * The visibility check makes every call after the first a no-op, whether it comes from the
     * timeout or from another callback. The first call cancels the pending timeout, hides the
     * loading dialog, restores the floating icon if present and calls scheduleRefresh.
     */
    public void showContent() {
        if (findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE) {
            return;
        }
        hideHandler.removeCallbacks(showContentRunnable);
        findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
        showLoadingDialog(null, false);
        if (floatingIconView != null) {
            floatingIconView.setVisibility(View.VISIBLE);
        }
        scheduleRefresh();
    }

    /**
     * Decides whether saving must wait for an ad click. A slot counts only if it loaded, is still
     * held, reports isFirstCheckBlocking and its stored pattern passes isSoftAdSourceAllowed; the
     * second slot is consulted only when the first did not qualify. Ad-free users are not gated.
     * With v2_force_ad_click set to N > 0, the gate stays off while FinishSettingCount is below N:
     * with N = 3, a count of 1 returns false and a count of 3 returns true.
     */
    @Override
    public boolean isPreviewEnabled() {
        if (chooserAdController == null && chooser2AdController == null) {
            return false;
        }
        boolean previewEnabled = false;
        if (chooserAdLoaded && chooserAdController != null && chooserAdController.isFirstCheckBlocking()) {
            previewEnabled = RemoteConfigMgr.isSoftAdSourceAllowed(chooserAdRewardType);
        }
        if (!previewEnabled && chooser2AdLoaded && chooser2AdController != null && chooser2AdController.isFirstCheckBlocking()) {
            previewEnabled = RemoteConfigMgr.isSoftAdSourceAllowed(chooser2AdRewardType);
        }
        if (previewEnabled) {
            previewEnabled = !AppSettings.isAdFree();
        }
        if (previewEnabled) {
            long minAdCount = ConfigMgr.getInstance().getConfigLong("v2_force_ad_click", 0L);
            if (minAdCount > 0L && AppSettings.getInstance().prefs.getLong("FinishSettingCount", 0L) < minAdCount) {
                return false;
            }
            return true;
        }
        return previewEnabled;
    }

    /**
     * When the IsBlackInstaller preference is true, a long toast is shown and the task's
     * activities are finished before the containers are looked up, so adRootView and adRootView2
     * stay null on that path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppSettings.getInstance().prefs.getBoolean("IsBlackInstaller", false)) {
            AppUtils.showLongToast(this, getString(R.string.msg_not_licensed_app_store));
            finishAffinity();
            return;
        }
        adRootView = findViewById(R.id.ad_root_view);
        adRootView2 = findViewById(R.id.ad_root_view2);
    }

    /**
     * Removing the callback first means showContent is not run after destruction; both controllers
     * are then released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideHandler.removeCallbacks(showContentRunnable);
        if (chooserAdController != null) {
            chooserAdController.release();
            chooserAdController = null;
        }
        if (chooser2AdController != null) {
            chooser2AdController.release();
            chooser2AdController = null;
        }
    }

    /**
     * Pause and resume go only to the controllers still held; released slots are null and are
     * skipped.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (chooserAdController != null) {
            chooserAdController.pause();
        }
        if (chooser2AdController != null) {
            chooser2AdController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chooserAdController != null) {
            chooserAdController.resume();
        }
        if (chooser2AdController != null) {
            chooser2AdController.resume();
        }
        // pendingFinishAd wins: if both flags are set, only the notify toast shows and
        // pendingFinishAdOnResume stays set until a later resume.
        if (pendingFinishAd) {
            pendingFinishAd = false;
            AppUtils.showAdClickNotifyToast(this);
        } else if (pendingFinishAdOnResume) {
            pendingFinishAdOnResume = false;
            AppUtils.showAccessFreeTodayToast(this);
            if (finishAdPending) {
                finishAdPending = false;
                // Posting runs the base save on a later turn of the main loop, after onResume
                // returns; finishAdPending is cleared first so a later resume cannot save a second
                // time.
                hideHandler.post(() -> super.confirmSave());
            }
        }
    }
}
