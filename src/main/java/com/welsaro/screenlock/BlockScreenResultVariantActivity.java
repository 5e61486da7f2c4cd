/*
 * Shows a bottom banner ad on the block-screen result view, but only in portrait and only when
 * UtilsKeep reports all functions enabled. onCreate parses the config under "v2_ad_block_screen",
 * falling back to RemoteConfigMgr's default, and gives it, the ad_space_bottom container and
 * adListener to a new AdController. The listener switches three views: the ad_group wrapper, the
 * ad_space_bottom container and a remove-ads button. They are shown when an ad loads and hidden
 * when a load fails or ads should be hidden. If an ad opens while c_2.i() is positive, the
 * controller is released, and the next onResume shows the ad-click toast.
 */
package com.welsaro.screenlock;

import android.content.res.Configuration;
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
import app.ui.BlockScreenResultActivity;
import app.ui.RemoteConfigClickListener;
import app.util.AppUtils;

public class BlockScreenResultVariantActivity extends BlockScreenResultActivity {
    public static final int DEFAULT_CODE = 0;
    public boolean pendingResume = false;
    public AdController adController;
    public View adGroupView;
    public View removeAdsButton;
    /**
     * The load, hide and failure callbacks use adGroupView and removeAdsButton, which onCreate
     * looks up before it builds the controller that sends these callbacks.
     */
    public final AdController.AdControllerListener adListener = new AdController.AdControllerListener() {
        @Override
        public void onAdOpened() {
            // With a positive c_2.i(), the banner controller is torn down here and pendingResume
            // makes the next onResume show the ad-click toast. Otherwise opening an ad changes
            // nothing.
            if (c_2.i() > 0L) {
                pendingResume = true;
                if (adController != null) {
                    adController.release();
                    adController = null;
                }
            }
        }

        @Override
        public void onHideAds() {
            ViewGroup adGroup = findViewById(R.id.ad_space_bottom);
            if (adGroup != null ) {
                adGroup.setVisibility(View.INVISIBLE);
            }
            // The container becomes INVISIBLE and keeps its space, while GONE on ad_group takes
            // the whole ad block out of the layout.
            removeAdsButton.setVisibility(View.INVISIBLE);
            adGroupView.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded(int adType, int adSource, int softAdSource, long loadTime) {
            // The metric is recorded with the ad type and the soft ad source, not with the
            // adSource argument.
            AdMetrics.recordMetric(adType, softAdSource);
            // The remove-ads button appears only when rewarded ads are enabled in remote config.
            // Its click goes to a RemoteConfigClickListener built with 0.
            if (RemoteConfigMgr.isRewardedAdsActivityEnabled()) {
                removeAdsButton.setVisibility(View.VISIBLE);
                removeAdsButton.setOnClickListener(new RemoteConfigClickListener(0));
            }

            adGroupView.setVisibility(View.VISIBLE);
        }


        @Override
        public void onAdEvent(int errorCode) {
        }

        @Override
        public void onAdRequested() {
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onLoadFailed() {
            ViewGroup adGroup = findViewById(R.id.ad_space_bottom);
            if (adGroup != null ) {
                adGroup.setVisibility(View.INVISIBLE);
            }
            removeAdsButton.setVisibility(View.INVISIBLE);
            adGroupView.setVisibility(View.GONE);
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UtilsKeep.isAllFunctionEnabled()) {
            return;
        }

        // In landscape or any non-portrait orientation, adController stays null, so no banner is
        // requested and the lifecycle hooks skip all ad calls.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        adGroupView = findViewById(R.id.ad_group);
        removeAdsButton = findViewById(R.id.remove_ads_btn);

        // The container is made visible here. The listener sets it INVISIBLE again if loading
        // fails or ads are hidden.
        ViewGroup adGroup = findViewById(R.id.ad_space_bottom);
        if (adGroup != null ) {
            adGroup.setVisibility(View.VISIBLE);
        }


        Point screenSize = ScreenUtils.getScreenSize(this, false);
        String configJson = ConfigMgr.getInstance().getConfigString("v2_ad_block_screen", new AdListConfigDO().toString());

        AdListConfigDO config;
        // An empty or malformed config falls back to RemoteConfigMgr.getDefaultAdConfig(), not to
        // a blank AdListConfigDO as on the barcode screen.
        if (TextUtils.isEmpty(configJson)) {
            config = RemoteConfigMgr.getDefaultAdConfig();
        } else {
            try {
                config = new GsonParser().fromJson(configJson, AdListConfigDO.class);
            } catch (JsonSyntaxException e) {
                DebugLog.log("RemoteConfigMgr", "getBlockScreenResultAdBannerConfig JsonSyntaxException " + e.getMessage());
                config = RemoteConfigMgr.getDefaultAdConfig();
            }
        }

        AdController.Builder builder = new AdController.Builder(this, config);
        builder.adContainer = (ViewGroup)this.findViewById(R.id.ad_space_bottom);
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

        // Only onAdOpened sets this flag. Clearing it first means the toast shows once per ad
        // opening.
        if (this.pendingResume) {
            this.pendingResume = false;
            AppUtils.showAdClickNotifyToast(this);
        }
    }

}
