/*
 * Reads feature, ad and schedule settings from ConfigMgr and starts remote config fetches.
 * fetchRemoteConfig records the current check interval, registers a listener and starts a fetch.
 * When the listener fires, it refreshes the installer flag in AppSettings, removes itself, calls
 * back, and reschedules JobMgr's periodic job if the interval changed. The other static methods
 * each read one key with a built-in default; the feature checks also combine it with purchase and
 * ad-free state.
 */
package com.welsaro.screenlock.util;

import android.os.Build;
import android.text.TextUtils;

import androidx.activity.DebugLog;

import app.util.AppSettings;
import app.util.AppUtils;

import com.google.gson.JsonSyntaxException;
import com.welsaro.base.ad.AdConfigDOBase;
import com.welsaro.base.ad.AdListConfigDO;

import app.accessibility.ScreenUtils;

import config.ConfigListener;
import config.ConfigMgr;

import json.core.GsonParser;

import java.util.ArrayList;

public class RemoteConfigMgr {

    public interface ConfigCallback {

        void onComplete();
    }

    public static void fetchRemoteConfig(ConfigCallback callback) {
        // Captured before fetching so the listener can tell whether the update changed the
        // interval.
        final long previousInterval = ConfigMgr.getInstance().getConfigLong("v2_check_version_interval", 12L);
        ConfigListener configListener = new ConfigListener() {

            @Override
            public void onUpdate() {
                try {
                    // Reset to false first, so an installer that is removed from the list clears
                    // the flag on the next update.
                    AppSettings.getInstance().prefs.putBoolean("IsBlackInstaller", false);
                    String packageName = AppUtils.appContext.getPackageName();
                    String packageInstaller = AppUtils.appContext.getPackageManager().getInstallerPackageName(packageName);
                    String blackInstallers = ConfigMgr.getInstance().getConfigString("v1_black_installer", "");
                    if (!TextUtils.isEmpty(packageInstaller) && !TextUtils.isEmpty(blackInstallers)) {
                        // The list is split on commas with no trimming, so an entry written with a
                        // space after its comma never matches. The comparison ignores case.
                        for (String supportedPackage : blackInstallers.split(",")) {
                            if (packageInstaller.equalsIgnoreCase(supportedPackage)) {
                                AppSettings.getInstance().prefs.putBoolean("IsBlackInstaller", true);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log("RemoteConfigMgr", e.getMessage());
                }

                ConfigMgr listenerConfigMgr = ConfigMgr.getInstance();
                // Removing itself under the ConfigMgr lock means each fetchRemoteConfig call
                // handles a single update.
                synchronized (listenerConfigMgr) {
                    if (listenerConfigMgr.initialized) {
                        listenerConfigMgr.provider.removeUpdateListener(this);
                    }
                }
                if (callback != null) {
                    callback.onComplete();
                }

                long currentInteval = ConfigMgr.getInstance().getConfigLong("v2_check_version_interval", 12L);
                // Only a changed interval reschedules, for example 12 to 24 hours. It uses REPLACE
                // so the new period takes effect.
                if (previousInterval != currentInteval) {
                    JobMgr.enqueueDailyCheck(AppUtils.appContext, true);
                }
            }

        };

        // Configured hours times 3600: the default 6 gives 21,600.
        long cacheExpiration = 60 * 60 * ConfigMgr.getInstance().getConfigLong("v2_remote_cofig_cache_interval", 6L);
        ConfigMgr configMgr = ConfigMgr.getInstance();
        // When ConfigMgr is not initialized, no listener is added and no fetch starts, so the
        // callback is never invoked.
        synchronized (configMgr) {
            if (configMgr.initialized) {
                configMgr.provider.addListener(configListener);
            }
        }
        ConfigMgr fetchConfigMgr = ConfigMgr.getInstance();
        if (fetchConfigMgr.initialized) {
            fetchConfigMgr.provider.fetch(cacheExpiration);
        }
    }

    public static long getAdClickNotifyTime() {
        return ConfigMgr.getInstance().getConfigLong("v2_ad_click_notify", 0L);
    }

    public static AdListConfigDO getDefaultAdConfig() {
        ArrayList<AdConfigDOBase> adConfigList = new ArrayList<>();

        AdConfigDOBase adConfigDO = new AdConfigDOBase();
        // A new single-entry list is built on each call, with display rate 100, forced-click rate
        // 0 and priority 200.
        adConfigDO.setDisplayRate(100);
        adConfigDO.setAdId("ca-app-pub-0000000000000000/0000000000");
        adConfigDO.setSize(1L);
        adConfigDO.setForceClickRate(0);
        adConfigDO.setMediaType(1);
        adConfigDO.setPriority(200);
        adConfigList.add(adConfigDO);

        AdListConfigDO adListConfigDO = new AdListConfigDO();
        adListConfigDO.setAdList(adConfigList);
        return adListConfigDO;
    }

    public static long getSettingAdType() {
        return ConfigMgr.getInstance().getConfigLong("setting_ad_type", 7L);
    }

    public static String getNewAppConfig() {
        return ConfigMgr.getInstance().getConfigString("v1_new_app", "");
    }

    public static AdListConfigDO getScreenCaptureAdConfig() {
        AdListConfigDO defaultConfigDO = new AdListConfigDO();

        // A missing key falls back to the default object's toString. An empty string or malformed
        // JSON returns the new default object.
        String json = ConfigMgr.getInstance().getConfigString("v1_ad_screen_capture_setting", defaultConfigDO.toString());
        if (TextUtils.isEmpty(json)) {
            return defaultConfigDO;
        }

        try {
            return new GsonParser().fromJson(json, AdListConfigDO.class);
        } catch (JsonSyntaxException e) {
            DebugLog.log("RemoteConfigMgr", "getScreenCaptureSettingAdBannerConfig JsonSyntaxException " + e.getMessage());
        }

        return defaultConfigDO;
    }

    public static boolean hasAccessibilityError() {
        // Only the exact value 1 counts as an error. Any other number, including the default 0,
        // does not.
        return ConfigMgr.getInstance().getConfigLong("v1_acc_error", 0) == 1;
    }

    public static boolean isFeatureTwoUnlocked() {
        // Subscribers and purchasers always get false. Otherwise bit 2 of vip_features must be set
        // and the ad-free period must have expired. The default mask here is 2 | 8 = 10, narrower
        // than the 30 used by the other feature checks.
        if (AppSettings.getInstance().isSubscribed() || AppSettings.getInstance().isPurchased()) {
            return false;
        }

        long selectedFeatures = ConfigMgr.getInstance().getConfigLong("vip_features", 2 | 8);
        return ((selectedFeatures & 2L) > 0) && AppUtils.isAdFreeExpired();
    }

    public static long getScreenSizeMethod() {
        // Tablets and devices below API 31 always get method 1. Only other devices read the
        // config, which defaults to 0.
        boolean isTablet = ScreenUtils.isTablet(AppUtils.appContext);
        if (isTablet) {
            return 1;
        }

        if (Build.VERSION.SDK_INT < 31) {
            return 1;
        }

        return ConfigMgr.getInstance().getConfigLong("v1_screen_size_method", 0);
    }

    public static boolean isFeatureFiveUnlocked() {
        if (AppSettings.getInstance().isSubscribed() || AppSettings.getInstance().isPurchased()) {
            return false;
        }

        long selectedFeatures = ConfigMgr.getInstance().getConfigLong("vip_features", 2 | 4 | 8 | 16);
        // Same rule with bit 16. The default 30 sets that bit, so with no config value the result
        // depends only on purchase state and ad-free expiry.
        return ((selectedFeatures & 16L) > 0) && AppUtils.isAdFreeExpired();
    }

    public static boolean isSoftAdSourceAllowed(int source) {
        // True when none of source's bits appear in the config mask. With config 5, source 4 gives
        // 4 and returns false, while source 2 gives 0 and returns true. The default 0 allows every
        // source.
        return (ConfigMgr.getInstance().getConfigLong("v1_soft_ad_source", 0) & source) <= 0;
    }

    public static boolean isPaidVersionAvailable() {
        return ConfigMgr.getInstance().getConfigLong("v1_paid_version_available", 1) == 1;
    }

    public static boolean isPremiumPurchaseEnabled() {
        return ConfigMgr.getInstance().getConfigBoolean("v1_premium_purchase_enabled", false);
    }

    public static boolean isRewardedAdsActivityEnabled() {
        // Any non-zero value enables this, unlike the exact-1 checks nearby.
        return ConfigMgr.getInstance().getConfigLong("v1_rewarded_ads_activity", 1) != 0;
    }

    public static boolean isFeatureThreeUnlocked() {
        if (AppSettings.getInstance().isSubscribed() || AppSettings.getInstance().isPurchased()) {
            return false;
        }

        long selectedFeatures = ConfigMgr.getInstance().getConfigLong("vip_features", 2 | 4 | 8 | 16);
        return ((selectedFeatures & 4L) > 0) && AppUtils.isAdFreeExpired();
    }

    public static boolean isFeatureFourUnlocked() {
        if (AppSettings.getInstance().isSubscribed() || AppSettings.getInstance().isPurchased()) {
            return false;
        }

        long selectedFeatures = ConfigMgr.getInstance().getConfigLong("vip_features", 2 | 4 | 8 | 16);
        return ((selectedFeatures & 8L) > 0) && AppUtils.isAdFreeExpired();
    }

    public static boolean isSubscriptionEnabled() {
        return ConfigMgr.getInstance().getConfigLong("v1_subscription_enabled", 0) == 1;
    }
}
