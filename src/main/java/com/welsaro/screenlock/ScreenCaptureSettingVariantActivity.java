/*
 * Adds a list-embedded ad to the screen-capture settings screen and gates several setting actions
 * behind it. A controller is built only when onFolderChosen receives the "AD_SPACE" tag and
 * listView holds a view with that tag. Its listener records the slot and load state that
 * isAdReadyToShow reads. While that check passes, each overridden setting action calls
 * AppUtils.showAdClickMessage and sets waitingForAdResult instead of running the base-class
 * action. onAdOpened sets the pending flags and the next onResume consumes them, while hideAdSpace
 * collapses the placeholder, releases the controller and latches adSpaceHidden.
 */
package com.welsaro.screenlock;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.media.c_2;
import android.view.View;
import android.view.ViewGroup;

import ads.controller.AdController;

import androidx.activity.DebugLog;

import metrics.AdMetrics;

import app.accessibility.ScreenUtils;

import app.util.AppUtils;

import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.util.UtilsKeep;

/**
 * Settings activity variant that places an ad in the setting list and may show an ad prompt
 * before some settings are changed.
 */
public class ScreenCaptureSettingVariantActivity extends ScreenCaptureSettingActivity {
    /**
     * Null until onFolderChosen builds it; every release path here also nulls it, so each use is
     * behind a null check.
     */
    public AdController adController;
    /**
     * Slot from the last onAdLoaded, passed to RemoteConfigMgr.isSoftAdSourceAllowed in
     * isAdReadyToShow.
     */
    public int adSlot = 0;
    /**
     * Set by onAdOpened when c_2.i() is positive and consumed by the next onResume, which shows
     * the ad-click notify toast.
     */
    public boolean pendingRewardFlow = false;
    /**
     * Set by onAdOpened when an ad opens after a gated action; onResume reads it only when
     * pendingRewardFlow is false.
     */
    public boolean pendingUnlockFlow = false;
    /**
     * Set by each gated action as it shows the ad message; onAdOpened reads it to choose
     * pendingUnlockFlow.
     */
    public boolean waitingForAdResult = false;
    /**
     * Set only while a controller exists and not reset on release, so isAdReadyToShow also checks
     * the controller itself.
     */
    public boolean adLoaded = false;
    /**
     * Latched by hideAdSpace; once true, onFolderChosen builds no new controller for this activity
     * instance.
     */
    public boolean adSpaceHidden = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // When RemoteConfigMgr.getAdClickNotifyTime() is positive and not all functions are
        // enabled, the live ad is torn down; hideAdSpace runs only if a controller existed.
        if (RemoteConfigMgr.getAdClickNotifyTime() > 0 && !UtilsKeep.isAllFunctionEnabled()) {
            if (adController != null) {
                adController.release();
                adController = null;
                hideAdSpace();
            }
        }
        // At most one toast per resume: the reward flag wins, and an unlock flag left set waits
        // for a later resume.
        if (pendingRewardFlow) {
            pendingRewardFlow = false;
            AppUtils.showAdClickNotifyToast(this);
        } else if (pendingUnlockFlow) {
            pendingUnlockFlow = false;
            AppUtils.showAccessFreeTodayToast(this);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onFolderChosen(String resultTag) {
        // Only the "AD_SPACE" tag, in any case, sets up the ad; other tags return without calling
        // the base class.
        if (!"AD_SPACE".equalsIgnoreCase(resultTag)) {
            return;
        }

        // The placeholder must already be in the list; a null listView or no tagged view means
        // nothing is built.
        ViewGroup adPlaceholderFromList = listView != null ? listView.findViewWithTag("AD_SPACE") : null;
        if (adPlaceholderFromList == null) {
            return;
        }

        // A placeholder hidden by an earlier hideAdSpace call blocks any rebuild.
        if (UtilsKeep.isAllFunctionEnabled() && !adSpaceHidden) {
            Point screenSize = ScreenUtils.getScreenSize(ScreenCaptureSettingVariantActivity.this, false);

            AdController.Builder builder = new AdController.Builder(ScreenCaptureSettingVariantActivity.this, RemoteConfigMgr.getScreenCaptureAdConfig());
            ViewGroup adPlaceholderFromList2 = listView != null ? listView.findViewWithTag("AD_SPACE") : null;
            builder.adContainer = adPlaceholderFromList2;
            builder.listener = adListener;
            builder.maxWidth = screenSize.x;
            builder.largeBannerFixed = false;
            // The previous controller is released before replacement, so repeated calls do not
            // leave two controllers running.
            if (adController != null) {
                adController.release();
            }
            adController = new AdController(builder);
        }
    }

    @Override
    public final void toggleShowResult() {
        // When RemoteConfigMgr.isFeatureThreeUnlocked() is true, the upgrade dialog is shown and
        // neither the ad message nor the base toggle runs.
        if (RemoteConfigMgr.isFeatureThreeUnlocked()) {
            AppUtils.showUpgradeDialog(ScreenCaptureSettingVariantActivity.this);
        } else if (isAdReadyToShow()) {
            waitingForAdResult = true;
            AppUtils.showAdClickMessage(ScreenCaptureSettingVariantActivity.this, "result ad");
        } else {
            super.toggleShowResult();
        }
    }

    @Override
    public final void showFolderPicker() {
        if (isAdReadyToShow()) {
            waitingForAdResult = true;
            AppUtils.showAdClickMessage(ScreenCaptureSettingVariantActivity.this, "screenshot list");
        } else {
            super.showFolderPicker();
        }
    }

    @Override
    public final void showFileFormatChooser() {
        if (isAdReadyToShow()) {
            waitingForAdResult = true;
            AppUtils.showAdClickMessage(ScreenCaptureSettingVariantActivity.this, "file format");
        } else {
            super.showFileFormatChooser();
        }
    }

    @Override
    public final void toggleBypassWarning() {
        if (isAdReadyToShow()) {
            waitingForAdResult = true;
            AppUtils.showAdClickMessage(ScreenCaptureSettingVariantActivity.this, "bypass warning message");
        } else {
            super.toggleBypassWarning();
        }
    }

    @Override
    public final void toggleCountdownCenter() {
        if (isAdReadyToShow()) {
            waitingForAdResult = true;
            AppUtils.showAdClickMessage(ScreenCaptureSettingVariantActivity.this, "countdown in center screen");
        } else {
            super.toggleCountdownCenter();
        }
    }

    @Override
    public final void showCountdownDialog() {
        if (isAdReadyToShow()) {
            waitingForAdResult = true;
            AppUtils.showAdClickMessage(ScreenCaptureSettingVariantActivity.this, "countdown");
        } else {
            super.showCountdownDialog();
        }
    }

    /**
     * Collapses the placeholder to GONE and refreshes the adapter so the list redraws without the
     * row, then releases the controller; adSpaceHidden is set even when no placeholder was found.
     */
    public final void hideAdSpace() {
        ViewGroup adPlaceholderFromList = listView != null ? listView.findViewWithTag("AD_SPACE") : null;
        if (adPlaceholderFromList != null) {
            adPlaceholderFromList.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (adController != null) {
            adController.release();
            adController = null;
        }
        adSpaceHidden = true;
    }

    /**
     * All four conditions must hold; for example, a loaded ad whose slot isSoftAdSourceAllowed
     * rejects returns false, and the base action runs.
     */
    public final boolean isAdReadyToShow() {
        if (adController == null || !adController.isFirstCheckBlocking()) {
            return false;
        }
        if (!adLoaded) {
            return false;
        }
        if (!RemoteConfigMgr.isSoftAdSourceAllowed(adSlot)) {
            return false;
        }
        return AppUtils.shouldShowAdsAfterSettings();
    }

    //Set AdListener for AdController
    public final AdController.AdControllerListener adListener = new AdController.AdControllerListener() {
        @Override
        public void onAdLoaded(int adSource, int slot, int adIndex, long adLoadTime) {
            // The slot is stored even after the controller was released, but adLoaded becomes true
            // only while one exists.
            adSlot = slot;

            AdMetrics.recordMetric(adSource, adIndex);
            if (adController != null) {
                adLoaded = true;
            }
        }

        @Override
        public void onAdOpened() {
            // A positive c_2.i() takes the reward path: the ad space goes away at once and
            // onResume later shows the notify toast.
            if (c_2.i() > 0) {
                pendingRewardFlow = true;
                if (adController != null) {
                    adController.release();
                    adController = null;
                    hideAdSpace();
                }
            } else if (waitingForAdResult) {
                pendingUnlockFlow = true;
            }
        }

        @Override
        public void onLoadFailed() {
            DebugLog.log("ScreenCaptureSettingVariantActivity", "mAdControllerBannerListener onFail");
            // A failed load collapses the placeholder and latches adSpaceHidden, so this instance
            // never retries the ad.
            hideAdSpace();
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdRequested() {

        }

        @Override
        public void onAdEvent(int what) {

        }

        @Override
        public void onHideAds() {
            // A hide request uses the same teardown as a failed load.
            hideAdSpace();
        }
    };
}
