/*
 * Sends app events to Firebase Analytics as named events with string or long parameters,
 * implementing the ModuleInitializer callbacks. initialize must run first: it obtains the
 * FirebaseAnalytics instance, sets the channel and OS user properties, and stores the application
 * context, version code and channel that later calls read. Every logging method except the two
 * empty ones returns without logging until initialized is true. Several click and uninstall events
 * also attach the version code and the whole days since first install from installDays.
 */
package analytics.events;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welsaro.base.icon.IconInfo;

import modules.ModuleInitializer;

public class FirebaseEventLogger implements ModuleInitializer {

    public FirebaseAnalytics analytics;

    public Context context;
    /**
     * Gate for every non-empty logging method; only initialize sets it, after the fields those
     * methods read have been assigned.
     */
    public boolean initialized = false;
    /**
     * Read from the config bundle key version_code, 0 when the key is absent; several events send
     * it as a string.
     */
    public long versionCode;
    public String channel;

    /**
     * Returns whole days since first install, or -1 when the package lookup throws. It reads
     * context, so it depends on initialize having run; its callers only reach it after the
     * initialized check.
     */
    public final long installDays() {
        long days = -1;
        PackageManager pm = context.getPackageManager();
        try {
            long installed = pm.getPackageInfo(this.context.getPackageName(),
                    16384).firstInstallTime;
            // The divisor 1000*60*60*24 is 86,400,000, which fits in an int and is widened to long
            // for the division; integer division floors, so 47 hours since install gives 1.
            days = (System.currentTimeMillis() - installed) / (1000 * 60 * 60 * 24);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;
    }

    @Override
    public final void initialize(Context context, Bundle config) {
        analytics = FirebaseAnalytics.getInstance(context);
        // Fixed channel value, also used as the prefix of ad_space in logViewAd and of installer
        // in logCheckVersion.
        channel = "Google Play";
        // sets the user properties for channel and OS version
        analytics.setUserProperty("sm_user_channel", channel);
        analytics.setUserProperty("sm_user_os", String.valueOf(Build.VERSION.SDK_INT));

        // Keeps the application context rather than the one passed in, for the package lookups in
        // installDays and logCheckVersion.
        this.context = context.getApplicationContext();
        config.getString("version_name", "empty");
        versionCode = config.getLong("version_code", 0L);

        // Set last so no logging call runs while analytics, context or versionCode are still
        // unset.
        initialized = true;
    }

    @Override
    public final void logNothing() {
    }

    @Override
    public final void logScreenName(String text) {
        if (!initialized) return;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, text);
        analytics.logEvent("sm_screen_name", bundle);
    }

    @Override
    public final void logClickAd2(long stage) {
        if (!initialized) return;
        Bundle bundle = new Bundle();
        bundle.putString("version_code", String.valueOf(versionCode));
        bundle.putLong("duration_minutes", stage);
        analytics.logEvent("sm_click_ad2", bundle);
    }

    @Override
    public final void logViewAd(int ad_type, int ad_space) {
        if (!initialized) return;
        Bundle bundle = new Bundle();
        // ad_space joins channel, type and space, e.g. type 3 and space 7 give Google Play_3_7,
        // while ad_type is sent alone as 3.
        String ad2_remote_config = channel + "_" + String.valueOf(ad_type) + "_"
                + String.valueOf(ad_space);
        bundle.putString("ad_type", String.valueOf(ad_type));
        bundle.putString("ad_space", ad2_remote_config);
        analytics.logEvent("sm_view_ad", bundle);
    }

    @Override
    public final void logFinishScreenCapture(int widgetType) {
        if (!initialized) return;
        Bundle bundle = new Bundle();
        bundle.putString("count", String.valueOf(widgetType));
        analytics.logEvent("sm_finish_screen_capture", bundle);
    }

    @Override
    public final void logWeatherStatus(String tag) {
        if (!initialized) return;
        Bundle bundle = new Bundle();
        bundle.putString("weather_status", tag);
        analytics.logEvent("sm_weather_status", bundle);
    }

    @Override
    public final void logWeatherCallsPerDay(long millis) {
        if (!initialized) return;
        Bundle bundle = new Bundle();
        bundle.putString("count", String.valueOf(millis));
        analytics.logEvent("sm_weather_calls_per_day", bundle);
    }

    @Override
    public final void logIconSource(IconInfo icon) {
        if (!initialized) return;
        int ad_type = icon.getKey();
        // Negative keys are clamped to 0, so a key of -5 is reported as icon_key 0.
        ad_type = (ad_type < 0)? 0 : ad_type;
        Bundle bundle = new Bundle();
        bundle.putString("version_code", String.valueOf(versionCode));
        bundle.putString("icon_key", String.valueOf(ad_type));
        bundle.putString("button_type", String.valueOf(icon.mShortcutType));
        analytics.logEvent("sm_icon_source", bundle);
    }

    @Override
    public final void logCheckVersion() {
        if (!initialized) return;
        Bundle bundle = new Bundle();
        String installer;
        bundle.putString("version_code", String.valueOf(versionCode));
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            // getInstallerPackageName can return null, which string concatenation turns into
            // Google Play_null; any thrown exception is reported as exception instead.
            String store = pm.getInstallerPackageName(packageName);
            installer = channel + "_" + store;
        } catch (Exception e) {
            installer = "exception";
        }
        bundle.putString("installer", installer);
        analytics.logEvent("sm_check_version", bundle);
    }

    @Override
    public final void logMenuUsage(int itemId) {
        if (!initialized) return;
        Bundle bundle = new Bundle();
        bundle.putString("item_id", String.valueOf(itemId));
        analytics.logEvent("sm_menu_usage", bundle);
    }

    @Override
    public final void logPlaceholder() {
    }

    @Override
    public final void logSetting(String flagIp, String key) {
        if (!initialized) return;
        Bundle bundle = new Bundle();
        bundle.putString("setting_key", flagIp);
        bundle.putString("setting_value", key);
        analytics.logEvent("sm_setting", bundle);
    }

    @Override
    public final void logServiceLog(String tag) {
        if (!initialized) return;
        Bundle bundle = new Bundle();
        bundle.putString("message", tag);
        analytics.logEvent("sm_service_log", bundle);
    }

    @Override
    public final void logException(String name) {
        if (!initialized) return;
        // Caps the message at 99 characters: a 150-character or exactly 100-character name keeps
        // its first 99, and shorter names pass unchanged.
        if (name.length() >= 100) name = name.substring(0, 99);
        Bundle bundle = new Bundle();
        bundle.putString("message", name);
        analytics.logEvent("sm_exception_log", bundle);
    }

    @Override
    public final void logClickPromotedAppsButton() {
        if (!initialized) return;
        Bundle bundle = new Bundle();
        bundle.putString("version_code", String.valueOf(versionCode));
        bundle.putLong("install_days", installDays());
        analytics.logEvent("sm_click_promoted_apps_btn", bundle);
    }

    @Override
    public final void logClickRatingButton() {
        if (!initialized) return;
        Bundle bundle = new Bundle();
        bundle.putString("version_code", String.valueOf(versionCode));
        bundle.putLong("install_days", installDays());
        analytics.logEvent("sm_click_rating_btn", bundle);
    }

    @Override
    public final void logClickFaqButton() {
        if (!initialized) return;
        Bundle bundle = new Bundle();
        bundle.putString("version_code", String.valueOf(versionCode));
        bundle.putLong("install_days", installDays());
        analytics.logEvent("sm_click_faq_btn", bundle);
    }

    @Override
    public final void logUninstall(String version, String message) {
        if (!initialized) return;
        Bundle bundle = new Bundle();
        bundle.putString("version_code", String.valueOf(versionCode));
        // Reason is the version alone when message is null or empty, otherwise version_message,
        // e.g. other with too slow gives other_too slow.
        String reason = TextUtils.isEmpty(message) ? version : version + "_" + message;
        bundle.putString("uninstall_reason2", reason);
        bundle.putLong("install_days", installDays());
        analytics.logEvent("sm_uninstall", bundle);

        // A case-insensitive match on understand logs a second event carrying only the version
        // code, in a fresh bundle so the first event's parameters are not repeated.
        if ("understand".equalsIgnoreCase(version)) {
            bundle = new Bundle();
            bundle.putString("version_code", String.valueOf(versionCode));
            analytics.logEvent("sm_uninstall_understand", bundle);
        }
    }

} // end of class
