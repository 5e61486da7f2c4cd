/*
 * Shows a capture result screen with a bottom banner ad, holding back the result content until the
 * ad loads, fails or is hidden. When isAllFunctionEnabled is true and the device is not in
 * landscape, onCreate builds an AdController from a JSON config and sets adLoading. showContent
 * sets readyToShow and, while adLoading holds, posts a DelayedShowRunnable after a configured
 * timeout instead of showing right away. onAdLoaded and hideAds check both flags, so the content
 * appears when the ad settles after showContent was already called. The lifecycle methods pass
 * resume, pause and release on to the controller, and a null controller means no ad is active.
 */
package com.welsaro.screenlock;

import android.content.res.Configuration;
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
import app.util.AppUtils;
import config.ConfigMgr;
import json.core.GsonParser;
import metrics.AdMetrics;
import support.DelayedShowRunnable;
import app.ui.MediaBrowserResultActivity;
import app.ui.ToggleClickListener;
import app.accessibility.ScreenUtils;

public class MediaBrowserVariantActivity extends MediaBrowserResultActivity {

    public static final int defaultValue = 0;

    /**
     * Null when no ad was set up, or after any release path has dropped it.
     */
    public AdController adController;

    /**
     * Set when an ad is opened and consumed on the next onResume to show one toast; rewardPending
     * wins if both are set.
     */
    public boolean rewardPending = false;
    public boolean secondaryPending = false;

    /**
     * readyToShow records that showContent was called. adLoading is true only from onCreate's ad
     * setup until the ad loads or hideAds runs.
     */
    public boolean readyToShow = false;
    public boolean adLoading = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // banner ads are only shown in portrait
        if (UtilsKeep.isAllFunctionEnabled()
                && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            Point screenSize = ScreenUtils.getScreenSize(this, false);
            // The fallback default is the serialized empty AdListConfigDO. An empty string or
            // malformed JSON switches to RemoteConfigMgr's default config.
            String adsJSonString = ConfigMgr.getInstance().getConfigString("v1_ad_screen_capture_result", new AdListConfigDO().toString());
            AdListConfigDO configDO = null;
            if (TextUtils.isEmpty(adsJSonString)) {
                configDO = RemoteConfigMgr.getDefaultAdConfig();
            } else {
                try {
                    configDO = new GsonParser().fromJson(adsJSonString, AdListConfigDO.class);
                } catch (JsonSyntaxException e) {
                    DebugLog.log("RemoteConfigMgr", "getScreenCaptureResultAdBannerConfig JsonSyntaxException " + e.getMessage());
                    configDO = RemoteConfigMgr.getDefaultAdConfig();
                }
            }

            AdController.Builder builder = new AdController.Builder(MediaBrowserVariantActivity.this, configDO);
            ViewGroup adContainer = ((ViewGroup) findViewById(R.id.ad_space_bottom));
            builder.adContainer = adContainer;
            builder.listener = mAdControllerListener;
            // The banner width is capped at the screen width measured above.
            builder.maxWidth = screenSize.x;

            adController = new AdController(builder);

            // Setting adLoading makes a later showContent wait instead of showing at once.
            adLoading = true;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (adController != null) {
            adController.resume();
        }

        // With a positive ad-click notify time and full functions disabled, any live controller is
        // torn down on resume and the ad area is hidden.
        if (RemoteConfigMgr.getAdClickNotifyTime() > 0 && !UtilsKeep.isAllFunctionEnabled()) {
            if (adController != null) {
                adController.release();
                adController = null;

                hideAds();
            }
        }

        if (rewardPending) {
            rewardPending = false;
            AppUtils.showAdClickNotifyToast(MediaBrowserVariantActivity.this);
        } else if (secondaryPending) {
            secondaryPending = false;
            AppUtils.showAccessFreeTodayToast(MediaBrowserVariantActivity.this);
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
    public final void onStop() {
        super.onStop();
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
    public final void showContent() {
        readyToShow = true;

        if (adLoading) {
            // The delay comes from "v1_capture_result_ads_timeout_2", defaulting to 2000 ms.
            new Handler().postDelayed(new DelayedShowRunnable(11, this), ConfigMgr.getInstance().getConfigLong("v1_capture_result_ads_timeout_2", 2000L));
        } else {
            super.showContent();
        }
    }

    /**
     * Shows the media the way the base screen does, without waiting for the ad.
     */
    public final void showMediaContent() {
        super.showContent();
    }

    public final void hideAds() {
        // hideAds collapses both ad views, releases the controller, clears adLoading, and shows
        // the content if showContent already asked for it.
        final View adContainer = ((ViewGroup) findViewById(R.id.ad_space_bottom));
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }

        findViewById(R.id.ad_group).setVisibility(View.GONE);

        if (adController != null) {
            adController.release();
            adController = null;
        }

        adLoading = false;

        if (readyToShow) {
            showMediaContent();
        }
    }

    public final AdController.AdControllerListener mAdControllerListener = new AdController.AdControllerListener() {
        @Override
        public void onAdOpened() {
            // A positive value from c_2.i() queues the toast for the next resume and removes the
            // ad.
            long clickValue = c_2.i();
            if (clickValue > 0) {
                rewardPending = true;

                if (adController != null) {
                    adController.release();
                    adController = null;

                    hideAds();
                }
            }
        }

        @Override
        public void onAdLoaded(int count, int sourceIndex, int price, long revenue) {
            // Metrics are recorded before the null check, so a load that arrives after release is
            // still counted.
            AdMetrics.recordMetric(count, price);

            // A load that arrives after the controller was released changes no views.
            if (adController == null) {
                return;
            }

            if (RemoteConfigMgr.isRewardedAdsActivityEnabled()) {
                findViewById(R.id.remove_ads_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.remove_ads_btn).setOnClickListener(new ToggleClickListener());
            }

            findViewById(R.id.ad_group).setVisibility(View.VISIBLE);

            // Content is shown here only if showContent is already waiting. Otherwise a later
            // showContent sees adLoading false and shows immediately.
            if (adLoading && readyToShow) {
                showMediaContent();
            }
            adLoading = false;
        }

        @Override
        public void onAdRequested() {

        }

        @Override
        public void onLoadFailed() {
            DebugLog.log("MediaBrowserVariantActivity", "mAdControllerBannerListener onFail");
            // A failed load hides the ad area and, through hideAds, releases the content if it was
            // waiting.
            hideAds();
        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onHideAds() {
            hideAds();
        }

        @Override
        public void onAdEvent(int errorCode) {

        }
    };
}
