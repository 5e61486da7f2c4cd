/*
 * Extends the boom-menu chooser with an optional banner ad in the ad_space view. onCreate builds
 * an AdController only when UtilsKeep.isAllFunctionEnabled() is true. It reads the ad list config
 * from ConfigMgr as JSON and uses RemoteConfigMgr's default when the JSON is empty or malformed.
 * The listener, hideAdSpace and the lifecycle methods share the adController field and set it to
 * null after release, so later calls skip it. pendingAdClickNotify, set when an ad opens, makes
 * the next onResume show a toast once.
 */
package com.welsaro.screenlock;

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
import app.ui.BoomMenuChooserActivity;
import app.util.AppUtils;

public class ActionChooserVariantActivity extends BoomMenuChooserActivity {
    public static final int DEFAULT_FLAG = 0;
    /**
     * onAdOpened sets this flag, and onResume clears it and shows the toast.
     */
    public boolean pendingAdClickNotify = false;
    public boolean pendingAccessFreeToday = false;
    public boolean adSpaceHidden = false;

    public AdController adController;
    public final AdController.AdControllerListener adControllerListener = new AdController.AdControllerListener() {
        @Override
        public final void onAdOpened() {
            // When the returned value is positive, the controller is released and the ad space
            // hidden. This happens only if the controller is still set.
            long lastAdClickTime = android.support.v4.media.c_2.i();
            if (lastAdClickTime > 0) {
                pendingAdClickNotify = true;
                if (ActionChooserVariantActivity.this.adController != null) {
                    ActionChooserVariantActivity.this.adController.release();
                    ActionChooserVariantActivity.this.adController = null;
                    hideAdSpace();
                }
            }
        }

        @Override
        public final void onLoadFailed() {
            DebugLog.log("ActionChooserVariantActivity", "mAdControllerBannerListener onFail");

            hideAdSpace();
        }

        @Override
        public final void onAdLoaded(int sessionNo, int providerCode, int adFormat, long eCPM) {
            // Passes only the session number and ad format to AdMetrics.
            AdMetrics.recordMetric(sessionNo, adFormat);
        }

        @Override
        public final void onAdEvent(int errorCode) {
        }

        @Override
        public final void onAdClosed() {
        }

        @Override
        public final void onHideAds() {
            hideAdSpace();
        }

        @Override
        public final void onAdRequested() {
        }
    };

    /**
     * Copes with a missing view or controller, so it can run more than once. The controller is
     * released before the reference is dropped.
     */
    public final void hideAdSpace() {
        View adSpace = findViewById(R.id.ad_space);
        if (adSpace != null) {
            adSpace.setVisibility(View.GONE);
        }
        if (adController != null) {
            adController.release();
            adController = null;
        }
        adSpaceHidden = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UtilsKeep.isAllFunctionEnabled() && !adSpaceHidden) {
            ViewGroup adSpaceView = findViewById(R.id.ad_space);
            adSpaceView.setVisibility(View.VISIBLE);
            final Point point = ScreenUtils.getScreenSize(this, false);
            // The fallback argument is a new AdListConfigDO's toString(). An empty result, or JSON
            // that Gson rejects, falls back to RemoteConfigMgr.getDefaultAdConfig().
            String configJson = ConfigMgr.getInstance().getConfigString("v1_ad_action_chooser", new AdListConfigDO().toString());
            AdListConfigDO adConfig;
            if (TextUtils.isEmpty(configJson)) {
                adConfig = RemoteConfigMgr.getDefaultAdConfig();
            } else {
                try {
                    adConfig = new GsonParser().fromJson(configJson, AdListConfigDO.class);
                } catch (JsonSyntaxException e) {
                    DebugLog.log("RemoteConfigMgr", "getActionChooserAdBannerConfig JsonSyntaxException " + e.getMessage());
                    adConfig = RemoteConfigMgr.getDefaultAdConfig();
                }
            }
            AdController.Builder builder = new AdController.Builder(this, adConfig);
            builder.adContainer = adSpaceView;
            builder.listener = adControllerListener;
            // Limits the ad width to the screen width that ScreenUtils reports.
            builder.maxWidth = point.x;
            adController = new AdController(builder);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releasing on destroy frees the controller when the activity goes away without
        // hideAdSpace having run.
        if (adController != null) {
            adController.release();
            adController = null;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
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

        // When the ad-click notify time is positive and the full-function check now fails, the ad
        // is dropped on resume. hideAdSpace is reached only if a controller still existed.
        if (RemoteConfigMgr.getAdClickNotifyTime() > 0 && !UtilsKeep.isAllFunctionEnabled()) {
            if (adController != null) {
                adController.release();
                adController = null;
                hideAdSpace();
            }
        }

        // At most one toast per resume. The ad-click toast takes priority over the
        // access-free-today toast.
        if (pendingAdClickNotify) {
            pendingAdClickNotify = false;
            AppUtils.showAdClickNotifyToast(this);
        } else if (pendingAccessFreeToday) {
            pendingAccessFreeToday = false;
            AppUtils.showAccessFreeTodayToast(this);
        }
    }


}
