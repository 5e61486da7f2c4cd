/*
 * Adds a banner ad to the barcode scanning screen. If UtilsKeep reports all functions enabled,
 * onCreate reads the ad list config stored under "v1_ad_barcode_scanner" and builds an
 * AdController that fills the ad_space view, limited to the screen width. onPause, onResume and
 * onDestroy then pass the matching calls to that controller. When the pendingResume flag is set,
 * the next onResume shows the ad-click toast once and clears the flag.
 */
package com.welsaro.screenlock;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.activity.DebugLog;

import com.google.gson.JsonSyntaxException;
import com.welsaro.base.ad.AdListConfigDO;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.util.UtilsKeep;

import ads.controller.AdController;
import config.ConfigMgr;
import app.accessibility.ScreenUtils;
import json.core.GsonParser;
import app.ui.ActivityAdListener;
import app.ui.BarcodeScanActivity;
import app.util.AppUtils;

public class BarcodeScannerVariantActivity extends BarcodeScanActivity {
    public static final int DEFAULT_CODE = 0;
    public boolean pendingResume = false;
    public AdController adController;
    public ActivityAdListener adListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With functions disabled no controller is built, so adController stays null and each
        // later lifecycle method skips its ad calls.
        if (!UtilsKeep.isAllFunctionEnabled()) {
            return;
        }
        adListener = new ActivityAdListener(this);
        Point screenSize = ScreenUtils.getScreenSize(this, false);
        // The default argument is a fresh config's string form. An empty result or JSON that Gson
        // rejects both fall back to a default-constructed AdListConfigDO, so creation still
        // finishes.
        String configJson = ConfigMgr.getInstance().getConfigString("v1_ad_barcode_scanner", new AdListConfigDO().toString());
        AdListConfigDO config;
        if (TextUtils.isEmpty(configJson)) {
            config = new AdListConfigDO();
        } else {
            try {
                config = (new GsonParser()).fromJson(configJson, AdListConfigDO.class);
            } catch (JsonSyntaxException e) {
                DebugLog.log("RemoteConfigMgr", "getBarcodeScannerAdBannerConfig JsonSyntaxException " + e.getMessage());
                config = new AdListConfigDO();
            }
        }
        AdController.Builder builder = new AdController.Builder(this, config);
        builder.adContainer = (ViewGroup)this.findViewById(R.id.ad_space);
        builder.listener = this.adListener;
        // The ad width is limited to the x size returned by getScreenSize for this activity.
        builder.maxWidth = screenSize.x;
        this.adController = new AdController(builder);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.adController != null) {
            // Clearing the field after release makes every null check in this class treat the
            // controller as gone.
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

        if (this.pendingResume) {
            // The flag is cleared before the toast, so one set of the flag gives exactly one
            // toast.
            this.pendingResume = false;
            AppUtils.showAdClickNotifyToast(this);
        }

    }
}
