/*
 * Two gating checks for ads and features, built from remote config, stored timestamps,
 * subscription state and connectivity.
 */
package com.welsaro.screenlock.util;

import androidx.annotation.Keep;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.QuickSettings;

import config.ConfigMgr;

import app.weather.ConnectivityReceiver;

@Keep
public class UtilsKeep {

    public static boolean isAdFirstCheck() {
        boolean isAdFirstCheck = ConfigMgr.getInstance().getConfigBoolean("v1_ad_first_check", true);
        if (isAdFirstCheck) {
            return true;
        }

        // A missing install time reads as -1, so the elapsed time is now + 1 and passes the
        // 172,800,000 ms (48-hour) test.
        long installTime = AppSettings.getInstance().prefs.getLong("AppInstallTime", -1);
        if (System.currentTimeMillis() - installTime >= 172800000L) {
            return true;
        }

        return false;
    }

    public static boolean isAllFunctionEnabled() {
        if (AppSettings.getInstance().isSubscribed() || AppSettings.getInstance().isPurchased()) {
            return false;
        }

        if (!ConnectivityReceiver.isNetworkAvailable(AppUtils.appContext)) {
            return false;
        }

        if (!AppUtils.isAdFreeExpired()) {
            return false;
        }

        // A value of 0 or less skips the window. Example: 2 days gives 172,800,000 ms. A click one
        // day ago returns false, a click three days ago returns true, and a stored click time in
        // the future also returns true.
        long adClickNote = RemoteConfigMgr.getAdClickNotifyTime();
        if (adClickNote > 0) {
            // Disabled while an ad click lies within the configured number of days
            long adClickTime = QuickSettings.getInstance().prefs.getLong("AdClickTime", 0);
            long now = System.currentTimeMillis();
            return adClickTime >= now || now >= adClickNote * 86400000L + adClickTime;
        }

        return true;
    }
}
