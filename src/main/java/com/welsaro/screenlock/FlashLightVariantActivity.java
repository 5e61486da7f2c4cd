/*
 * Adds a banner ad to the inherited flashlight screen. onCreate builds an AdController from the
 * remote flashlight config, or the default config if that is missing or bad, and lifts the ad
 * space above a tall navigation bar. Callbacks from the controller reach adListener. A hide
 * request or a failed load only makes the ad views invisible, while an ad opening seen while
 * c_2.i() is positive releases the controller and queues a toast for the next onResume. Pause and
 * resume are passed to the controller, and onDestroy releases it.
 */
package com.welsaro.screenlock;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.media.c_2;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.activity.DebugLog;

import com.google.gson.JsonSyntaxException;
import com.welsaro.base.ad.AdListConfigDO;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.util.UtilsKeep;

import ads.controller.AdController;
import metrics.AdMetrics;
import app.accessibility.ScreenUtils;
import config.ConfigMgr;
import json.core.GsonParser;
import app.ui.FlashlightActivity;
import app.ui.RemoteConfigClickListener;
import app.util.AppUtils;

/**
 * Flashlight variant. Show ad banners
 */
public class FlashLightVariantActivity extends FlashlightActivity {

    public static final int DEFAULT_ID = 0;

    /**
     * Released only in onAdOpened when c_2.i() is positive, and in onDestroy; hiding or a failed
     * load leave it in place.
     */
    public AdController adController;
    public boolean pendingClickNotify = false;
    public final AdController.AdControllerListener adListener = new AdController.AdControllerListener() {
        @Override
        public void onAdOpened() {
            if (c_2.i() > 0L) {
                pendingClickNotify = true;
                // Releases the controller but leaves the ad views as they are, unlike onHideAds,
                // which hides the views and keeps the controller.
                if (adController != null) {
                    adController.release();
                    adController = null;
                }
            }
        }

        @Override
        public void onHideAds() {
            ViewGroup adSpace = findViewById(R.id.ad_space);
            if (adSpace != null) {
                // INVISIBLE keeps the ad space's room in the layout, so the surrounding views keep
                // their positions.
                adSpace.setVisibility(View.INVISIBLE);
            }
            findViewById(R.id.remove_ads_btn).setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onLoadFailed() {
            ViewGroup adSpace = findViewById(R.id.ad_space);
            if (adSpace != null) {
                adSpace.setVisibility(View.INVISIBLE);
            }
            findViewById(R.id.remove_ads_btn).setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAdLoaded(int amountInMicros, int precision, int repeatNum, long countToday) {
            AdMetrics.recordMetric(amountInMicros, repeatNum);
            // The remove-ads button appears only when the remote flag allows it, and the hide and
            // failure callbacks make it invisible again.
            if (RemoteConfigMgr.isRewardedAdsActivityEnabled()) {
                findViewById(R.id.remove_ads_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.remove_ads_btn).setOnClickListener(
                        new RemoteConfigClickListener(
                                1));
            }
        }

        @Override
        public void onAdRequested() {

        }

        @Override
        public void onAdEvent(int errorType) {

        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ads depend only on the all-functions flag here, and the ad space is made visible before
        // the config is read.
        if (UtilsKeep.isAllFunctionEnabled()) {
            ViewGroup adSpace = findViewById(R.id.ad_space);
            if (adSpace != null) {
                adSpace.setVisibility(View.VISIBLE);
            }

            Point point = ScreenUtils.getScreenSize(this, false);
            String adConfigJson = ConfigMgr.getInstance().getConfigString("v1_ad_flashlight", "");
            AdListConfigDO adConfig = null;
            boolean adConfigParsed = false;
            // An empty config string and malformed JSON both end with the default config, because
            // adConfigParsed stays false.
            if (!TextUtils.isEmpty(adConfigJson)) {
                try {
                    adConfig = new GsonParser().fromJson(adConfigJson, AdListConfigDO.class);
                    adConfigParsed = true;
                } catch (JsonSyntaxException e) {
                    DebugLog.log("RemoteConfigMgr", "getFlashlightAdConfig JsonSyntaxException " + e.getMessage());
                }
            }
            if (!adConfigParsed) {
                adConfig = RemoteConfigMgr.getDefaultAdConfig();
            }
            AdController.Builder builder = new AdController.Builder(this, adConfig);
            builder.adContainer = findViewById(R.id.ad_space);
            builder.listener = adListener;
            builder.maxWidth = point.x;
            adController = new AdController(builder);

            // The bar height is compared in pixels against 40 dp. For example, with density 3 a
            // 144 px bar is above 120 px, so the ad space gets a bottom margin of 144 + 3 = 147
            // px.
            float navigationBarHeight = AppUtils.getNavigationBarHeight();
            float density = ScreenUtils.getDensity(this);
            if(navigationBarHeight > 40 * density){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.ad_space).getLayoutParams();
                layoutParams.setMargins(0, 0, 0, (int)(navigationBarHeight + 1 * density));
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the controller and clears the field, so onPause and onResume no longer reach
        // it.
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
        // The flag is cleared before the toast, so it is shown once for each ad opening that set
        // it.
        if(pendingClickNotify){
            pendingClickNotify = false;
            AppUtils.showAdClickNotifyToast(this);
        }
    }
}
