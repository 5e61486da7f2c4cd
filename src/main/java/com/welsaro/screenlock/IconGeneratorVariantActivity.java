/*
 * Adds one remote-configured banner to the icon generator screen and can replace a save with a
 * prompt to open the ad. onCreate builds the controller into ad_space when all functions are
 * enabled. The banner listener records the ad pattern and whether an ad loaded while the
 * controller was held, and it releases the banner on a hide request, on failure, or on open when
 * the notify value is positive. saveIcon reads that state to choose between the prompt and the
 * base save, and onResume turns the flags set on ad open into a toast; no save is run after the
 * user returns.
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

import app.ui.IconGeneratorActivity;

import app.util.AppUtils;

public class IconGeneratorVariantActivity extends IconGeneratorActivity {
    public static final int REQUEST_NONE = 0;
    /**
     * Null until onCreate builds it and again after any release; each listener and lifecycle path
     * null-checks it.
     */
    public AdController adController;
    /**
     * Pattern from the last onAdLoaded, checked by isSoftAdSourceAllowed in saveIcon.
     */
    public int adRewardType = 0;
    /**
     * Set on ad open when the notify value is positive; onResume clears it and shows the notify
     * toast, ahead of the other flag.
     */
    public boolean adFinishPending = false;
    /**
     * Set on ad open when saveIcon had asked for a click; onResume clears it and shows the
     * free-access toast.
     */
    public boolean adFinishPendingOnResume = false;
    // Set when the user has been asked to tap an ad before leaving
    public boolean finishRequested = false;
    /**
     * True once an ad loaded while the controller was held; it is never reset, so saveIcon also
     * requires a non-null controller.
     */
    public boolean adImpressed = false;

    /**
     * The config is read from key v2_ad_icon_generator; an empty string or JSON that Gson rejects
     * falls back to the default ad config, and the banner is given the screen width as its
     * maximum.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UtilsKeep.isAllFunctionEnabled()) {
            Point screenSize = ScreenUtils.getScreenSize(this, false);
            AdListConfigDO adConfig;
            String adConfigJson = ConfigMgr.getInstance()
                .getConfigString("v2_ad_icon_generator", new AdListConfigDO().toString());
            if (!TextUtils.isEmpty(adConfigJson)) {
                try {
                    adConfig = new GsonParser().fromJson(adConfigJson, AdListConfigDO.class);
                } catch (JsonSyntaxException e) {
                    DebugLog
                        .log("RemoteConfigMgr", "getIconGeneratorAdBannerConfig JsonSyntaxException " + e.getMessage());
                    adConfig = RemoteConfigMgr.getDefaultAdConfig();
                }
            } else {
                adConfig = RemoteConfigMgr.getDefaultAdConfig();
            }
            AdController.Builder builder = new AdController.Builder(this, adConfig);
            builder.adContainer = findViewById(R.id.ad_space);
            builder.listener = bannerListener;
            builder.maxWidth = screenSize.x;
            adController = new AdController(builder);
        }
    }

    public final AdController.AdControllerListener bannerListener = new AdController.AdControllerListener() {
        @Override
        public void onAdRequested() {
        }

        @Override
        public void onHideAds() {
            if (adController != null) {
                adController.release();
                adController = null;
            }
            ViewGroup adContainer = findViewById(R.id.ad_space);
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAdOpened() {
            long clickNotifyTime = c_2.i();
            // With a positive value the banner is released at once and the notify toast waits for
            // onResume; the container is hidden only if a controller was still held.
            if (clickNotifyTime > 0L) {
                adFinishPending = true;
                if (adController != null) {
                    adController.release();
                    adController = null;
                    ViewGroup adContainer = findViewById(R.id.ad_space);
                    if (adContainer != null) {
                        adContainer.setVisibility(View.GONE);
                    }
                }
            } else if (finishRequested) {
                adFinishPendingOnResume = true;
            }
        }

        @Override
        public void onLoadFailed() {
            DebugLog.log("IconGeneratorVariantActivity", "mAdControllerBannerListener onFail");
            if (adController != null) {
                adController.release();
                adController = null;
            }
            ViewGroup adContainer = findViewById(R.id.ad_space);
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAdLoaded(int adProvider, int adPattern, int adFormat, long impressionNum) {
            adRewardType = adPattern;
            AdMetrics.recordMetric(adProvider, adFormat);
            if (adController != null) {
                adImpressed = true;
            }
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdEvent(int i) {
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        if (adController != null) {
            adController.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adController != null) {
            adController.release();
            adController = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adController != null) {
            adController.resume();
        }
        // When a click-notify time is configured but all functions are no longer enabled, the
        // banner is torn down on return, just after the resume call above.
        if (RemoteConfigMgr.getAdClickNotifyTime() > 0L
            && !UtilsKeep.isAllFunctionEnabled()) {
            if (adController != null) {
                adController.release();
                adController = null;
                ViewGroup adContainer = findViewById(R.id.ad_space);
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            }
        }
        // Only one toast shows per resume; if both flags are set, the free-access flag stays set
        // until a later resume.
        if (adFinishPending) {
            adFinishPending = false;
            AppUtils.showAdClickNotifyToast(this);
        } else if (adFinishPendingOnResume) {
            adFinishPendingOnResume = false;
            AppUtils.showAccessFreeTodayToast(this);
        }
    }

    /**
     * Prompts for an ad click instead of saving only when all conditions hold: the banner is held
     * and reports isFirstCheckBlocking, an ad has loaded, its pattern passes
     * isSoftAdSourceAllowed, and AppUtils.shouldShowAdsAfterSettings agrees. Setting
     * finishRequested makes a later ad open arm the free-access toast.
     */
    @Override
    public void saveIcon() {
        if (adController != null && adController.isFirstCheckBlocking() && adImpressed && RemoteConfigMgr
            .isSoftAdSourceAllowed(adRewardType) && AppUtils.shouldShowAdsAfterSettings()) {
            finishRequested = true;
            AppUtils.showAdClickMessage(this, "finish setting ad");
        } else {
            super.saveIcon();
        }
    }
}
