/*
 * Shows one remote-configured banner in the icon picker's ad_space container when all functions
 * are enabled. The listener releases and hides the banner on a hide request, on a failed load, or
 * when an ad opens with a positive notify value, and it records load metrics without keeping any
 * load state. Lifecycle callbacks pause, resume and release the controller, and onResume shows the
 * click-notify toast flagged by an ad open. No method here holds back a user action for the ad.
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

import app.ui.IconPickerActivity;

import app.util.AppUtils;

public class IconPickerVariantActivity extends IconPickerActivity {
    public static final int REQUEST_NONE = 0;
    public AdController adController;
    /**
     * Set when an ad opens with a positive notify value; onResume clears it and shows the notify
     * toast.
     */
    public boolean adFinishPending = false;
    public boolean adFinishPendingOnResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UtilsKeep.isAllFunctionEnabled()) {
            ViewGroup adContainer = findViewById(R.id.ad_space);
            // The container is made visible before the controller exists; any release path in the
            // listener or in onResume hides it again.
            adContainer.setVisibility(View.VISIBLE);
            Point screenSize = ScreenUtils.getScreenSize(this, false);
            AdListConfigDO adConfig;
            // The key is v1_icon_picker; an empty or unparsable JSON string falls back to the
            // default ad config.
            String adConfigJson = ConfigMgr.getInstance().getConfigString("v1_icon_picker", new AdListConfigDO().toString());
            if (!TextUtils.isEmpty(adConfigJson)) {
                try {
                    adConfig = new GsonParser().fromJson(adConfigJson, AdListConfigDO.class);
                } catch (JsonSyntaxException e) {
                    DebugLog.log("RemoteConfigMgr", "getIconPickerAdBannerConfig JsonSyntaxException " + e.getMessage());
                    adConfig = RemoteConfigMgr.getDefaultAdConfig();
                }
            } else {
                adConfig = RemoteConfigMgr.getDefaultAdConfig();
            }
            AdController.Builder builder = new AdController.Builder(this, adConfig);
            builder.adContainer = adContainer;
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
            // An ad open matters only when the value is positive; the banner is then released, and
            // the container is hidden only if a controller was still held.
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
            }
        }

        @Override
        public void onLoadFailed() {
            DebugLog.log("IconPickerVariantActivity", "mAdControllerBannerListener onFail");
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
            // Only metrics are recorded; the ad pattern is not stored because nothing here checks
            // it.
            AdMetrics.recordMetric(adProvider, adFormat);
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
        // With a notify time configured but all functions disabled, a banner that is still held is
        // released and hidden on every resume.
        if (RemoteConfigMgr.getAdClickNotifyTime() > 0L && !UtilsKeep.isAllFunctionEnabled()) {
            if (adController != null) {
                adController.release();
                adController = null;
                ViewGroup adContainer = findViewById(R.id.ad_space);
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            }
        }
        if (adFinishPending) {
            adFinishPending = false;
            AppUtils.showAdClickNotifyToast(this);
        } else if (adFinishPendingOnResume) {
            adFinishPendingOnResume = false;
            AppUtils.showAccessFreeTodayToast(this);
        }
    }
}
