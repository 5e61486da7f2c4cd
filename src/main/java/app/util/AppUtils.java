package app.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import androidx.activity.DebugLog;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AccessibilitySetupActivity;
import com.welsaro.screenlock.AnimationActivity;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.BoomMenuVariantActivity;
import com.welsaro.screenlock.DeviceAdministratorReceiver;
import com.welsaro.screenlock.DevicePolicySetupActivity;
import com.welsaro.screenlock.FingerprintFakePowerOffVariantActivity;
import com.welsaro.screenlock.FloatingActionActivity;
import com.welsaro.screenlock.FloatingShortcutService;
import com.welsaro.screenlock.LauncherLockScreenActivity;
import com.welsaro.screenlock.ProximityService;
import com.welsaro.screenlock.RewardedAdActivity;
import com.welsaro.screenlock.ScreenCaptureActivity;
import com.welsaro.screenlock.ScreenCaptureService;
import com.welsaro.screenlock.ScreenLockActivity;
import com.welsaro.screenlock.ShakePhoneService;
import com.welsaro.screenlock.SimiToastActivity;
import com.welsaro.screenlock.SimiWebPageActivity;
import com.welsaro.screenlock.SubscribeActivity;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderActivity;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderConfig;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderService;
import com.welsaro.screenlock.util.RemoteConfigMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import app.accessibility.RomPermissionUtils;
import app.accessibility.ScreenUtils;
import app.base.BaseDialogFragment;
import app.base.KeepAliveService;
import app.ui.BoomMenuActivity;
import app.ui.ShortcutIconHelper;
import dialog.DialogFactory;

/**
 * The app's central helper: the shared application context and main-thread handler, locking the
 * screen (device admin, accessibility service or the exit animation), starting activities from
 * the background, accessibility and permission set-up, notification channels and the
 * notification-bar button, toasts and small dialogs, screen capture and recording shortcuts,
 * launcher components, store and help pages, ad-free days, and screen metrics.
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * The application context (locale-wrapped by the Application), set by setAppContext.
     * {@link #context} holds the same object for callers that use that name.
     */
    public static Context appContext;
    public static Context context;

    /**
     * Package of the app in the foreground, as last reported by the accessibility service.
     */
    public static String currentAppPackage = "";

    /**
     * Block-screen state written by BlockScreenService: 1 counting down, 2 blocking, 3 stopped.
     * The service writes retryLimit; the floating button reads blockMode and the boom menu
     * blockScreenMode.
     */
    public static int retryLimit = 0;
    public static int blockMode = 0;
    public static int blockScreenMode = 0;

    /**
     * Messages: 1000 is the fallback of a toast window that did not open in time, 1001 restarts
     * the running features after the app language changed.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper(), AppUtils::handleMainMessage);

    /**
     * Told when the notification-bar button notice has been built, so the caller can post it.
     */
    public interface NotificationCallback {
        void onNotificationBuilt(Notification notification, NotificationChannel notificationChannel);
    }

    private static final String HARDWARE_BUTTON_SERVICE = "com.welsaro.screenlock.HardwareButtonAccessibilityService";
    private static final String FOREGROUND_SERVICE = "com.welsaro.screenlock.ForegroundService";
    private static final String TRANSPARENT_MAIN_ACTIVITY = "com.welsaro.screenlock.TransparentMainActivity";
    private static final String STREAMING_APP_PACKAGE = "com.netflix.mediaclient";
    private static final String CHROME_PACKAGE = "com.android.chrome";
    private static final String PHOTOS_PACKAGE = "com.google.android.apps.photos";
    private static final long DAY_MILLIS = 86400000L;
    /** 15 days, the screen-off timeout written while keep-screen-on is on. */
    private static final int KEEP_SCREEN_ON_TIMEOUT = 15 * 24 * 60 * 60 * 1000;

    /**
     * Each kind of foreground notice alternates between two ids, so a new notice can be posted
     * before the old one is cancelled.
     */
    private static int serviceNotificationId = 0x5101;
    private static int foregroundNotificationId = 0x5201;

    private AppUtils() {
    }

    // ---------------------------------------------------------------------------------------
    // Context and main handler

    public static void setAppContext(Context ctx) {
        appContext = ctx;
        context = ctx;
    }

    private static boolean handleMainMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                // The toast window did not open in time: a late launch is dropped and a plain toast
                // shows the text instead.
                SimiToastActivity.dismissPending = false;
                if (appContext != null && msg.obj != null) {
                    Toast.makeText(appContext, String.valueOf(msg.obj),
                            msg.arg1 == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                }
                return true;
            case 1001:
                // After a language change the running features are restarted so that their
                // notices and views use the new language.
                if (appContext != null) {
                    boolean iconEnabled = AppSettings.getInstance().isFloatingShortcutEnabled();
                    if (iconEnabled) {
                        FloatingShortcutService.resetData(appContext);
                        updateFloatingShortcut(appContext, true, ShortcutIconHelper.loadShortcutIcon(2));
                    }
                    if (ProximityService.shouldRun()) {
                        ProximityService.enableService(appContext);
                    }
                    if (AppSettings.getInstance().isShakeEnabled()) {
                        ShakePhoneService.startShakeService(appContext);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Locking the screen

    public static boolean isDeviceAdminActive() {
        if (appContext == null) {
            return false;
        }
        DevicePolicyManager dpm = (DevicePolicyManager) appContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isAdminActive(new ComponentName(appContext, DeviceAdministratorReceiver.class));
    }

    /**
     * True when a lock can be done now: with the device-admin option, an active admin; with
     * fingerprint fake power-off, always; from API 28 the accessibility service, below it an
     * active admin.
     */
    public static boolean canLockScreen() {
        AppSettings settings = AppSettings.getInstance();
        if (settings.isDeviceAdminMode()) {
            return isDeviceAdminActive();
        }
        if (settings.isFingerprintFakePowerOff()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return isAppAccessibilityEnabled();
        }
        return isDeviceAdminActive();
    }

    /**
     * Asks for what locking needs: the accessibility service from API 28, otherwise (or with the
     * device-admin option) device admin, which locks once granted.
     */
    public static void requestLockPermission(Context ctx, String featureName, boolean direct) {
        if (ctx == null) {
            ctx = appContext;
        }
        if (ctx == null) {
            return;
        }
        if (!AppSettings.getInstance().isDeviceAdminMode() && Build.VERSION.SDK_INT >= 28) {
            openAccessibilitySetup(ctx, featureName, direct);
        } else {
            DevicePolicySetupActivity.launch(ctx, true);
        }
    }

    public static void lockScreen(Context ctx, String reason) {
        lockScreenInternal(ctx, reason, false);
    }

    /**
     * Locks the screen; reason only goes to the log. Returns false when the permission is missing
     * (the request for it is shown instead). With return-home lock on, the accessibility service
     * first goes home and then calls back with homeReturned true. Then ForegroundService's
     * LOCK_SCREEN runs the lock (vibration, sound, exit animation); only the fingerprint fake
     * power-off, which that service does not know, is started here (after the animation if on).
     */
    public static boolean lockScreenInternal(Context ctx, String reason, boolean homeReturned) {
        if (ctx == null) {
            ctx = appContext;
        }
        if (ctx == null) {
            return false;
        }
        DebugLog.log(TAG, "lockScreen " + reason);
        if (!canLockScreen()) {
            requestLockPermission(ctx, ctx.getString(R.string.lock), false);
            return false;
        }
        AppSettings settings = AppSettings.getInstance();
        if (!homeReturned && settings.prefs.getBoolean("ReturnHomeLockEnabled", false) && isAppAccessibilityEnabled()) {
            Intent intent = new Intent(ctx, AppAccessibilityService.class);
            intent.setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.RETURN_HOME_LOCK");
            intent.putExtra("from_fb_service", ctx instanceof FloatingShortcutService);
            ctx.startService(intent);
            return true;
        }
        if (settings.isDeviceAdminMode() || !settings.isFingerprintFakePowerOff()) {
            // ForegroundService runs the lock as set up: vibration, the lock sound, then the exit
            // animation or the lock itself (device admin, or the accessibility service).
            Intent intent = new Intent();
            intent.setClassName(ctx, FOREGROUND_SERVICE);
            intent.setAction("com.welsaro.floatingbutton.ForegroundService.action.LOCK_SCREEN");
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    ctx.startForegroundService(intent);
                } else {
                    ctx.startService(intent);
                }
                return true;
            } catch (Exception e) {
                // The service could not be started (e.g. from the background): lock here.
                DebugLog.log(TAG, "lock service " + e.getMessage());
            }
        }
        if (settings.isAnimationForced() || settings.prefs.getBoolean("AnimationEnabled", false)) {
            checkBackgroundStartAllowed(ctx);
            Intent intent = new Intent(ctx, AnimationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityOrSend(ctx, intent, AnimationActivity.class.hashCode(), null);
            return true;
        }
        // Same order as the animation's lock: device admin, fingerprint fake power-off, then by
        // API level.
        if (settings.isDeviceAdminMode()) {
            lockNow(ctx);
        } else if (settings.isFingerprintFakePowerOff()) {
            Intent intent = new Intent(ctx, FingerprintFakePowerOffVariantActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityOrSend(ctx, intent, FingerprintFakePowerOffVariantActivity.class.hashCode(), null);
        } else if (Build.VERSION.SDK_INT >= 28) {
            AppAccessibilityService.sendLockScreen(ctx);
        } else {
            lockNow(ctx);
        }
        return true;
    }

    private static void lockNow(Context ctx) {
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) ctx.getApplicationContext()
                    .getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm != null) {
                dpm.lockNow();
            }
        } catch (SecurityException e) {
            // Not an active admin: the screen stays unlocked.
            DebugLog.log(TAG, "lockNow " + e.getMessage());
        }
    }

    /**
     * The intent of the lock shortcut and widget: ScreenLockActivity locks and closes.
     */
    public static Intent buildLockScreenIntent(Context ctx) {
        Intent intent = new Intent(ctx, ScreenLockActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    public static Intent getLockScreenIntent(Context ctx) {
        return buildLockScreenIntent(ctx);
    }

    // ---------------------------------------------------------------------------------------
    // Accessibility services

    private static boolean isAccessibilityComponentEnabled(String className) {
        if (appContext == null) {
            return false;
        }
        String enabled = Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName target = new ComponentName(appContext.getPackageName(), className);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String item : splitter) {
            ComponentName name = ComponentName.unflattenFromString(item);
            if (target.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the app's accessibility service is switched on in the system settings.
     */
    public static boolean isAppAccessibilityEnabled() {
        return isAccessibilityComponentEnabled(AppAccessibilityService.class.getName());
    }

    public static boolean isAccessibilityServiceOn() {
        return isAppAccessibilityEnabled();
    }

    public static boolean isAccessibilityServiceEnabled() {
        return isAppAccessibilityEnabled();
    }

    public static boolean isAccessibilityEnabled() {
        return isAppAccessibilityEnabled();
    }

    /**
     * Hiding the button in the current app needs to know that app, which only the accessibility
     * service reports.
     */
    public static boolean isFeatureUnlocked() {
        return isAppAccessibilityEnabled();
    }

    /**
     * True when the service that blocks the hardware buttons is switched on.
     */
    public static boolean isHardwareButtonAccessibilityEnabled() {
        return isAccessibilityComponentEnabled(HARDWARE_BUTTON_SERVICE);
    }

    public static boolean isHardwareButtonBlockReady() {
        return isHardwareButtonAccessibilityEnabled();
    }

    public static boolean isBlockScreenReady() {
        return isHardwareButtonAccessibilityEnabled();
    }

    /**
     * Key events reach the hardware-button service, so a menu window needs no key focus.
     */
    public static boolean isAccessibilityKeyEnabled() {
        return isHardwareButtonAccessibilityEnabled();
    }

    /**
     * Explains and opens the set-up of the app's accessibility service for featureName. With
     * direct false the request goes through FloatingActionActivity, which calls back here with
     * direct true to open AccessibilitySetupActivity.
     */
    public static void openAccessibilitySetup(Context ctx, String featureName, boolean direct) {
        if (ctx == null) {
            ctx = appContext;
        }
        if (ctx == null) {
            return;
        }
        if (direct) {
            AccessibilitySetupActivity.start(ctx, getShortcutName(), AppAccessibilityService.class.getName(),
                    false, featureName);
        } else {
            FloatingActionActivity.showAccessibilityEnableDialog(ctx, featureName);
        }
    }

    public static void promptAccessibility(Context ctx, String featureName, boolean direct) {
        openAccessibilitySetup(ctx, featureName, direct);
    }

    public static void showAccessibilityPermissionDialog(Context ctx, String featureName, boolean direct) {
        openAccessibilitySetup(ctx, featureName, direct);
    }

    public static void showUnlockPrompt(Context ctx, String featureName, boolean direct) {
        openAccessibilitySetup(ctx, featureName, direct);
    }

    /**
     * Opens the set-up of the hardware-button service used while the screen is blocked. From a
     * background caller the screen is started through startActivityOrSend.
     */
    public static void openHardwareButtonSetup(Context ctx, boolean unexpectedDisable, boolean fromBackground) {
        if (ctx == null) {
            ctx = appContext;
        }
        if (ctx == null) {
            return;
        }
        Intent intent = new Intent(ctx, AccessibilitySetupActivity.class);
        intent.putExtra("service_type", 2);
        intent.putExtra("service_name", ctx.getString(R.string.boom_menu_block_screen));
        intent.putExtra("service_class_name", HARDWARE_BUTTON_SERVICE);
        intent.putExtra("unexpected_disable", unexpectedDisable);
        intent.putExtra("feature_name", ctx.getString(R.string.block_hardware_button));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (fromBackground) {
            startActivityOrSend(ctx, intent, AccessibilitySetupActivity.class.hashCode(), null);
        } else {
            ctx.startActivity(intent);
        }
    }

    public static void showBlockScreenSetup(Context ctx, boolean unexpectedDisable, boolean fromBackground) {
        openHardwareButtonSetup(ctx, unexpectedDisable, fromBackground);
    }

    // ---------------------------------------------------------------------------------------
    // Services

    private static ActivityManager.RunningServiceInfo findRunningService(Context ctx, Class<?> cls) {
        if (ctx == null) {
            ctx = appContext;
        }
        if (ctx == null || cls == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningServiceInfo> services;
        try {
            services = am.getRunningServices(Integer.MAX_VALUE);
        } catch (Exception e) {
            return null;
        }
        if (services == null) {
            return null;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && cls.getName().equals(info.service.getClassName())
                    && ctx.getPackageName().equals(info.service.getPackageName())) {
                return info;
            }
        }
        return null;
    }

    public static boolean isServiceRunning(Context ctx, Class<?> cls) {
        return findRunningService(ctx, cls) != null;
    }

    /**
     * Whether the app's accessibility service is running.
     */
    public static boolean isServiceRunning() {
        return isServiceRunning(appContext, AppAccessibilityService.class);
    }

    public static boolean isServiceStarted(Context ctx, Class<?> cls) {
        ActivityManager.RunningServiceInfo info = findRunningService(ctx, cls);
        return info != null && info.started;
    }

    public static boolean isServiceForeground(Context ctx, Class<?> cls) {
        ActivityManager.RunningServiceInfo info = findRunningService(ctx, cls);
        return info != null && info.foreground;
    }

    /**
     * Whether the floating button service runs; it is stopped and started again around a change
     * of the launcher icon.
     */
    public static boolean isServiceEnabled() {
        return FloatingShortcutService.isServiceRunning();
    }

    public static void setServiceEnabled(boolean enabled) {
        if (appContext == null) {
            return;
        }
        if (enabled) {
            FloatingShortcutService.enableService(appContext);
        } else {
            appContext.stopService(new Intent(appContext, FloatingShortcutService.class));
        }
    }

    /**
     * Starts the floating button (it reads its icon from the settings) or stops it.
     */
    public static void updateFloatingShortcut(Context ctx, boolean enabled, IconInfo iconInfo) {
        if (ctx == null) {
            return;
        }
        if (enabled && iconInfo != null) {
            FloatingShortcutService.enableService(ctx);
        } else {
            ctx.stopService(new Intent(ctx, FloatingShortcutService.class));
        }
    }

    public static void startForegroundSafely(Service service, int id, Notification notification) {
        if (service == null || notification == null) {
            return;
        }
        try {
            service.startForeground(id, notification);
        } catch (Exception e) {
            // Refused from the background on API 31+, or without the declared type on API 34+.
            DebugLog.log(TAG, "startForeground " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------------------------------
    // Starting activities from services and the background

    /**
     * Starts intent from any context. An activity starts it directly. Other contexts send it as a
     * PendingIntent (requestCode), or, from API 29 without the overlay permission, through the
     * accessibility service when it is one of the app's own floating screens, the only ones that
     * service starts. A failed start shows the launch error.
     */
    public static void startActivityOrSend(Context ctx, Intent intent, int requestCode, Bundle options) {
        if (ctx == null) {
            ctx = appContext;
        }
        if (ctx == null || intent == null) {
            return;
        }
        if (ctx instanceof Activity) {
            try {
                ctx.startActivity(intent, options);
            } catch (ActivityNotFoundException e) {
                showShortToast(ctx, getLaunchErrorMessage());
            }
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String target = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
        if (Build.VERSION.SDK_INT >= 29 && !RomPermissionUtils.canDrawOverlaysCompat(ctx)
                && isAppAccessibilityEnabled() && (target.equals(BoomMenuVariantActivity.class.getName())
                || target.equals(FingerprintFakePowerOffVariantActivity.class.getName())
                || target.equals(FloatingActionActivity.class.getName()))) {
            AppAccessibilityService.sendLaunchActivity(ctx, intent);
            return;
        }
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, options);
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            try {
                ctx.startActivity(intent, options);
            } catch (Exception e2) {
                showShortToast(ctx, getLaunchErrorMessage());
            }
        }
    }

    public static void startActivityFromService(Context ctx, Intent intent, int requestCode, Bundle options) {
        startActivityOrSend(ctx, intent, requestCode, options);
    }

    public static void startActivityCompat(Context ctx, Intent intent, int requestCode, Bundle options) {
        startActivityOrSend(ctx, intent, requestCode, options);
    }

    /**
     * From API 29 an app in the background may open screens only with the overlay permission or
     * through its accessibility service. Without either, the user is asked for the overlay
     * permission and false is returned.
     */
    public static boolean checkBackgroundStartAllowed(Context ctx) {
        if (ctx == null) {
            ctx = appContext;
        }
        if (ctx == null || Build.VERSION.SDK_INT < 29) {
            return true;
        }
        if (RomPermissionUtils.canDrawOverlaysCompat(ctx) || isAppAccessibilityEnabled()) {
            return true;
        }
        DebugLog.log(TAG, "background start not allowed");
        requestOverlayPermission(ctx, null, true);
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Permissions and settings screens

    /**
     * Opens the "display over other apps" page; with showTips a toast says what to switch on.
     */
    public static void requestOverlayPermission(Context ctx, String featureName, boolean showTips) {
        if (ctx == null) {
            ctx = appContext;
        }
        if (ctx == null) {
            return;
        }
        if (showTips) {
            String tips = ctx.getString(R.string.click_xxx_to_continue, ctx.getString(R.string.display_over_other_apps));
            if (!TextUtils.isEmpty(featureName)) {
                tips = featureName + ": " + tips;
            }
            showWarningToast(tips);
        }
        RomPermissionUtils.launchDrawOverlaysSettingPage(ctx);
    }

    /**
     * Opens the "modify system settings" page of the app.
     */
    public static void openPermissionSettings(Context ctx) {
        if (ctx == null) {
            ctx = appContext;
        }
        if (ctx == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                RomPermissionUtils.openWriteSettingsPage(ctx);
            } else {
                openAppDetails(ctx);
            }
        } catch (Exception e) {
            openAppDetails(ctx);
        }
    }

    /**
     * With notGranted the permission page opens (and featureName, if any, is shown); otherwise
     * the app's details page.
     */
    public static void openPermissionSettings(Activity activity, String featureName, boolean notGranted) {
        if (activity == null) {
            return;
        }
        if (notGranted) {
            if (!TextUtils.isEmpty(featureName)) {
                showLongToast(activity, featureName);
            }
            openPermissionSettings(activity);
        } else {
            openAppDetails(activity);
        }
    }

    private static void openAppDetails(Context ctx) {
        Intent intent = RomPermissionUtils.getAppDetailsIntent(ctx);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            showLongToast(ctx, ctx.getString(R.string.warning_not_support));
        }
    }

    private static void startSettings(Context ctx, Intent intent) {
        if (ctx == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            showLongToast(ctx, ctx.getString(R.string.warning_not_support));
        }
    }

    /**
     * Do-not-disturb access, needed to change the ringer or volume while it is on (API 23+).
     */
    public static void openNotificationPolicySettings(Context ctx) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        startSettings(ctx != null ? ctx : appContext, new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
    }

    public static void openNotificationPolicySettings() {
        openNotificationPolicySettings(appContext);
    }

    public static void openAppNotificationSettings() {
        if (appContext == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, appContext.getPackageName());
            startSettings(appContext, intent);
        } else {
            openAppDetails(appContext);
        }
    }

    public static void openChannelNotificationSettings(String channelId) {
        if (appContext == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, appContext.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
            startSettings(appContext, intent);
        } else {
            openAppNotificationSettings();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Notifications

    /**
     * The channel for id, named from the resources. Ongoing and countdown channels are quiet
     * (low importance); the floating-button channel must be low, its callers check that.
     */
    @TargetApi(26)
    public static NotificationChannel buildNotificationChannel(String channelId) {
        int nameRes;
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        switch (channelId) {
            case "notification_background":
                nameRes = R.string.notification_channel_background;
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            case "notification_show_floating_button":
                nameRes = R.string.notification_channel_show_floating_button;
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            case "notification_capture_countdown":
                nameRes = R.string.notification_channel_capture_countdown;
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            case "notification_capture":
                nameRes = R.string.notification_channel_capture;
                break;
            case "notification_screen_record":
                nameRes = R.string.notification_channel_screen_record;
                break;
            case "notification_new_version":
                nameRes = R.string.notification_channel_new_version;
                break;
            case "notification_what_is_new":
                nameRes = R.string.notification_channel_what_is_new;
                break;
            case "notification_information":
                nameRes = R.string.notification_channel_information;
                break;
            default:
                nameRes = 0;
                break;
        }
        CharSequence name = nameRes != 0 && appContext != null ? appContext.getString(nameRes) : channelId;
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        if (importance == NotificationManager.IMPORTANCE_LOW) {
            channel.setShowBadge(false);
        }
        return channel;
    }

    private static NotificationManager notificationManager() {
        return appContext == null ? null
                : (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static boolean hasNotificationChannel(String channelId) {
        if (Build.VERSION.SDK_INT < 26) {
            return false;
        }
        NotificationManager nm = notificationManager();
        return nm != null && nm.getNotificationChannel(channelId) != null;
    }

    public static void deleteNotificationChannel(String channelId) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager nm = notificationManager();
        if (nm != null) {
            nm.deleteNotificationChannel(channelId);
        }
    }

    public static boolean isNotificationChannelBlocked(String channelId) {
        if (Build.VERSION.SDK_INT < 26) {
            return false;
        }
        NotificationManager nm = notificationManager();
        if (nm == null) {
            return false;
        }
        NotificationChannel channel = nm.getNotificationChannel(channelId);
        return channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE;
    }

    public static boolean areNotificationsEnabled() {
        return appContext != null && NotificationManagerCompat.from(appContext).areNotificationsEnabled();
    }

    /**
     * Whether the app shows a notification with this id now (API 23+; false below).
     */
    public static boolean isNotificationActive(int id) {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        NotificationManager nm = notificationManager();
        if (nm == null) {
            return false;
        }
        try {
            for (StatusBarNotification sbn : nm.getActiveNotifications()) {
                if (sbn.getId() == id) {
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.log(TAG, "isNotificationActive " + e.getMessage());
        }
        return false;
    }

    /** Id of the floating button's own background notice. */
    public static int getServiceNotificationId() {
        return serviceNotificationId;
    }

    public static int nextServiceNotificationId() {
        serviceNotificationId = serviceNotificationId == 0x5101 ? 0x5102 : 0x5101;
        return serviceNotificationId;
    }

    /** Id of the notification-bar button notice. */
    public static int getForegroundNotificationId() {
        return foregroundNotificationId;
    }

    public static int nextNotificationId() {
        foregroundNotificationId = foregroundNotificationId == 0x5201 ? 0x5202 : 0x5201;
        return foregroundNotificationId;
    }

    /**
     * The floating button's own ongoing notice; null for a service that has none. When the
     * button's icon hides the notice, it carries "hide_notification", which SimiNLService snoozes.
     */
    public static Notification buildBackgroundNotification(Service service) {
        if (service instanceof KeepAliveService) {
            Notification notification = ((KeepAliveService) service).buildNotification();
            IconInfo icon = ShortcutIconHelper.loadShortcutIcon(2);
            if (icon != null && !icon.mForegroundService) {
                notification.extras.putBoolean("hide_notification", true);
            }
            return notification;
        }
        return null;
    }

    /**
     * Shows or removes the notification-bar button. Shown, its notice (icon and name of
     * iconInfo, tap runs its action) is put in the foreground by the calling service and handed
     * to the proximity and shake services; a caller that is no service starts ForegroundService,
     * which calls back here as a service. Without iconInfo a service falls back to its plain
     * background notice. Removed, the notice is cancelled and ForegroundService stopped.
     */
    public static void updateNotificationState(Context ctx, boolean show, IconInfo iconInfo, boolean replaceExisting) {
        if (ctx == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) ctx.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        if (!show) {
            nm.cancel(getForegroundNotificationId());
            if (ctx instanceof Service) {
                if (replaceExisting) {
                    ((Service) ctx).stopForeground(true);
                }
            } else {
                Intent intent = new Intent();
                intent.setClassName(ctx, FOREGROUND_SERVICE);
                ctx.stopService(intent);
            }
            return;
        }
        if (iconInfo == null) {
            if (ctx instanceof Service) {
                Notification notification = buildBackgroundNotification((Service) ctx);
                if (notification != null) {
                    int oldId = getServiceNotificationId();
                    startForegroundSafely((Service) ctx, nextServiceNotificationId(), notification);
                    nm.cancel(oldId);
                    nm.cancel(getForegroundNotificationId());
                }
            }
            return;
        }
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= 26) {
            channel = buildNotificationChannel("notification_background");
        }
        Notification notification = buildNotificationButton(ctx, iconInfo);
        new ForegroundNotifier(nm, ctx, replaceExisting).onNotificationBuilt(notification, channel);
        if (!(ctx instanceof Service)) {
            Intent intent = new Intent();
            intent.setClassName(ctx, FOREGROUND_SERVICE);
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    ctx.startForegroundService(intent);
                } else {
                    ctx.startService(intent);
                }
            } catch (Exception e) {
                DebugLog.log(TAG, "start notification button " + e.getMessage());
            }
        }
    }

    private static Notification buildNotificationButton(Context ctx, IconInfo iconInfo) {
        String title = !TextUtils.isEmpty(iconInfo.mShortcutName) ? iconInfo.mShortcutName : getShortcutName();
        Intent tapIntent;
        String text = null;
        if (iconInfo.mCustomType == -1) {
            if (iconInfo.mBoomMenuMode) {
                tapIntent = BoomMenuActivity.createIntent(ctx, 1, AppSettings.getInstance().getSessionId(), title);
            } else {
                tapIntent = buildLockScreenIntent(ctx);
                text = ctx.getString(R.string.lock);
            }
        } else {
            // 2009: the action of the notification button.
            tapIntent = FloatingActionActivity.createActionIntent(ctx, 2009, iconInfo,
                    AppSettings.getInstance().getSessionId(), title);
            tapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, R.string.notification_channel_background, tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "notification_background")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setShowWhen(false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(Notification.CATEGORY_SERVICE);
        if (text != null) {
            builder.setContentText(text);
        }
        Bitmap largeIcon = null;
        try {
            if (iconInfo.mSourceType == IconInfo.SOURCE_TYPE_RESOURCE_IMG && iconInfo.getIconResId() > 0) {
                largeIcon = BitmapFactory.decodeResource(ctx.getResources(), iconInfo.getIconResId());
            } else if (iconInfo.mSourceType == IconInfo.SOURCE_TYPE_USER_ICON) {
                largeIcon = BitmapFactory.decodeFile(getUserIconPath(ctx, iconInfo.mKey));
            }
        } catch (Exception e) {
            DebugLog.log(TAG, "notification icon " + e.getMessage());
        }
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        return builder.build();
    }

    /**
     * Keep-screen-on is on while the screen-off timeout holds its 15-day value.
     */
    public static boolean isKeepScreenOnEnabled() {
        if (appContext == null) {
            return false;
        }
        try {
            return Settings.System.getInt(appContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT)
                    == KEEP_SCREEN_ON_TIMEOUT;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    /**
     * The notice shown while keep-screen-on is on (id R.string.click_to_turn_off_feature, which
     * the keep-screen-on action cancels); tapping it runs that action again, turning it off.
     */
    public static void showKeepScreenOnNotification() {
        NotificationManager nm = notificationManager();
        if (nm == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel("notification_information") == null) {
            nm.createNotificationChannel(buildNotificationChannel("notification_information"));
        }
        Intent intent = new Intent(appContext, FloatingActionActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("fromType", 2008);
        intent.putExtra("actionType", 2);
        intent.putExtra("actionId", 41);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, R.string.click_to_turn_off_feature, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(appContext, "notification_information")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(appContext.getString(R.string.function_turn_on,
                        appContext.getString(R.string.keep_screen_on)))
                .setContentText(appContext.getString(R.string.click_to_turn_off_feature))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setShowWhen(false)
                .build();
        try {
            nm.notify(null, R.string.click_to_turn_off_feature, notification);
        } catch (SecurityException e) {
            // No notification permission (API 33+).
            DebugLog.log(TAG, "showKeepScreenOnNotification " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------------------------------
    // Toasts and dialogs

    private static void toast(Context ctx, String text, int duration) {
        Context target = ctx != null ? ctx : appContext;
        if (target == null || text == null) {
            return;
        }
        Toast.makeText(target, text, duration).show();
    }

    public static void showLongToast(Context ctx, String text) {
        toast(ctx, text, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context ctx, String text) {
        toast(ctx, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context ctx, String text) {
        toast(ctx, text, Toast.LENGTH_SHORT);
    }

    public static void showCustomToast(Context ctx, String text) {
        toast(ctx, text, Toast.LENGTH_LONG);
    }

    /**
     * On Xiaomi phones, where toasts of an app in the background may not show, the text goes to
     * SimiToastActivity; if that has not opened after a second, a plain toast shows it.
     */
    private static void showAppToast(String text, int duration) {
        if (appContext == null || text == null) {
            return;
        }
        if (RomPermissionUtils.isXiaomi(appContext)) {
            Intent intent = new Intent(appContext, SimiToastActivity.class);
            intent.putExtra("message", text);
            intent.putExtra("duration", duration);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            try {
                appContext.startActivity(intent);
                mainHandler.removeMessages(1000);
                mainHandler.sendMessageDelayed(mainHandler.obtainMessage(1000, duration, 0, text), 1000L);
                return;
            } catch (Exception e) {
                DebugLog.log(TAG, "showAppToast " + e.getMessage());
            }
        }
        Toast.makeText(appContext, text, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showWarningToast(String text) {
        showAppToast(text, 1);
    }

    public static void showNotificationToast(String text) {
        showAppToast(text, 2);
    }

    /**
     * Said instead of running a setting while the banner ad gates it: the ad is to be tapped.
     */
    public static void showAdClickMessage(Context ctx, String tag) {
        DebugLog.log(TAG, "showAdClickMessage " + tag);
        if (ctx == null) {
            return;
        }
        showCustomToast(ctx, ctx.getString(R.string.ad_click_message));
    }

    /**
     * Thanks for an ad click: ads stay away for the days remote config gives.
     */
    public static void showAdClickNotifyToast(Context ctx) {
        if (ctx == null) {
            return;
        }
        long days = RemoteConfigMgr.getAdClickNotifyTime();
        showCustomToast(ctx, ctx.getString(R.string.ad_click_notify_n_day_free, String.valueOf(days)));
    }

    public static void showAccessFreeTodayToast(Context ctx) {
        if (ctx == null) {
            return;
        }
        showCustomToast(ctx, ctx.getString(R.string.access_free_today));
    }

    public static void showInfoDialog(FragmentActivity activity, String tag, int titleResId, int messageResId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        BaseDialogFragment dialog = DialogFactory.create(true);
        dialog.titleResId = titleResId;
        dialog.messageResId = messageResId;
        dialog.setPositiveButton(android.R.string.ok, () -> {
        }, true);
        dialog.showSafely(activity.getSupportFragmentManager(), tag);
    }

    /**
     * The feature belongs to the paid version: offers the subscription page, the paid version or
     * ad-free days, as remote config allows.
     */
    public static void showUpgradeDialog(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        BaseDialogFragment dialog = DialogFactory.create(true);
        dialog.titleResId = R.string.upgrade_to_paid_version;
        dialog.messageResId = R.string.upgrade_feature_message;
        dialog.setPositiveButton(R.string.upgrade_to_paid_version, () -> {
            if (RemoteConfigMgr.isSubscriptionEnabled()) {
                launchSubscribePage();
            } else if (RemoteConfigMgr.isPaidVersionAvailable()) {
                openPaidVersionStore();
            } else {
                launchRewardedAd(false);
            }
        }, true);
        dialog.negativeTextResId = android.R.string.cancel;
        dialog.negativeListener = () -> {
        };
        dialog.showSafely(activity.getSupportFragmentManager(), "upgrade dialog");
    }

    /**
     * No app picks or opens the image: offers to install the photos app.
     */
    public static void showInstallPhotoPickerDialog(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        BaseDialogFragment dialog = DialogFactory.create(true);
        dialog.messageResId = R.string.install_for_free;
        dialog.setPositiveButton(R.string.dlg_nv_btn_install, () -> openStorePage(PHOTOS_PACKAGE, "", false), true);
        dialog.negativeTextResId = android.R.string.cancel;
        dialog.negativeListener = () -> {
        };
        dialog.showSafely(activity.getSupportFragmentManager(), "install photo picker dialog");
    }

    public static void showImagePickFailed(FragmentActivity activity) {
        showInstallPhotoPickerDialog(activity);
    }

    public static void showImagePickError(FragmentActivity activity) {
        showInstallPhotoPickerDialog(activity);
    }

    private static boolean canPickImage(Context ctx) {
        if (ctx == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        return !ctx.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean hasPhotoPicker(Context ctx) {
        return canPickImage(ctx);
    }

    public static boolean isImagePickAllowed(Context ctx) {
        return canPickImage(ctx);
    }

    public static String getInvalidAppMessage() {
        return appContext != null ? appContext.getString(R.string.invalid_app) : "";
    }

    public static String getLaunchErrorMessage() {
        return appContext != null ? appContext.getString(R.string.app_launch_error) : "";
    }

    // ---------------------------------------------------------------------------------------
    // Screen capture and recording

    /**
     * Starts a screenshot without any screen when nothing needs asking (storage permission, and
     * either the accessibility screenshot or a granted media projection). Returns false when a
     * screen is needed.
     */
    public static boolean startScreenCaptureIfPermitted(Context ctx) {
        if (ctx == null) {
            return false;
        }
        AppSettings settings = AppSettings.getInstance();
        if (Build.VERSION.SDK_INT >= 29 && !settings.useMediaProjection() && !isAccessibilityEnabled()) {
            return false;
        }
        String[] permissions = Build.VERSION.SDK_INT < 33 ? PermissionHelper.PermissionGroups.storagePermissions
                : new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        if (PermissionHelper.isAnyDenied(permissions)) {
            return false;
        }
        Intent projection = null;
        if (settings.useMediaProjection()) {
            projection = ScreenCaptureActivity.projectionIntent;
            if (projection == null) {
                return false;
            }
        }
        if (settings.getCaptureCountDown() > 0) {
            ScreenCaptureService.requestCountDown(ctx);
        } else {
            ScreenCaptureService.startCapture(ctx, projection, settings.getCountDownSeconds() <= 0);
        }
        return true;
    }

    public static boolean handleDirectAction(Context ctx) {
        return startScreenCaptureIfPermitted(ctx);
    }

    /**
     * Starts recording without any screen when the capture consent is cached and the needed
     * permissions are granted. Returns false when a screen is needed.
     */
    public static boolean startScreenRecording(Context ctx, boolean countDown) {
        if (ctx == null || ScreenRecorderActivity.projectionResultIntent == null) {
            return false;
        }
        ScreenRecorderConfig config = ScreenRecorderConfig.create(ctx);
        String[] storage = Build.VERSION.SDK_INT < 33 ? PermissionHelper.PermissionGroups.storagePermissions
                : new String[]{Manifest.permission.READ_MEDIA_VIDEO};
        String[] permissions = config.mIsAudioEnabled
                ? ScreenUtils.concat(PermissionHelper.PermissionGroups.audioPermissions, storage) : storage;
        if (PermissionHelper.isAnyDenied(permissions)) {
            return false;
        }
        if (countDown) {
            ScreenRecorderService.startCountDown(ctx, config);
        } else {
            ScreenRecorderService.startRecord(ctx, config);
        }
        return true;
    }

    public static boolean handleRecorderAction(Context ctx, boolean countDown) {
        return startScreenRecording(ctx, countDown);
    }

    /**
     * The folder screenshots are saved to, as chosen in the capture settings.
     */
    public static String getScreenCaptureFolder() {
        String type = AppSettings.getInstance().prefs.getString("ScreenCaptureFolderType", "TYPE_DIRECTORY_PICTURES");
        if ("TYPE_DIRECTORY_DCIM".equalsIgnoreCase(type)) {
            return AppSettings.dcimPath;
        } else if ("TYPE_DIRECTORY_ROOT".equalsIgnoreCase(type)) {
            return AppSettings.rootPath;
        } else if ("TYPE_DIRECTORY_PICTURES".equalsIgnoreCase(type)) {
            return AppSettings.picturesPath;
        }
        return AppSettings.getInstance().prefs.getString("ScreenCaptureCustomPath", AppSettings.picturesPath);
    }

    /**
     * The content Uri of a saved picture or video, looked up in the media store by its path.
     */
    private static Uri findMediaUri(String path, boolean video) {
        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = appContext.getContentResolver().query(collection,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?",
                new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(collection, String.valueOf(cursor.getLong(0)));
            }
        } catch (Exception e) {
            DebugLog.log(TAG, "findMediaUri " + e.getMessage());
        }
        return null;
    }

    /**
     * An ACTION_EDIT intent for the file, or null when no app edits this kind of file (or the
     * file cannot be shared). A null path only asks whether an editor exists.
     */
    private static Intent buildEditIntent(String path, boolean video) {
        if (appContext == null) {
            return null;
        }
        String type = video ? "video/*" : "image/*";
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType(type);
        if (appContext.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return null;
        }
        if (path == null) {
            return intent;
        }
        Uri uri = findMediaUri(path, video);
        if (uri == null) {
            // A file Uri may leave the app only below API 24.
            if (Build.VERSION.SDK_INT >= 24) {
                return null;
            }
            uri = Uri.fromFile(new File(path));
        }
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public static Intent buildPhotoEditIntent(String path) {
        return buildEditIntent(path, false);
    }

    public static Intent buildVideoEditIntent(String path) {
        return buildEditIntent(path, true);
    }

    // ---------------------------------------------------------------------------------------
    // Icons and files

    private static File screenlockFolder(Context ctx) {
        File folder = new File(ctx.getFilesDir(), "screenlock");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            DebugLog.log(TAG, "can not create folder " + folder.getPath());
        }
        return folder;
    }

    /**
     * files/screenlock/KEY_user_icon.png, where backup and restore look for user icons.
     */
    public static String getUserIconPath(Context ctx, int key) {
        if (ctx == null) {
            ctx = appContext;
        }
        if (ctx == null) {
            return "";
        }
        return new File(screenlockFolder(ctx), key + "_user_icon.png").getPath();
    }

    /**
     * files/screenlock/ID_boom_menu_bk.jpg, the background picture of a boom menu.
     */
    public static String getBackgroundImagePath(Context ctx, long boomMenuId) {
        if (ctx == null) {
            ctx = appContext;
        }
        if (ctx == null) {
            return "";
        }
        return new File(screenlockFolder(ctx), boomMenuId + "_boom_menu_bk.jpg").getPath();
    }

    /**
     * Where the icon cropper writes its result before it is shaped.
     */
    public static Uri getCropTempUri() {
        if (appContext == null) {
            return null;
        }
        return Uri.fromFile(new File(appContext.getCacheDir(), "crop_temp.png"));
    }

    /**
     * The ids of the user's icons, kept comma-separated under "IconSet".
     */
    public static ArrayList<Integer> getIconSet() {
        ArrayList<Integer> ids = new ArrayList<>();
        String value = AppSettings.getInstance().prefs.getString("IconSet", "");
        if (TextUtils.isEmpty(value)) {
            return ids;
        }
        for (String id : value.split(",")) {
            if (!TextUtils.isEmpty(id)) {
                try {
                    ids.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    DebugLog.log(TAG, "getIconSet " + id);
                }
            }
        }
        return ids;
    }

    public static void saveIconSet(ArrayList<Integer> ids) {
        AppSettings.getInstance().prefs.putString("IconSet", ids == null ? "" : TextUtils.join(",", ids));
    }

    public static Drawable getDefaultIconDrawable() {
        return appContext.getPackageManager().getDefaultActivityIcon();
    }

    // ---------------------------------------------------------------------------------------
    // Screen metrics

    public static int dpToPx(float dp) {
        return (int) (dp * appContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The status bar height; with includeCutout, at least the top cutout of the screen (API 29+).
     */
    public static int getStatusBarHeight(boolean includeCutout) {
        int height = ScreenUtils.getStatusBarHeight(appContext);
        if (includeCutout && Build.VERSION.SDK_INT >= 29 && appContext != null) {
            WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm != null ? wm.getDefaultDisplay() : null;
            DisplayCutout cutout = display != null ? display.getCutout() : null;
            if (cutout != null) {
                height = Math.max(height, cutout.getSafeInsetTop());
            }
        }
        return height;
    }

    public static int getNavigationBarHeight() {
        return ScreenUtils.getNavigationBarHeight(appContext, getScreenCategory());
    }

    public static int getActionBarHeight(Context ctx) {
        TypedValue value = new TypedValue();
        if (ctx != null && ctx.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, ctx.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * The screen orientation, Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getScreenCategory() {
        return ScreenUtils.getOrientation(appContext);
    }

    public static int getScreenDensityDpi() {
        return appContext.getResources().getDisplayMetrics().densityDpi;
    }

    public static boolean isTablet() {
        return appContext != null && appContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    // ---------------------------------------------------------------------------------------
    // Views

    /**
     * Shows view with a fade-in that starts after startOffset ms.
     */
    public static void fadeInView(View view, long startOffset, Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(view.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        animation.setStartOffset(startOffset);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * Fades view out after startOffset ms and then hides it.
     */
    public static void fadeOutView(final View view, long startOffset) {
        if (view == null) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(view.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        animation.setStartOffset(startOffset);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * The pop of a countdown digit: grows from half size while fading in.
     */
    public static void animateScaleIn(View view) {
        if (view == null) {
            return;
        }
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(0.0f, 1.0f));
        set.setDuration(view.getResources().getInteger(android.R.integer.config_shortAnimTime));
        view.startAnimation(set);
    }

    /**
     * Full screen: status and navigation bars hidden until swiped in.
     */
    public static void hideSystemBars(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // ---------------------------------------------------------------------------------------
    // Vibration

    /**
     * One pulse of durationMs.
     */
    public static long[] buildVibrationPattern(int durationMs) {
        return new long[]{0L, durationMs};
    }

    public static void vibrateSafely(Vibrator vibrator, long[] pattern) {
        if (vibrator == null || pattern == null || !vibrator.hasVibrator()) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
            } else {
                vibrator.vibrate(pattern, -1);
            }
        } catch (Exception e) {
            DebugLog.log(TAG, "vibrate " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------------------------------
    // Fingerprint

    private static FingerprintManager fingerprintManager(Context ctx) {
        if (ctx == null || Build.VERSION.SDK_INT < 23) {
            return null;
        }
        return (FingerprintManager) ctx.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static boolean isFingerprintSupported(Context ctx) {
        FingerprintManager fm = fingerprintManager(ctx);
        try {
            return fm != null && fm.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean isFingerprintEnrolled(Context ctx) {
        FingerprintManager fm = fingerprintManager(ctx);
        try {
            return fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------
    // App, locale and install facts

    public static String getAppName() {
        return appContext.getString(R.string.app_name);
    }

    /**
     * The app's label as the system shows it, e.g. in the accessibility settings.
     */
    public static String getShortcutName() {
        if (appContext == null) {
            return "";
        }
        return appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
    }

    public static String getIso3Language() {
        Locale locale = Locale.getDefault();
        try {
            return locale.getISO3Language();
        } catch (MissingResourceException e) {
            return locale.getLanguage();
        }
    }

    public static String getIso3Country() {
        Locale locale = Locale.getDefault();
        try {
            return locale.getISO3Country();
        } catch (MissingResourceException e) {
            return locale.getCountry();
        }
    }

    /**
     * Whole days since "AppInstallTime", or since the package was first installed when that is
     * not stored.
     */
    public static int getDaysSinceInstall() {
        long installTime = AppSettings.getInstance().prefs.getLong("AppInstallTime", -1L);
        if (installTime <= 0L && appContext != null) {
            try {
                installTime = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }
        if (installTime <= 0L) {
            return 0;
        }
        return (int) Math.max(0L, (System.currentTimeMillis() - installTime) / DAY_MILLIS);
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0L, millis / 1000L);
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long secs = seconds % 60L;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    private static boolean isPackageInstalled(String packageName) {
        if (appContext == null) {
            return false;
        }
        try {
            appContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isStreamingAppInstalled() {
        return isPackageInstalled(STREAMING_APP_PACKAGE);
    }

    /**
     * Whether the streaming app is the one in the foreground.
     */
    public static boolean isStreamingAppPackage() {
        return STREAMING_APP_PACKAGE.equals(currentAppPackage);
    }

    public static boolean isChromeInstalled() {
        return isPackageInstalled(CHROME_PACKAGE);
    }

    // ---------------------------------------------------------------------------------------
    // Launcher components

    private static boolean isComponentEnabled(ComponentName name) {
        PackageManager pm = appContext.getPackageManager();
        int state = pm.getComponentEnabledSetting(name);
        if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            return true;
        }
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            return false;
        }
        // Default state: what the manifest says.
        try {
            int flags = Build.VERSION.SDK_INT >= 24 ? PackageManager.MATCH_DISABLED_COMPONENTS
                    : PackageManager.GET_DISABLED_COMPONENTS;
            ActivityInfo info = pm.getActivityInfo(name, flags);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void setComponentEnabled(ComponentName name, boolean enabled) {
        try {
            appContext.getPackageManager().setComponentEnabledSetting(name,
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            DebugLog.log(TAG, "setComponentEnabled " + name + " " + e.getMessage());
        }
    }

    /**
     * The lock button in the app list (LauncherLockScreenActivity).
     */
    public static boolean isLauncherIconEnabled() {
        return appContext != null && isComponentEnabled(new ComponentName(appContext, LauncherLockScreenActivity.class));
    }

    public static void setLauncherIconEnabled(boolean enabled) {
        if (appContext != null) {
            setComponentEnabled(new ComponentName(appContext, LauncherLockScreenActivity.class), enabled);
        }
    }

    /**
     * The launcher entry of the icon chosen under "AppIcon" (MainActivity or MainActivity2..5).
     */
    private static ComponentName chosenLauncherComponent() {
        String iconName = AppSettings.getInstance().prefs.getString("AppIcon", "APP_ICON_DEFAULT");
        String className;
        if ("APP_ICON_2".equals(iconName)) {
            className = "com.welsaro.screenlock.MainActivity2";
        } else if ("APP_ICON_3".equals(iconName)) {
            className = "com.welsaro.screenlock.MainActivity3";
        } else if ("APP_ICON_4".equals(iconName)) {
            className = "com.welsaro.screenlock.MainActivity4";
        } else if ("APP_ICON_5".equals(iconName)) {
            className = "com.welsaro.screenlock.MainActivity5";
        } else {
            className = "com.welsaro.screenlock.MainActivity";
        }
        return new ComponentName(appContext.getPackageName(), className);
    }

    /**
     * Whether the launcher shows the transparent app icon instead of the chosen one.
     */
    public static boolean isTransparentActivityEnabled() {
        return appContext != null
                && isComponentEnabled(new ComponentName(appContext.getPackageName(), TRANSPARENT_MAIN_ACTIVITY));
    }

    public static void switchTransparentMainActivity(boolean transparent) {
        if (appContext == null) {
            return;
        }
        ComponentName transparentName = new ComponentName(appContext.getPackageName(), TRANSPARENT_MAIN_ACTIVITY);
        ComponentName chosen = chosenLauncherComponent();
        // The new entry is enabled first, so the launcher never has none.
        if (transparent) {
            setComponentEnabled(transparentName, true);
            setComponentEnabled(chosen, false);
        } else {
            setComponentEnabled(chosen, true);
            setComponentEnabled(transparentName, false);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Paid version, ads and store pages

    public static void launchSubscribePage() {
        if (appContext == null) {
            return;
        }
        Intent intent = new Intent(appContext, SubscribeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        appContext.startActivity(intent);
    }

    public static void launchRewardedAd(boolean fromSubscribePage) {
        if (appContext == null) {
            return;
        }
        Intent intent = new Intent(appContext, RewardedAdActivity.class);
        intent.putExtra("fromSubscribePage", fromSubscribePage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        appContext.startActivity(intent);
    }

    /**
     * The subscription page; without preferSubscription and with subscriptions off in remote
     * config, the ad-free-days page instead.
     */
    public static void openSubscriptionPage(boolean preferSubscription) {
        if (preferSubscription || RemoteConfigMgr.isSubscriptionEnabled()) {
            launchSubscribePage();
        } else {
            launchRewardedAd(false);
        }
    }

    /**
     * True once the ad-free days earned by watching ads have run out (or none were earned).
     */
    public static boolean isAdFreeExpired() {
        return System.currentTimeMillis() >= AppSettings.getInstance().prefs.getLong("AdFreeExpiredTime", 0L);
    }

    /**
     * Whether a setting may be held back by an ad: not paid and no ad-free days left.
     */
    public static boolean shouldShowAdsAfterSettings() {
        return !AppSettings.isPremium() && isAdFreeExpired();
    }

    /**
     * Adds days to the ad-free time, counted from now when it has already run out.
     */
    public static void extendAdFreeDays(int days) {
        long expiry = AppSettings.getInstance().prefs.getLong("AdFreeExpiredTime", 0L);
        long start = Math.max(System.currentTimeMillis(), expiry);
        AppSettings.getInstance().prefs.putLong("AdFreeExpiredTime", start + days * DAY_MILLIS);
    }

    /**
     * Whole ad-free days left, rounded up; 0 once they have run out.
     */
    public static int getAdFreeDaysLeft() {
        long left = AppSettings.getInstance().prefs.getLong("AdFreeExpiredTime", 0L) - System.currentTimeMillis();
        if (left <= 0L) {
            return 0;
        }
        return (int) ((left + DAY_MILLIS - 1L) / DAY_MILLIS);
    }

    private static boolean viewUri(String uri) {
        if (appContext == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            appContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The store page of packageName (query is appended, e.g. a referrer): the store app first,
     * then the web page; webOnly skips the store app.
     */
    public static void openStorePage(String packageName, String query, boolean webOnly) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        String suffix = packageName + (query == null ? "" : query);
        if (!webOnly && viewUri("market://details?id=" + suffix)) {
            return;
        }
        if (!viewUri("https://play.google.com/store/apps/details?id=" + suffix)) {
            showLongToast(appContext, appContext.getString(R.string.warning_not_support));
        }
    }

    /**
     * Opens url with encodedQuery appended; without a url, this app's store page.
     */
    public static void openStoreLink(String url, String encodedQuery, boolean marketFirst) {
        if (appContext == null) {
            return;
        }
        String query = encodedQuery == null ? "" : encodedQuery;
        if (TextUtils.isEmpty(url)) {
            openStorePage(appContext.getPackageName(), query, !marketFirst);
        } else if (!viewUri(url + query)) {
            showLongToast(appContext, appContext.getString(R.string.warning_not_support));
        }
    }

    /**
     * This app's store page.
     */
    public static void openPlayStoreListing(boolean webOnly) {
        if (appContext != null) {
            openStorePage(appContext.getPackageName(), "", webOnly);
        }
    }

    /**
     * This app's store page: the store app (with marketFirst) or else the web page.
     */
    public static void openMarketOrWeb(boolean marketFirst) {
        if (appContext != null) {
            openStorePage(appContext.getPackageName(), "", !marketFirst);
        }
    }

    /**
     * The store page of the paid version.
     */
    public static void openPaidVersionStore() {
        if (appContext != null) {
            openStorePage(appContext.getString(R.string.paid_version_package),
                    "&referrer=utm_source%3D" + appContext.getPackageName(), false);
        }
    }

    /**
     * The help page, at entry id when id is 0 or more.
     */
    public static void openFaq(int id) {
        if (appContext == null) {
            return;
        }
        String url = appContext.getString(R.string.faq_url);
        if (id >= 0) {
            url = url + "#" + id;
        }
        SimiWebPageActivity.launch("FAQ", appContext.getString(R.string.faq), url);
    }

    /**
     * The help entry of a setup dialog, e.g. 9 for the accessibility service.
     */
    public static void notifyAction(int faqId) {
        openFaq(faqId);
    }
}
