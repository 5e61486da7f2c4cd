/*
 * Shows an ad panel on the cleaning screen. onCreate hides the panel and the remove-ads button and
 * creates no controller when features are disabled, showAd is false, or the screen is landscape.
 * Otherwise it builds an AdController from the "v2_ad_clean_master_config" JSON, falling back to
 * RemoteConfigMgr.getDefaultAdConfig(). CleanMasterAdListener either keeps a loaded ad, recording
 * a metric and perhaps showing the remove-ads button, or calls hideAds on failure, on a hide
 * request, or when there is too little height. The controller is paused, resumed and released with
 * the lifecycle, and also released after an ad is opened with a positive redirect value.
 */
package com.welsaro.screenlock;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.DebugLog;

import com.google.gson.JsonSyntaxException;
import com.welsaro.base.ad.AdListConfigDO;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.util.UtilsKeep;

import app.accessibility.ScreenUtils;
import ads.controller.AdController;
import config.ConfigMgr;
import json.core.GsonParser;
import metrics.AdMetrics;
import app.ui.CleanMasterActivity;
import app.ui.SubscribeClickListener3;
import app.util.AppUtils;

public class CleanMasterVariantActivity extends CleanMasterActivity {

    /**
     * Null on the no-ad path, after onDestroy, or after onAdOpened released it; every use here
     * checks for null.
     */
    public AdController adController;

    public final CleanMasterAdListener adCallback = new CleanMasterAdListener();
    /**
     * Set in onAdOpened and consumed once in onResume, which clears it before showing the toast.
     */
    public boolean reopenOnResume = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GONE takes the panel and button out of the layout; returning before any controller
        // exists makes the lifecycle overrides skip all ad work.
        if (!UtilsKeep.isAllFunctionEnabled() || !showAd || this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            final ViewGroup admod = this.findViewById(R.id.admod);
            if (admod != null) {
                admod.setVisibility(View.GONE);
            }
            this.findViewById(R.id.remove_ads_btn).setVisibility(View.GONE);
            return;
        }
        final ViewGroup admod = this.findViewById(R.id.admod);
        if (admod != null) {
            admod.setVisibility(View.VISIBLE);
        }

        final Point point = ScreenUtils.getScreenSize(this, false);
        final String configJson = ConfigMgr.getInstance().getConfigString("v2_ad_clean_master_config", "");
        AdListConfigDO adListConfig;
        // A successful parse breaks out of the labelled block and skips the fallback; an empty
        // string or a JsonSyntaxException falls through to the default config.
        parseConfig:
        {
            if (!TextUtils.isEmpty(configJson)) {
                try {
                    adListConfig = new GsonParser().fromJson(configJson, AdListConfigDO.class);
                    break parseConfig;
                } catch (JsonSyntaxException e) {
                    DebugLog.log("RemoteConfigMgr", "getCleanMasterAdConfig JsonSyntaxException " + e.getMessage());
                }
            }
            // fall back to the default config when the remote one is missing or invalid
            adListConfig = RemoteConfigMgr.getDefaultAdConfig();
        }
        AdController.Builder builder = new AdController.Builder(this, adListConfig);
        builder.adContainer = (ViewGroup) findViewById(R.id.admod);
        builder.listener = adCallback;
        // Caps the ad width at the x value of the screen size from ScreenUtils.
        builder.maxWidth = point.x;
        this.adController = new AdController(builder);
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
        if (reopenOnResume) {
            reopenOnResume = false;
            AppUtils.showAdClickNotifyToast(this);
        }
    }

    class CleanMasterAdListener implements AdController.AdControllerListener {
        @Override
        public final void onAdLoaded(int sourceId, int pageId, int adId, long cpm) {
            final Configuration config = CleanMasterVariantActivity.this.getResources().getConfiguration();
            // In landscape the ad is dropped when the root height is below dpToPx(240) plus
            // dpToPx(252) plus the button minimum height; for example, at 3 px per dp with a 144
            // px minimum, the threshold is 720 + 756 + 144 = 1620 px.
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                final View rootView = CleanMasterVariantActivity.this.findViewById(R.id.root_view);
                final float rootH = rootView.getHeight();
                final float meterH = AppUtils.dpToPx(252.0F) + getResources().getDimensionPixelSize(R.dimen.button_remove_ads_min_height);
                if (rootH < AppUtils.dpToPx(240.0F) + meterH) {
                    CleanMasterVariantActivity.hideAds(CleanMasterVariantActivity.this);
                    return;
                }
            }
            // The metric is recorded only for ads that stay visible after the height check.
            AdMetrics.recordMetric(sourceId, adId);
            // The remove-ads button is shown and wired only when
            // RemoteConfigMgr.isFeatureFourUnlocked() returns true.
            if (RemoteConfigMgr.isFeatureFourUnlocked()) {
                CleanMasterVariantActivity.this.findViewById(R.id.remove_ads_btn).setVisibility(View.VISIBLE);
                CleanMasterVariantActivity.this.findViewById(R.id.remove_ads_btn).setOnClickListener(new SubscribeClickListener3(0));
            }
        }

        @Override
        public final void onHideAds() {
            CleanMasterVariantActivity.hideAds(CleanMasterVariantActivity.this);
        }

        @Override
        public final void onAdOpened() {
            final long redirect = android.support.v4.media.c_2.i();
            // A positive value flags a toast for the next onResume, clears finishOnStop and
            // releases the controller; zero or below leaves the ad running.
            if (redirect > 0) {
                CleanMasterVariantActivity.this.reopenOnResume = true;
                CleanMasterVariantActivity.this.finishOnStop = false;
                if (adController != null) {
                    adController.release();
                    adController = null;
                }
            }
        }

        @Override
        public final void onLoadFailed() {
            CleanMasterVariantActivity.hideAds(CleanMasterVariantActivity.this);
        }

        @Override
        public final void onAdClosed() {
        }

        @Override
        public final void onAdRequested() {
        }

        @Override
        public final void onAdEvent(int status) {
        }
    }

    /**
     * INVISIBLE hides the panel and button but keeps their layout space; unlike the boom menu
     * version, nothing else on the screen is changed.
     */
    public static void hideAds(CleanMasterVariantActivity activity) {
        final View contentView = activity.findViewById(R.id.admod);
        if (contentView != null) {
            contentView.setVisibility(View.INVISIBLE);
        }
        activity.findViewById(R.id.remove_ads_btn).setVisibility(View.INVISIBLE);
    }
}
