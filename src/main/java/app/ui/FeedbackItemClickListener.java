/*
 * Routes taps on settings list rows to actions chosen by each row's String tag, compared
 * case-insensitively. Most tags hand off to one call on the settings activity or on AppUtils. The
 * FEEDBACK tag builds a multi-line diagnostic report, one labelled line at a time, from system
 * services, the AppSettings, ScreenSettings, QuickSettings and ConfigMgr singletons, and the
 * shared "FloatingButtonAction" preferences file. It then offers the report to an email app. A row
 * whose tag is not a String, or matches no branch, does nothing.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import app.accessibility.RomPermissionUtils;
import app.accessibility.ScreenUtils;
import app.accessibility.SharedPrefs;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.QuickSettings;
import app.util.ScreenRecorderSettings;
import app.util.ScreenSettings;
import app.util.SensorGestureManager;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.internal.measurement.FloatingButtonActions;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AdvancedSettingVariantActivity;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.SettingsActivity;
import com.welsaro.screenlock.ShakePhoneService;
import com.welsaro.screenlock.SimiNLService;
import com.welsaro.screenlock.assist.SLAssistService;
import com.welsaro.screenlock.item.BoomMenuItem;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import config.ConfigMgr;
import core.Constants;
import modules.ModuleInitializer;
import modules.ModuleRegistry;
import logging.ErrorLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Routes clicks on settings list items by their tag.
 * <p>
 * The feedback item sends an email with device, app and configuration data for troubleshooting.
 */
public final class FeedbackItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Holds a reference to the settings activity.
     */
    public final SettingsActivity settings;

    /**
     * Constructs the click listener.
     */
    public FeedbackItemClickListener(SettingsActivity activity) {
        // Every branch of onItemClick works through this activity: it is the Context for system
        // services, preferences and resources, and it starts the launched screens.
        settings = activity;
    }

    /**
     * Handles item clicks and routes them to appropriate actions based on the tag.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        SettingsActivity activity = this.settings;

        Object viewTag = view.getTag();
        // Rows without a tag, or with a tag of another type, fall through with no action.
        if (viewTag instanceof String) {
            String tag = (String) viewTag;

            // Because equalsIgnoreCase is used, a tag of "home_shortcut" or "Home_Shortcut" takes
            // this branch too. The branches are tried top to bottom and the first match wins.
            if (tag.equalsIgnoreCase("HOME_SHORTCUT")) {
                activity.onHomeShortcutRequested();
            } else if (tag.equalsIgnoreCase("UNINSTALL")) {
                activity.showUninstallDialog();
            } else if (tag.equalsIgnoreCase("FAQ")) {
                AppUtils.openFaq(-1);
            } else if (tag.equalsIgnoreCase("FEEDBACK")) {
                String email = "feedback@studio.example";
                String shortcutName = AppUtils.getShortcutName();
                int sdk = Build.VERSION.SDK_INT;
                // The runtime overlay permission exists only from API 23, so on older releases the
                // report records it as granted without asking.
                boolean canDrawOverlays = sdk >= 23 ? RomPermissionUtils.canDrawOverlaysCompat(activity) : true;

                ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                // getMemoryInfo fills the MemoryInfo object passed in; its fields hold no device
                // values until this call returns.
                activityManager.getMemoryInfo(memoryInfo);
                // Shifting right by 20 divides the byte count by 1,048,576 in integer math, so
                // fractions are dropped before the widening to float. For example 3,221,225,472
                // bytes becomes 3072, printed as "3072.0".
                float availableMemoryMB = memoryInfo.availMem >> 20;
                float totalMemoryMB = memoryInfo.totalMem >> 20;
                // Settings are refreshed before any AppSettings value in the report is read.
                AppSettings.getInstance().refreshSettings();
                boolean isFloatingButtonEnabled = AppSettings.getInstance().isFloatingButtonEnabled();
                Vibrator vibrator = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                boolean isVibratorAvailable = vibrator != null;
                List<String> sensorNamesList = new ArrayList<>();
                SensorManager sensorManager = (SensorManager) AppUtils.appContext.getSystemService(Context.SENSOR_SERVICE);

                // When the sensor service is unavailable the list stays empty, and the "Sensor:"
                // line further down is left out.
                if (sensorManager != null) {
                    if (sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null) {
                        sensorNamesList.add("Light");
                    }

                    if (sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
                        sensorNamesList.add("Proximity");
                    }

                    if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
                        sensorNamesList.add("Accelerometer");
                    }
                }

                // This state is captured once here and printed later in the "Other:" line, ahead
                // of the assistant item's id in parentheses.
                boolean isAssistantActive = SLAssistService.isAssistantActive();
                SharedPreferences homePrefs = activity.getSharedPreferences("FloatingButtonAction", Context.MODE_PRIVATE);
                String assistantJson = homePrefs.getString("assistant", "");
                // An empty or missing "assistant" entry falls back to a default item built from
                // fixed ids, so item is set on both paths and its customId can be read below.
                BoomMenuItem item = TextUtils.isEmpty(assistantJson) ? BoomMenuItem.fromCustomId(-1, 14) : BoomMenuItem.fromJson(assistantJson);
                int currentScreenSizeId = item.customId;
                Point frameSize1 = ScreenUtils.computeScreenSize(activity, true, false, 1);
                Point realSize1 = ScreenUtils.computeScreenSize(activity, true, true, 1);
                int screenWidthPixel1 = realSize1.x;
                int screenHeightPixel1 = realSize1.y;
                // The gap between the two computed heights is reported as the toolbar height. For
                // example, a real height of 2400 and a frame height of 2280 give 120.
                int toolbarHeight = screenHeightPixel1 - frameSize1.y;
                // The report opens with three blank lines and then the localized announcement
                // text. Every later line ends with "\n".
                String message = "\n\n\n" + activity.getString(R.string.feedback_announce) + "\n";
                String miuiVersionName = "unknown MIUI version";

                // The first ROM check adds a ROM version name in parentheses to the device line.
                // If the reflective lookup below fails, the default "unknown" label is used.
                if (RomPermissionUtils.isXiaomi(AppUtils.appContext)) {
                    if (RomPermissionUtils.isXiaomi(AppUtils.appContext)) {
                        try {
                            // android.os.SystemProperties is reached by reflection. Any exception
                            // is caught and printed, and the label keeps its default.
                            Class<?> clazz = Class.forName("android.os.SystemProperties");
                            Method method = clazz.getMethod("get", String.class);
                            String miuiVersionCode = (String) method.invoke(clazz, "ro.miui.ui.version.code");
                            miuiVersionName = (String) method.invoke(clazz, "ro.miui.ui.version.name");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    message += "Device name: " + Build.MANUFACTURER + "/" + Build.MODEL + "(" + miuiVersionName + ")/" + Build.VERSION.SDK_INT + "\n";
                } else if (RomPermissionUtils.isSamsung(AppUtils.appContext)) {
                    String samsungVersion = "unknown Samsung version";
                    if (RomPermissionUtils.isSamsung(AppUtils.appContext)) {
                        try {
                            // The field is static, so getInt takes null. If the field is missing
                            // or cannot be read, the catch replaces the label with a different
                            // "unknown" text.
                            Field field = Build.VERSION.class.getDeclaredField("SEM_PLATFORM_INT");
                            int semPlatformInt = field.getInt(null);
                            samsungVersion = String.valueOf(semPlatformInt - 90000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            samsungVersion = "unknown One UI version";
                        }
                    }

                    message += "Device name: " + Build.MANUFACTURER + "/" + Build.MODEL + "(" + samsungVersion + ")/" + Build.VERSION.SDK_INT + "\n";
                } else {
                    // Devices that pass neither ROM check get the device line with no
                    // parenthesised part.
                    message += "Device name: " + Build.MANUFACTURER + "/" + Build.MODEL + "/" + sdk + "\n";
                }

                message += "Language: " + AppUtils.getIso3Language() + "_" + AppUtils.getIso3Country() + "\n";
                int screenWidthPixel2 = 0;
                int screenHeightPixel2 = 0;

                // A second reading of the real size, taken from the default display. If it throws,
                // both values stay 0 and the report shows "(0, 0)".
                try {
                    Display display = ((WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    Point realSize2 = new Point();
                    display.getRealSize(realSize2);
                    screenWidthPixel2 = realSize2.x;
                    screenHeightPixel2 = realSize2.y;
                } catch (Exception e) {
                }

                // Height is written before width. A 1080 by 2400 screen starts the line as
                // "2400*1080/". The remaining fields are slash-separated flags and sizes from
                // several helpers.
                message += "Resolution: " + screenHeightPixel1 + "*" + screenWidthPixel1 + "/" + AppUtils.getStatusBarHeight(false) + "/" + toolbarHeight + "/" + AppUtils.getScreenDensityDpi() + "dpi" + "/" +
                        "(" + screenHeightPixel2 + ", " + screenWidthPixel2 + ")" +
                        "/" + ScreenUtils.getOrientation(activity) + "/" + AppUtils.isTablet() + "/" + RemoteConfigMgr.getScreenSizeMethod() + "/" + ScreenUtils.isTablet(activity) + "/P-" + activity.getResources().getBoolean(R.bool.is_portrait) + "/L-" + activity.getResources().getBoolean(R.bool.is_landscape) + "\n";
                // Available memory comes first, then total, for example "RAM(MB): 1536.0/3072.0".
                message += "RAM(MB): " + availableMemoryMB + "/" + totalMemoryMB + "\n";
                message += "Fingerprint: " + AppUtils.isFingerprintEnrolled(activity) + "/" + AppSettings.getInstance().getFingerprintSuffix() + "/" + AppUtils.isAppAccessibilityEnabled() + "/" + AppUtils.isDeviceAdminActive() +
                        "/" + AppSettings.getInstance().getSupportState() + "/" + AppAccessibilityService.isServiceRunning() + "\n";

                // The "Home:" line is added only when at least one of the three stored shortcut
                // ids differs from its -1 default.
                if (AppSettings.getInstance().prefs.getInt("HomeShortcutCustomId", -1) != -1 || AppSettings.getInstance().prefs.getInt("WidgetShortcutCustomIdLast", -1) != -1 || AppSettings.getInstance().prefs.getInt("AppShortcutCustomIdLast", -1) != -1) {
                    message += "Home: " + RomPermissionUtils.getShortcutPermissionStatus(activity) + "/" + AppSettings.getInstance().prefs.getInt("HomeShortcutCustomId", -1) + "/" + AppSettings.getInstance().prefs.getInt("WidgetShortcutCustomIdLast", -1) + "/" + AppSettings.getInstance().prefs.getInt("AppShortcutCustomIdLast", -1) + "\n";
                }

                if (AppSettings.getInstance().isShakePhoneEnabled()) {
                    SharedPreferences shakePrefs = activity.getSharedPreferences("FloatingButtonAction", Context.MODE_PRIVATE);
                    // This reads the same preferences file as the assistant entry, under the
                    // "shakePhone" key, with the same default item when the entry is empty.
                    String shakeAction = shakePrefs.getString("shakePhone", "");
                    BoomMenuItem item1 = TextUtils.isEmpty(shakeAction) ? BoomMenuItem.fromCustomId(-1, 14) : BoomMenuItem.fromJson(shakeAction);
                    int currentScreenSizeId1 = item1.customId;
                    message += "Shake: " + AppUtils.isServiceRunning(activity, ShakePhoneService.class) + "/" + currentScreenSizeId1 + "\n";
                }

                // The defaults apply when a key was never stored: animation off with tag
                // "zoom_out", vibrate on, sound off. Whether the device has a vibrator is printed
                // next to the vibrate flag.
                message += "Animation/Vibrate/Sound: (" + AppSettings.getInstance().prefs.getBoolean("AnimationEnabled", false) + "/" + AppSettings.getInstance().prefs.getString("AnimationTag", "zoom_out") + ")" + "/(" + AppSettings.getInstance().prefs.getBoolean("VibrateEnabled", true) + "/" + isVibratorAvailable + ")/" + AppSettings.getInstance().prefs.getBoolean("SoundEffectEnabled", false) + "\n";

                // The floating button lines appear only when the feature is on and the icon info
                // loads (is non-null). If the load returns null, the section is skipped and the
                // report continues.
                if (isFloatingButtonEnabled) {
                    IconInfo iconInfo1 = ShortcutIconHelper.loadShortcutIcon(2);

                    if (iconInfo1 != null) {
                        boolean autoHideInApps = iconInfo1.mAutoHideInApps;
                        boolean autoShowInApps = iconInfo1.mAutoShowInApps;
                        boolean autoHideInFullscreenMode = iconInfo1.mAutoHideInFullscreenMode;
                        boolean foregroundService = iconInfo1.mForegroundService;
                        float scaleWeight = iconInfo1.mScale;

                        // The scaled size is the launcher icon size times the scale percent over
                        // 100, cut to int. For example 144 * 80 / 100 = 115.2, printed as 115.
                        int appIconSize = activity.getResources().getDimensionPixelSize(R.dimen.launcher_icon_size);
                        message += "Floating Btn: " + isFloatingButtonEnabled
                                + "/" + AppSettings.getInstance().getFloatingButtonMode()
                                + "/" + foregroundService
                                + "/" + canDrawOverlays
                                + "/" + (sdk >= 26 && SimiNLService.isNotificationListenerEnabled())
                                + "/" + scaleWeight
                                + "/" + appIconSize
                                + "/" + ((int) (appIconSize * scaleWeight / 100.0F))
                                + "/" + activity.getResources().getConfiguration().smallestScreenWidthDp
                                + "/" + AppUtils.areNotificationsEnabled() + "\n";
                        message += "Action: ";
                        // Seven customIds in the order single tap, double tap, long press, swipe up,
                        // swipe down, swipe left, swipe right. Each is -1 when its item is null, for example
                        // 3/-1/5/-1/-1/2/-1.
                        StringBuilder sb = new StringBuilder();
                        // A fresh action reader is built from the activity. Each of its seven
                        // getters may return null, which prints as -1.
                        FloatingButtonActions actionSettings = new FloatingButtonActions(activity);
                        BoomMenuItem singleTapItem = actionSettings.singleTap();

                        if (singleTapItem != null) {
                            sb.append(singleTapItem.customId);
                        } else {
                            sb.append(-1);
                        }

                        sb.append("/");
                        BoomMenuItem doubleTapItem = actionSettings.doubleTap();

                        if (doubleTapItem != null) {
                            sb.append(doubleTapItem.customId);
                        } else {
                            sb.append(-1);
                        }

                        sb.append("/");
                        BoomMenuItem longPressItem = actionSettings.longPress();

                        if (longPressItem != null) {
                            sb.append(longPressItem.customId);
                        } else {
                            sb.append(-1);
                        }

                        sb.append("/");
                        BoomMenuItem swipeUpItem = actionSettings.swipeUp();

                        if (swipeUpItem != null) {
                            sb.append(swipeUpItem.customId);
                        } else {
                            sb.append(-1);
                        }

                        sb.append("/");
                        BoomMenuItem swipeDownItem = actionSettings.swipeDown();

                        if (swipeDownItem != null) {
                            sb.append(swipeDownItem.customId);
                        } else {
                            sb.append(-1);
                        }

                        sb.append("/");
                        BoomMenuItem swipeLeftItem = actionSettings.swipeLeft();

                        if (swipeLeftItem != null) {
                            sb.append(swipeLeftItem.customId);
                        } else {
                            sb.append(-1);
                        }

                        sb.append("/");
                        BoomMenuItem swipeRightItem = actionSettings.swipeRight();

                        if (swipeRightItem != null) {
                            sb.append(swipeRightItem.customId);
                        } else {
                            sb.append(-1);
                        }

                        message += sb.toString() + "\n";
                        AppSettings appSettings = AppSettings.getInstance();
                        // When no custom long-press timeout is stored, the system's long-press
                        // timeout is reported in its place.
                        long of = ViewConfiguration.getLongPressTimeout();
                        message += "Auto show/hide in apps: " + autoShowInApps + "/" + autoHideInApps + "/" + autoHideInFullscreenMode + "/" + appSettings.prefs.getLong("FloatingShortcutLongPressTimeout", of) + "/" + AppSettings.getInstance().prefs.getBoolean("FBAutoHideInPortrait", false) + "/" + AppSettings.getInstance().prefs.getBoolean("FBAutoHideInLandscape", false) + "/" + AppSettings.getInstance().getLockDelay() + "\n";

                        // The weather line is added only for icons whose source type is 3.
                        if (iconInfo1.mSourceType == 3) {
                            Calendar now = Calendar.getInstance();
                            now.setTimeInMillis(System.currentTimeMillis());
                            Calendar lastUpdateTime = Calendar.getInstance();
                            // If no update time was ever stored, the default 0 sets this Calendar
                            // to the epoch, and that instant is what gets formatted.
                            lastUpdateTime.setTimeInMillis(QuickSettings.getInstance().prefs.getLong("WeatherLastUpdateTime", 0L));
                            // The line shows calls used today, then the configured daily cap
                            // (default 50), then the current time and the last update, both
                            // formatted with the default locale's date-time format.
                            message += "Weather: " + QuickSettings.getInstance().prefs.getLong("WeatherCallsPerDay", 0L) + "/" + ConfigMgr.getInstance().getConfigLong("v1_weather_max_calls_day", 50L) + "/" + DateFormat.getDateTimeInstance().format(now.getTime()) + "/" + DateFormat.getDateTimeInstance().format(lastUpdateTime.getTime()) + "\n";
                        }
                    }
                }

                // The "BK:" line is added when either check is true, and both checks are run again
                // to print their individual results.
                boolean backgroundRestricted = ScreenUtils.isBackgroundRestricted(AppUtils.appContext) || RomPermissionUtils.isIgnoringBatteryOptimizations(AppUtils.appContext);

                if (backgroundRestricted) {
                    message += "BK: " + ScreenUtils.isBackgroundRestricted(AppUtils.appContext) + "/" + RomPermissionUtils.isIgnoringBatteryOptimizations(AppUtils.appContext) + "\n";
                }

                boolean isFlipCoverEnabled = AppSettings.getInstance().getFlipCoverMode() == 1;

                if (isFlipCoverEnabled) {
                    // The stored lock delay, wake-up delay and light-sensor flag follow "true",
                    // with defaults of 500, 500 and true when a key is absent.
                    message += "FlipCover: true " + AppSettings.getInstance().prefs.getInt("FlipCoverLockDelay", 500) + " " + AppSettings.getInstance().prefs.getInt("FlipCoverWakeUpDelay", 500) + " " + AppSettings.getInstance().prefs.getBoolean("FlipCoverLightSensor", true) + "\n";
                }

                boolean isProximityWakeUpEnabled = AppSettings.getInstance().isProximityWakeUpEnabled();

                if (isProximityWakeUpEnabled) {
                    // The line content is fixed text. Only whether it appears depends on the
                    // setting.
                    message += "ProximityWakeUp: true false false\n";
                    int proximityState = SensorGestureManager.STATE_NONE;
                }

                boolean isProximityLockEnabled = AppSettings.getInstance().isProximityLockEnabled();

                if (isProximityLockEnabled) {
                    message += "ProximityLock: true false false\n";
                    int proximityState = SensorGestureManager.STATE_NONE;
                }

                boolean isAssistantEnabled = SLAssistService.isAssistantActive();

                if (isAssistantEnabled) {
                    SharedPreferences homePrefs1 = activity.getSharedPreferences("FloatingButtonAction", Context.MODE_PRIVATE);
                    String assistantJson1 = homePrefs1.getString("assistant", "");
                    // The "assistant" entry is read again here with the same empty-to-default
                    // fallback, and only its customId is printed.
                    BoomMenuItem item2 = TextUtils.isEmpty(assistantJson1) ? BoomMenuItem.fromCustomId(-1, 14) : BoomMenuItem.fromJson(assistantJson1);
                    message += "AssitApp: " + item2.customId + "\n";
                }

                if (sensorNamesList.size() > 0) {
                    // The sensor names are joined with "/", for example
                    // "Light/Proximity/Accelerometer" when all three sensors are present.
                    message += "Sensor: " + TextUtils.join("/", sensorNamesList) + "\n";
                }

                boolean blockHardwareButtons = ScreenSettings.getInstance().isBlockHardwareButtons();

                // Both forms start with the same six values. When hardware button blocking is on,
                // four more are appended: the volume key and camera key flags, whether the device
                // has a permanent menu key, and the app-home key flag.
                if (blockHardwareButtons) {
                    message += "BlockTouch: " + ScreenSettings.getInstance().store.getBoolean("UnBlockDoubleTap", false) + "/" + ScreenSettings.getInstance().isUnblockFloatingBtn() + "/" + ScreenSettings.getInstance().isNetflixEnabled() + "/" + ScreenSettings.getInstance().isIncomingCallEnabled() + "/" + ScreenSettings.getInstance().store.getBoolean("KeepScreenOn", true) + "/" + ScreenSettings.getInstance().shouldShowResult() + "/" + ScreenSettings.getInstance().store.getBoolean("KeyVolumeKey", false) + "/" + ScreenSettings.getInstance().store.getBoolean("KeyCamera", false) + "/" + ViewConfiguration.get(AppUtils.appContext).hasPermanentMenuKey() + "/" + ScreenSettings.getInstance().store.getBoolean("KeyAppHome", false) + "\n";
                } else {
                    message += "BlockTouch: " + ScreenSettings.getInstance().store.getBoolean("UnBlockDoubleTap", false) + "/" + ScreenSettings.getInstance().isUnblockFloatingBtn() + "/" + ScreenSettings.getInstance().isNetflixEnabled() + "/" + ScreenSettings.getInstance().isIncomingCallEnabled() + "/" + ScreenSettings.getInstance().store.getBoolean("KeepScreenOn", true) + "/" + ScreenSettings.getInstance().shouldShowResult() + "\n";
                }

                // Native heap in use is the heap size minus its free part. For example, a 64 MB
                // heap with 16 MB free gives "NM: 48…/64…" in SettingsActivity.formatSizeMb's
                // format.
                if (sdk >= 26) {
                    long totalPss = Debug.getNativeHeapSize();
                    long nativeUsed = totalPss - Debug.getNativeHeapFreeSize();
                    message += "NM: " + com.welsaro.screenlock.SettingsActivity.formatSizeMb(nativeUsed) + "/" + com.welsaro.screenlock.SettingsActivity.formatSizeMb(totalPss) + "\n";
                }

                if (sdk >= 26) {
                    // Java heap in use is totalMemory minus freeMemory from the current Runtime.
                    // Like the native heap line, it is added only on API 26 and above.
                    Runtime runtime = Runtime.getRuntime();
                    long totalMem = runtime.totalMemory();
                    long freeMem = runtime.freeMemory();
                    long usedMem = totalMem - freeMem;
                    message += "RM: " + com.welsaro.screenlock.SettingsActivity.formatSizeMb(usedMem) + "/" + com.welsaro.screenlock.SettingsActivity.formatSizeMb(totalMem) + "\n";
                }

                message += "SC: " + AppSettings.getInstance().isScreenCaptureEnabled() + "/" + AppSettings.getInstance().isLockSupported() + "/" + AppSettings.getInstance().isCaptureAllowed() + "/" + ScreenRecorderSettings.getInstance().getFloatingButtonVisibility() + "\n";
                // This line ends with "/" and no newline, because the value chosen next finishes
                // it.
                message += "Other: /" + isAssistantActive + "(" + currentScreenSizeId + ")/" + AppSettings.getInstance().prefs.getString("AppVersionOld", "6.3") + "/" + AppSettings.getInstance().prefs.getBoolean("AppAutoBackup", false) + "/" + RemoteConfigMgr.hasAccessibilityError() + "/" + RomPermissionUtils.canDrawOverlaysCompat(activity) + "/" + RomPermissionUtils.getXiaomiOpState(activity) + "/GP_" + GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) + "/";
                String vipAnnuallyPrice = "";

                // Users who are neither subscribed nor premium get the configured "vip_features"
                // number (default 30) at the end of the "Other:" line. Everyone else gets "0".
                if (!AppSettings.getInstance().isSubscribed() && !AppSettings.getInstance().isPremiumVersion()) {
                    vipAnnuallyPrice = ConfigMgr.getInstance().getConfigLong("vip_features", 30L) + "\n";
                } else {
                    vipAnnuallyPrice = "0\n";
                }

                message += vipAnnuallyPrice;
                // The last field is whole hours since the stored install time, by integer
                // division. For example, 7,200,000 ms elapsed gives 2.
                message += "Country: " + ConfigMgr.getInstance().getConfigString("v2_country_iso", "default") + "/" + activity.getString(R.string.resource_language) + "/" + AppUtils.getDaysSinceInstall() + "/" + (int) ((System.currentTimeMillis() - AppSettings.getInstance().prefs.getLong("AppInstallTime", -1L)) / 3600000L) + "\n";
                // If getInstallerPackageName returns null, string concatenation prints it as
                // "null".
                message += "Store: " + activity.getPackageManager().getInstallerPackageName(activity.getPackageName()) + "\n";

                // Premium is checked before subscription, so a user who is both gets the premium
                // label.
                if (AppSettings.getInstance().isPremiumVersion()) {
                    message = ErrorLogger.concat(message, "Version: 6.3 551(Google Play free - premium)");
                } else {
                    if (AppSettings.getInstance().isSubscribed()) {
                        message = ErrorLogger.concat(message, "Version: 6.3 551(Google Play free - subscribed)");
                    } else {
                        message = ErrorLogger.concat(message, "Version: 6.3 551(Google Play free)");
                    }
                }

                try {
                    // The application-level flag is set before the email app is launched.
                    ScreenLockApplication.setLeaveFromExternalSetting(true);
                    // ACTION_SENDTO with a bare "mailto:" URI resolves only to apps that handle
                    // mailto links. The recipient, subject and body are passed as extras.
                    Intent intent = new Intent("android.intent.action.SENDTO");
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra("android.intent.extra.SUBJECT", "[" + shortcutName + " v.6.3] " + activity.getString(R.string.feedback));
                    intent.putExtra("android.intent.extra.TEXT", message);
                    intent.putExtra("android.intent.extra.EMAIL", new String[]{email});
                    intent.addFlags(335544320);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no activity handles the intent, startActivity throws
                    // ActivityNotFoundException. A short toast is shown and no report is sent.
                    Toast.makeText(activity, "There is no email applications installed.",
                            Toast.LENGTH_SHORT).show();
                }
            } else if (tag.equalsIgnoreCase("TRANSLATION")) {
                activity.showTranslatorDialog();
            } else if (tag.equalsIgnoreCase("DONATE")) {
                Intent intent = new Intent("com.welsaro.screenlock.action.LAUNCH_DONATE_REDIRECT");
                intent.addFlags(335544320);
                // setPackage limits resolution of this action to activities in the app's own
                // package.
                intent.setPackage(activity.getPackageName());
                activity.startActivity(intent);
            } else if (tag.equalsIgnoreCase("PAID")) {
                AppUtils.openPaidVersionStore();
            } else if (tag.equalsIgnoreCase("REMOVE_ADS")) {
                AppUtils.launchRewardedAd(false);
            } else if (tag.equalsIgnoreCase("SUB")) {
                AppUtils.launchSubscribePage();
            } else if (tag.equalsIgnoreCase("VERSION")) {
                activity.showWhatsNewDialog("Version info");
            } else if (tag.equalsIgnoreCase("OTHER_APPS")) {
                activity.gotoOtherApps();
            } else if (tag.equalsIgnoreCase("ADVANCED_SETTINGS")) {
                SharedPrefs prefs = AppSettings.getInstance().prefs;
                // Each click adds one to the stored count, starting from 0 when the key is absent,
                // before the screen opens.
                prefs.putLong("FinishSettingCount", prefs.getLong("FinishSettingCount", 0L) + 1L);
                int requestCode = AdvancedSettingsListActivity.NONE;
                Intent intent = new Intent(activity, AdvancedSettingVariantActivity.class);
                intent.setFlags(335544320);
                activity.startActivity(intent);
                // The fade animations apply to the transition that the startActivity call just
                // above begins.
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (tag.equalsIgnoreCase("NEW_APP")) {
                String sourceTag = Constants.TAG;
                ModuleInitializer initializer = ModuleRegistry.getInstance().initializer;
                // When present, the analytics module logs the click before the new-app config
                // is read.
                if (initializer != null) {
                    initializer.logClickPromotedAppsButton();
                }

                String first = "";
                // An empty or missing config leaves first as "", and that empty id is still passed
                // to openStorePage below.
                String promotionNewApps = RemoteConfigMgr.getNewAppConfig();

                try {
                    if (!TextUtils.isEmpty(promotionNewApps)) {
                        // The regex splits only on commas not followed by a space, so "a,b, c"
                        // becomes ["a", "b, c"] and first is "a".
                        final String[] appList = promotionNewApps.split(",(?! )");
                        if (appList.length >= 1) {
                            first = appList[0];
                        }
                    }
                } catch (Exception e) {
                    // a malformed config leaves no app to promote
                }

                Context context = AppUtils.appContext;
                // The "=" in the referrer value is URL-encoded as %3D. A package named "x.y" gives
                // "&referrer=utm_source%3Dx.y".
                String query = "&referrer=utm_source%3D" + AppUtils.appContext.getPackageName();
                AppUtils.openStorePage(first, query, false);
            } else if (tag.equalsIgnoreCase("QUICK_MENU")) {
                activity.showInfoNotice();
            }
        }
    }
}
