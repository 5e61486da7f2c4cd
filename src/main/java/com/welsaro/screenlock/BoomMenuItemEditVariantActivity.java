/*
 * Adds a banner in ad_space to the quick menu item editor and lets saveAndFinish switch to an
 * ad-click message. onCreate reads the "v1_quick_menu_item_editor" config, using RemoteConfigMgr's
 * default on empty or bad JSON, and builds the AdController when all functions are enabled. A
 * failed load or a hide request releases the controller as well as hiding the view. A save that
 * shows the ad message is not run later by this class. onResume shows at most one queued toast.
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
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.util.UtilsKeep;

import ads.controller.AdController;
import config.ConfigMgr;
import app.accessibility.ScreenUtils;
import json.core.GsonParser;
import metrics.AdMetrics;
import app.ui.BoomMenuItemEditActivity;
import app.util.AppUtils;

public class BoomMenuItemEditVariantActivity extends BoomMenuItemEditActivity {
    public static final int DEFAULT_CODE = 0;
    public boolean pendingAdOnResume = false;
    public boolean pendingDialogOnResume = false;
    public boolean adLoaded = false;
    public boolean adRequested = false;
    public AdController adController;
    public int adPosition = 0;
    public final AdController.AdControllerListener adListener = new AdController.AdControllerListener() {
        @Override
        public void onAdOpened() {
            // A positive c_2.i() removes the banner and queues the ad-click toast. Otherwise, a
            // save that showed the ad message queues the free-access toast.
            if (c_2.i() > 0) {
                pendingAdOnResume = true;
                if (adController != null) {
                    adController.release();
                    adController = null;
                    ViewGroup adSpaceView = findViewById(R.id.ad_space);
                    if (adSpaceView != null ) {
                        adSpaceView.setVisibility(View.GONE);
                    }
                }
            } else if (adRequested) {
                pendingDialogOnResume = true;
            }

        }

        @Override
        public void onAdLoaded(int adType, int adSource, int softSource, long showTime) {
            adPosition = adSource;
            AdMetrics.recordMetric(adType, softSource);
            // Only a load seen while the controller is alive counts toward saveAndFinish's
            // readiness check.
            if (adController != null) {
                adLoaded = true;
            }

        }

        @Override
        public void onHideAds() {
            // Releasing here sets adController to null, so later saveAndFinish calls go straight
            // to the base save.
            if (adController != null) {
                adController.release();
                adController = null;
            }

            ViewGroup adSpaceView = findViewById(R.id.ad_space);
            if (adSpaceView != null ) {
                adSpaceView.setVisibility(View.GONE);
            }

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
            DebugLog.log("BoomMenuItemEditVariantActivity", "mAdControllerBannerListener onFail");
            // As in onHideAds, a failed load removes the controller, which also turns off the save
            // gating.
            if (adController != null) {
                adController.release();
                adController = null;
            }

            ViewGroup adSpaceView = findViewById(R.id.ad_space);
            if (adSpaceView != null ) {
                adSpaceView.setVisibility(View.GONE);
            }

        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UtilsKeep.isAllFunctionEnabled()) {
            return;
        }

        Point screenSize = ScreenUtils.getScreenSize(this, false);
        // An empty or unparsable config falls back to RemoteConfigMgr.getDefaultAdConfig().
        String configJson = ConfigMgr.getInstance().getConfigString("v1_quick_menu_item_editor", new AdListConfigDO().toString());
        AdListConfigDO config;
        if (TextUtils.isEmpty(configJson)) {
            config = RemoteConfigMgr.getDefaultAdConfig();
        } else {
            try {
                config = (new GsonParser()).fromJson(configJson, AdListConfigDO.class);
            } catch (JsonSyntaxException e) {
                DebugLog.log("RemoteConfigMgr", "getBoomMenuItemEditorAdBannerConfig JsonSyntaxException " + e.getMessage());
                config = RemoteConfigMgr.getDefaultAdConfig();
            }
        }

        AdController.Builder builder = new AdController.Builder(this, config);
        builder.adContainer =  (ViewGroup)this.findViewById(R.id.ad_space);
        builder.listener = this.adListener;
        builder.maxWidth = screenSize.x;
        this.adController = new AdController(builder);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.adController != null) {
            this.adController.release();
            this.adController = null;
        }

    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.adController != null) {
            this.adController.pause();
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.adController != null) {
            this.adController.resume();
        }

        // Drops the banner on resume when a notify time is set but functions are not all enabled.
        // This also turns off the save gating.
        if (RemoteConfigMgr.getAdClickNotifyTime() > 0 && !UtilsKeep.isAllFunctionEnabled() && this.adController != null) {
            this.adController.release();
            this.adController = null;
            ViewGroup adSpaceView = findViewById(R.id.ad_space);
            if (adSpaceView != null ) {
                adSpaceView.setVisibility(View.GONE);
            }

        }

        // Only one toast shows per resume. A pending free-access toast waits for a later resume
        // when the ad-click one is also pending.
        if (this.pendingAdOnResume) {
            this.pendingAdOnResume = false;
            AppUtils.showAdClickNotifyToast(this);
        } else if (this.pendingDialogOnResume) {
            this.pendingDialogOnResume = false;
            AppUtils.showAccessFreeTodayToast(this);
        }
    }

    @Override
    public final void saveAndFinish() {
        boolean shouldWait = false;

        // All four conditions must hold before shouldShowAdsAfterSettings is called. If any fails,
        // shouldWait stays false and the base save runs at once.
        if (this.adController != null && this.adController.isFirstCheckBlocking() && adLoaded && RemoteConfigMgr.isSoftAdSourceAllowed(this.adPosition)) {
            shouldWait = AppUtils.shouldShowAdsAfterSettings();
        }

        if (shouldWait) {
            adRequested = true;
            AppUtils.showAdClickMessage(this, "finish setting ad");
        }

        // When shouldWait is true, this call returns without saving, and nothing else in this
        // class retries the save.
        if (!shouldWait) {
            super.saveAndFinish();
        }
    }
}
