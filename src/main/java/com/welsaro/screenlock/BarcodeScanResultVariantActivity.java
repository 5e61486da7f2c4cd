/*
 * Adds an ad banner to the barcode scan result screen inherited from BarcodeScanResultActivity.
 * onCreate reads a remotely configured ad list, parses it with Gson and builds an AdController
 * that fills the ad_space container. The pause, resume and destroy callbacks forward to that
 * controller. The adClicked flag, once set, makes the next resume show a toast and clear the flag.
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

import app.accessibility.ScreenUtils;
import app.ui.BarcodeAdListener;
import app.ui.BarcodeScanResultActivity;
import app.util.AppUtils;

import ads.controller.AdController;
import config.ConfigMgr;
import json.core.GsonParser;

public class BarcodeScanResultVariantActivity extends BarcodeScanResultActivity {

    public static final int STABLE = 0;
    public BarcodeAdListener adListener;
    public AdController adController;
    public boolean adClicked = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isAdDisabled = !UtilsKeep.isAllFunctionEnabled();
        // With ads disabled the controller stays null, and each lifecycle method below checks for
        // that.
        if (isAdDisabled) {
            return;
        }
        adListener =
                new BarcodeAdListener(this);
        final Point screenSize = ScreenUtils.getScreenSize(
                this, false);

        // The default is the text form of a freshly built AdListConfigDO, which is what comes back
        // when the remote key has no value.
        String configString = ConfigMgr.getInstance().getConfigString(
                "v1_ad_barcode_scanner_result", new AdListConfigDO().toString());
        AdListConfigDO configDO;
        // An empty string or malformed JSON both fall back to a new AdListConfigDO instead of
        // leaving configDO unset.
        if (!TextUtils.isEmpty(configString)) {
            try {
                configDO = new GsonParser().fromJson(
                        configString, AdListConfigDO.class);
            } catch (JsonSyntaxException e) {
                DebugLog.log(
                        "RemoteConfigMgr",
                        "getBarcodeScannerResultAdBannerConfig "
                                + "JsonSyntaxException " + e.getMessage());
                configDO = new AdListConfigDO();
            }
        } else {
            configDO = new AdListConfigDO();
        }
        AdController.Builder adBuilder =
                new AdController.Builder(this, configDO);
        adBuilder.adContainer = (ViewGroup) findViewById(R.id.ad_space);
        adBuilder.listener = adListener;
        // Ads are limited to the screen width that ScreenUtils reports.
        adBuilder.maxWidth = screenSize.x;
        adController = new AdController(adBuilder);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (adController != null) {
            // The controller is released after super.onDestroy, and the field is cleared so later
            // lifecycle calls skip it.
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
        if (adClicked) {
            // The flag is cleared before the toast, so each click produces only one toast.
            adClicked = false;
            AppUtils.showAdClickNotifyToast(this);
        }
    }
}
