/*
 * Adds a banner ad to the settings list row tagged "AD_SPACE". While that ad is loaded and
 * allowed, many settings actions show an ad-click message instead of running the parent's
 * behaviour. onDirectoryPicked with "AD_SPACE" builds the AdController, and the listener records
 * whether it loaded and its placement. isAdReadyToShow reads that state to decide each gated
 * action. When the ad opens, pending flags are set, and onResume turns them into a single toast.
 * refreshAdSpace hides the row, releases the controller and sets adHidden, which stops a new ad
 * from being built for this activity instance.
 */
package com.welsaro.screenlock.screenrecorder;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.media.c_2;
import android.view.View;
import android.view.ViewGroup;

import ads.controller.AdController;

import androidx.activity.DebugLog;

import app.accessibility.ScreenUtils;
import app.util.AppUtils;

import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.util.UtilsKeep;

import metrics.AdMetrics;

public class ScreenRecorderSettingVariantActivity extends ScreenRecorderSettingActivity {
    public AdController adController;
    public int adPlacement = 0;
    /**
     * Set when the ad opens and c_2.i() returns a positive value. onResume consumes it.
     */
    public boolean rewardPending = false;
    /**
     * Set when the ad opens after a gated action was tapped. onResume consumes it only if
     * rewardPending is not also set.
     */
    public boolean rewardDialogPending = false;
    public boolean adRequested = false;
    public boolean adLoaded = false;
    public boolean adHidden = false;

    public final AdController.AdControllerListener adListener = new AdController.AdControllerListener() {
        @Override
        public void onAdOpened() {
            // A positive value releases the ad and hides its row. Otherwise, the flag for the
            // access toast is set, and only if a gated action was tapped first.
            long configValue = c_2.i();
            if (configValue > 0) {
                rewardPending = true;
                if (adController != null) {
                    adController.release();
                    adController = null;
                    refreshAdSpace();
                }
            } else if (adRequested) {
                rewardDialogPending = true;
            }
        }

        @Override
        public void onAdRequested() {

        }

        @Override
        public void onLoadFailed() {
            DebugLog.log("ScreenRecorderSettingVariantActivity", "mAdControllerBannerListener onFail");
            refreshAdSpace();
        }

        @Override
        public void onAdLoaded(int adType, int placement, int impressionType, long timestamp) {
            // The stored placement is what isAdReadyToShow checks against
            // RemoteConfigMgr.isSoftAdSourceAllowed.
            adPlacement = placement;
            AdMetrics.recordMetric(adType, impressionType);
            if (adController != null) {
                // Marked as loaded only while a controller still exists. A load callback that
                // arrives after refreshAdSpace has released it does not make the gate active.
                adLoaded = true;
            }
        }

        @Override
        public void onHideAds() {
            refreshAdSpace();
        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdEvent(int i) {

        }
    };

    /**
     * Each gated action below follows this pattern. When the ad is ready, it records that a gated
     * action was requested and shows the ad-click message. Otherwise it runs the parent's version.
     */
    @Override
    public final void showAudioSourceDialog() {
        if (isAdReadyToShow()) {
            adRequested = true;
            AppUtils.showAdClickMessage(this, "audio source");
        } else {
            super.showAudioSourceDialog();
        }
    }

    @Override
    public final void toggleCountdownInCenter() {
        if (isAdReadyToShow()) {
            adRequested = true;
            AppUtils.showAdClickMessage(this, "countdown in center screen");
        } else {
            super.toggleCountdownInCenter();
        }
    }

    @Override
    public final void showCountdownDialog() {
        if (isAdReadyToShow()) {
            adRequested = true;
            AppUtils.showAdClickMessage(this, "countdown dlg");
        } else {
            super.showCountdownDialog();
        }
    }

    @Override
    public final void showFloatingButtonDialog() {
        if (isAdReadyToShow()) {
            adRequested = true;
            AppUtils.showAdClickMessage(this, "fb btn visibility");
        } else {
            super.showFloatingButtonDialog();
        }
    }

    @Override
    public final void openDirectoryPicker() {
        if (isAdReadyToShow()) {
            adRequested = true;
            AppUtils.showAdClickMessage(this, "recorded video list");
        } else {
            super.openDirectoryPicker();
        }
    }

    @Override
    public final void showResolutionDialog() {
        if (isAdReadyToShow()) {
            adRequested = true;
            AppUtils.showAdClickMessage(this, "resolution");
        } else {
            super.showResolutionDialog();
        }
    }

    @Override
    public final void showFolderPathDialog() {
        if (isAdReadyToShow()) {
            adRequested = true;
            AppUtils.showAdClickMessage(this, "save folder path");
        } else {
            super.showFolderPathDialog();
        }
    }

    @Override
    public final void toggleScreenOffStop() {
        if (isAdReadyToShow()) {
            adRequested = true;
            AppUtils.showAdClickMessage(this, "screen off stop");
        } else {
            super.toggleScreenOffStop();
        }
    }

    @Override
    public final void toggleShakeStop() {
        if (isAdReadyToShow()) {
            adRequested = true;
            AppUtils.showAdClickMessage(this, "shake stop");
        } else {
            super.toggleShakeStop();
        }
    }

    @Override
    public final void toggleShowResult() {
        // When this remote flag is true, the upgrade dialog takes the place of both the ad gate
        // and the parent toggle.
        if (RemoteConfigMgr.isFeatureFourUnlocked()) {
            AppUtils.showUpgradeDialog(this);
        } else if (isAdReadyToShow()) {
            adRequested = true;
            AppUtils.showAdClickMessage(this, "result ad");
        } else {
            super.toggleShowResult();
        }
    }

    /**
     * Hides the ad row, refreshes the adapter so the list re-lays out, and drops the controller.
     * Setting adHidden blocks onDirectoryPicked from building another ad later.
     */
    public final void refreshAdSpace() {
        ViewGroup adSpace = listView == null ? null : listView.findViewWithTag("AD_SPACE");
        if (adSpace != null) {
            adSpace.setVisibility(View.GONE);
        }
        if (adSpace != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (adController != null) {
            adController.release();
            adController = null;
        }
        adHidden = true;
    }

    /**
     * Every condition must hold: a controller that passes its first check, an ad that has loaded,
     * a placement allowed by remote config, and the app-level setting that allows ads.
     */
    public final boolean isAdReadyToShow() {
        if (adController == null || !adController.isFirstCheckBlocking()) {
            return false;
        }
        if (!adLoaded) {
            return false;
        }
        if (!RemoteConfigMgr.isSoftAdSourceAllowed(adPlacement)) {
            return false;
        }
        return AppUtils.shouldShowAdsAfterSettings();
    }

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

        // When that remote value is positive and not all functions are enabled, the ad is removed
        // on every resume.
        if (RemoteConfigMgr.getAdClickNotifyTime() > 0L && !UtilsKeep.isAllFunctionEnabled() && adController != null) {
            adController.release();
            adController = null;
            refreshAdSpace();
        }

        // At most one toast per resume. rewardPending takes priority, and each flag is cleared
        // once it has been shown.
        if (rewardPending) {
            rewardPending = false;
            AppUtils.showAdClickNotifyToast(this);
        } else if (rewardDialogPending) {
            rewardDialogPending = false;
            AppUtils.showAccessFreeTodayToast(this);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDirectoryPicked(String directory) {
        // Only the "AD_SPACE" value, matched case-insensitively, is handled here. Any other
        // directory string is ignored.
        if (!"AD_SPACE".equalsIgnoreCase(directory)) {
            return;
        }
        ViewGroup adSpace = listView == null ? null : listView.findViewWithTag("AD_SPACE");
        if (adSpace == null) {
            return;
        }
        // The ad is built only when all functions are enabled and the row has not been hidden
        // before. Its width limit is the screen width.
        if (UtilsKeep.isAllFunctionEnabled() && !adHidden) {
            Point point = ScreenUtils.getScreenSize(this, false);
            AdController.Builder builder = new AdController.Builder(this, RemoteConfigMgr.getScreenCaptureAdConfig());
            builder.adContainer = listView == null ? null : listView.findViewWithTag("AD_SPACE");
            builder.listener = adListener;
            builder.maxWidth = point.x;
            builder.largeBannerFixed = false;
            // Releases any existing controller before replacing it, so repeated calls never leave
            // two live controllers.
            if (adController != null) {
                adController.release();
            }
            adController = new AdController(builder);
        }
    }
}
