package app.accessibility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

import dialog.DialogFactory;
import logging.Logger;

/**
 * 各厂商 ROM 权限设置界面与权限状态工具
 */
public final class RomPermissionUtils {
    /**
     * Lower bound for resource ids in getStringFromPackage. Any id at or below it counts as not
     * found.
     */
    public static final int NO_RESULT = 0;

    /**
     * True only on the Xiaomi ROM type with a permission editor that resolves. A null context
     * gives false.
     */
    public static boolean hasMiuiPermissionIntent(Context context) {
        Intent intent = null;
        if (context != null) {
            String type = RomPermissionUtils.getRomType(context);

            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("Xiaomi")) {
                intent = RomPermissionUtils.getMiuiPermissionIntent(context);
            }
        }
        return intent != null;
    }

    /**
     * Null context or an unknown ROM gives false, because getRomType returns "Other". The Huawei
     * page counts only from API 24 on.
     */
    public static boolean hasAutoStartPermissionPage(Context context) {
        String type = RomPermissionUtils.getRomType(context);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if (type.equalsIgnoreCase("Xiaomi")) {

            boolean result = false;
            if (context != null) {
                String type_xiaomi = RomPermissionUtils.getRomType(context);

                if (!TextUtils.isEmpty(type_xiaomi) && type_xiaomi.equalsIgnoreCase("Xiaomi")) {
                    result = RomPermissionUtils.getMiuiPermissionIntent(context) != null;
                }
            }
            return result;
        } else if (type.equalsIgnoreCase("Samsung")) {
            Intent intent = new Intent();
            // The same intent is passed as both intent arguments, and it counts only when
            // setComponentAndCheck returns true.
            boolean hasActivityFor = DialogFactory.setComponentAndCheck("com.sec.android.app.launcher", "com.android.homescreen.settings.HomeScreenSettingsActivity", intent, context, intent);

            return (hasActivityFor ? intent : null) != null;
        } else if (type.equalsIgnoreCase("vivo")) {
            return getVivoPermissionIntent(context) != null;
        } else if (type.equalsIgnoreCase("OPPO")) {
            return getOppoPermissionIntent(context) != null;
        } else if (type.equalsIgnoreCase("Huawei")) {

            Intent intent = null;
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                intent = getAppDetailsIntent(context);
                intent = ScreenUtils.hasActivityFor(context, intent) ? intent : null;
            }
            return intent != null;
        }
        return false;
    }

    /**
     * The context only guards against null. The answer comes from Build.MANUFACTURER, compared
     * without regard to case.
     */
    public static boolean isHuawei(Context context) {
        if (null == context) {
            return false;
        }
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer))
            return false;
        else
            return manufacturer.equalsIgnoreCase("Huawei");
    }

    /**
     * [app是否已经不受电池优化] [当app未被系统列为不受电池优化时返回false，反之返回true]
     * <p>
     * 6.0 以下返回true.
     *
     * @param context
     * @return true app不受系统的电池优化
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // A null context reports true, the same as below M, so callers will not open the battery
        // page.
        if (null == context) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // A missing PowerManager is also reported as ignoring optimizations.
            return pm == null || pm.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return true;
    }

    /**
     * The ROMs this class treats specially (Huawei, Xiaomi), on which the fake power-off screen's
     * fingerprint unlock defaults to off.
     */
    public static boolean isRestrictedRom(Context context) {
        return isHuawei(context) || isXiaomi(context);
    }

    /**
     * Same rule as isHuawei: null context or empty manufacturer gives false.
     */
    public static boolean isXiaomi(Context context) {
        if (null == context) {
            return false;
        }
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer))
            return false;
        else
            return manufacturer.equalsIgnoreCase("Xiaomi");
    }

    /**
     * Same rule as isHuawei: null context or empty manufacturer gives false.
     */
    public static boolean isSamsung(Context context) {
        if (null == context) {
            return false;
        }
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer))
            return false;
        else
            return manufacturer.equalsIgnoreCase("Samsung");
    }

    /**
     * [进入指定厂商的自启动设置界面]
     *
     * @param activity
     */
    public static void launchAutoStartSetting(Activity activity) {
        if (null == activity) return;
        Intent intent = getAutoStartIntent(activity);
        if (intent == null) {
            return;
        }
        try {
            // Resolving with MATCH_DEFAULT_ONLY first means an intent no activity can handle is
            // skipped without starting anything. Other exceptions are logged.
            List<ResolveInfo> resolve = activity.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            int size = resolve.size();
            if (size > 0) {
                // NEW_TASK lets the same flags work when started outside an activity task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Logger logger = Logger.getInstance();
            android.support.v4.media.LogText.logError(e, new StringBuilder("launchAutoStartupSetting "), logger, "b");
        }
    }

    /**
     * [进入指定厂商的 boost locked app 设置界面]
     *
     * @param activity
     */
    public static void launchBoostLockedAppSetting(Activity activity) {
        if (null == activity) return;
        Intent intent = getBoostLockedAppIntent(activity);
        if (intent == null) {
            return;
        }
        try {
            // Same resolve-before-start rule as launchAutoStartSetting.
            List<ResolveInfo> resolve = activity.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            int size = resolve.size();
            if (size > 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Logger logger = Logger.getInstance();
            android.support.v4.media.LogText.logError(e, new StringBuilder("launchBoostLockedAppSetting "), logger, "b");
        }
    }

    /**
     * 直接进入拨号界面
     *
     * @param context
     */
    public static void openDialer(Context context) {
        // Context must be non-null. If no dialer handles ACTION_DIAL, ACTION_CALL_BUTTON is tried,
        // and a second failure is thrown to the caller.
        Intent intent = new Intent();
        try {
            intent.setAction(Intent.ACTION_DIAL);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setAction(Intent.ACTION_CALL_BUTTON);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * [进入指定app的"在其他应用的上层显示"界面]
     *
     * @param context
     */
    public static void launchDrawOverlaysSettingPage(Context context) {
        // Context must be non-null. Start failures are logged and not thrown.
        Intent intent = getOverlaySettingsIntent(context);
        if (intent == null) {
            return;
        }
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger logger = Logger.getInstance();
            android.support.v4.media.LogText.logError(e, new StringBuilder("launchDrawOverlaysSettingPage "), logger, "b");
        }
    }
    
    public static void openSettings(Context context) {
        if (null == context) {
            return;
        }
        // ActivityNotFoundException from startActivity is not caught here.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    /**
     * 向系统设置开启"修改系统设置"
     *
     * @param context
     */
    public static void openWriteSettingsPage(Context context) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package URI opens the write-settings page for this app only.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchIgnoreBatteryOptimizationSetting(Activity activity) {
        if (null == activity) return;
        Intent intent = getIgnoreBatteryOptimizationIntent(activity);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The intent has already been resolved by getIgnoreBatteryOptimizationIntent, and
            // startActivity is not wrapped in try.
            activity.startActivity(intent);
        }
    }

    /**
     * 小米设备上为通知启用自定义图标
     *
     * @param context
     * @param notification
     */
    public static void setMiNotificationIcon(Context context, Notification notification) {
        if (!isXiaomi(context)) {
            return;
        }
        try {
            // The vendor object is fully set up before it is attached, so a failed field lookup
            // leaves the notification unchanged. Every failure is logged.
            Object miNotification = Class.forName("android.app.MiuiNotification").newInstance();
            Field customizedIcon = miNotification.getClass().getDeclaredField("customizedIcon");
            customizedIcon.setAccessible(true);
            customizedIcon.set(miNotification, true);
            Field field = notification.getClass().getField("extraNotification");
            field.setAccessible(true);
            field.set(notification, miNotification);
        } catch (Exception e) {
            Logger logger = Logger.getInstance();
            android.support.v4.media.LogText.logError(e, new StringBuilder("setMiNotificationIcon "), logger, "b");
        }
    }

    public static void setOpMode(Context context, int appOp) {
        AppOpsManager appOpsService = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // setMode(int, int, String, int) is a hidden AppOpsManager method, so it is looked up
            // by reflection. Lookup or invoke failures, including permission errors wrapped in
            // InvocationTargetException, are logged and not thrown.
            Method method = AppOpsManager.class.getDeclaredMethod("setMode",
                    int.class, int.class, String.class, int.class);
            // Binder.getCallingUid() gives this process's own uid when no binder call is in
            // progress.
            method.invoke(appOpsService, appOp, Binder.getCallingUid(), context.getPackageName(),
                    AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            Logger logger = Logger.getInstance();
            android.support.v4.media.LogText.logError(e, new StringBuilder("setMode ").append(appOp).append(" "), logger, "b");
        }
    }

    /**
     * 允许悬浮框
     *
     * @param context
     * @return
     */
    public static boolean canDrawOverlaysCompat(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From M on, Settings.canDrawOverlays alone decides the result. setAppOp is called
            // only after a grant and does not change the return value.
            if (Settings.canDrawOverlays(context)) {
                RomPermissionUtils.setAppOp(context, "android:system_alert_window");
                return true;
            } else {
                return false;
            }
        } else {
            // Pre-M path: check op 24, try to set it to allowed, then check again. Only the second
            // check decides whether the set took effect.
            if (checkOp24(context)) {
                return true;
            }
            // 修改悬浮框模式为24
            setOpMode(context, 24);

            if (checkOp24(context)) {
                return true;
            } else {
                // 是否前往系统设置 开启"悬浮窗"
                boolean has_setting_page = getOverlaySettingsIntent(context) != null;
                if (has_setting_page) {
                    DialogFactory.logError("b", "canDrawOverlays false has setting page");
                    return false;
                } else {
                    DialogFactory.logError("b", "canDrawOverlays true no setting page");
                }
                return true;
            }
        }
    }

    /**
     * [检查权限"使用情况访问"是否授权]
     *
     * <p>
     * 仅在 {@link Build.VERSION_CODES#O Android 8.0} 及之后的版本检查, 之前的版本默认已授权
     * </p>
     *
     * @param context
     * @return
     */
    public static boolean hasUsageStatsPermission(Context context) {
        // Below API 26 this always reports true without querying.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getApplicationContext().getSystemService("usagestats");
            if (usageStatsManager == null) {
                return false;
            }

            Calendar instance;
            List<UsageStats> usageStatsList;

            instance = Calendar.getInstance();
            instance.add(Calendar.HOUR_OF_DAY, -24);
            // Permission is inferred from data, not checked directly. Called at 10:00, this asks
            // for stats from 10:00 the day before until now. Calendar.add rolls the date back
            // across the day boundary.
            usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, instance.getTimeInMillis(), System.currentTimeMillis());

            // A null or empty list counts as not granted. This includes a granted app that has no
            // usage records in the last 24 hours.
            if (usageStatsList == null || usageStatsList.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 允许修改系统设置
     * Android6.0 获得"修改系统设置"权限
     *
     * @param context
     * @return
     */
    public static boolean canWriteSettingsCompat(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(context)) {
                RomPermissionUtils.setAppOp(context, "android:write_settings");
                return true;
            } else {
                return false;
            }
        } else {
            // Pre-M, op 23 is set and true is returned whatever the outcome. setOpMode logs
            // failures and does not report them.
            RomPermissionUtils.setOpMode(context, 23);
            return true;
        }
    }

    public static boolean checkOp24(Context context) {
        AppOpsManager appOpsService = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int op = 24;
        boolean can = false;
        try {
            Class appOpsClass = AppOpsManager.class;
            // Reflective call to the hidden checkOp(int, int, String). Any failure leaves can
            // false, and only MODE_ALLOWED maps to true.
            Method method = appOpsClass.getDeclaredMethod("checkOp", new Class[]{int.class, int.class, String.class});
            int result = (int) method.invoke(appOpsService, op, Binder.getCallingUid(), context.getPackageName());
            can = result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Logger logger = Logger.getInstance();
            android.support.v4.media.LogText.logError(e, new StringBuilder("checkOp 24 "), logger, "b");
        }

        return can;
    }

    /**
     * The op name goes to AppOpsManager.checkOp along with the calling uid and package. Nothing is
     * returned, and exceptions are logged only.
     */
    public static void setAppOp(Context context, String appOp) {
        try {
            int callingUid = Binder.getCallingUid();
            String packageName = context.getPackageName();
            ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).checkOp(appOp, callingUid, packageName);

        } catch (Exception e) {
            Logger logger = Logger.getInstance();
            android.support.v4.media.LogText.logError(e, android.support.v4.media.c_2.m("checkOp23 ", appOp, " "), logger, "b");
        }
    }

    /**
     * Vendor op code read by getXiaomiShortcutPermission. The public checkOp API takes op names,
     * so the int form is reached by reflection.
     */
    private static final int xiaomiShortcutOpCode = 10017;

    /**
     * Vendor op code read by getXiaomiOpState.
     */
    static final int xiaomiAutoStartOpCode = 10021;

    /**
     * 判断创建桌面快捷方式权限
     * 0 允许, 1 拒绝, 2 询问
     * -1 未知厂商或检查出错
     */
    public static int getShortcutPermissionStatus(Context context) {
        /*
          权限名称：创建桌面快捷方式
         */
        String type = getRomType(context);

        // getRomType never returns an empty string. Unknown ROMs, a null context and "Honor"
        // devices all reach the final -1.
        if (TextUtils.isEmpty(type))
            return -1;

        try {
            if (type.equalsIgnoreCase("Xiaomi")) {
                return getXiaomiShortcutPermission(context);
            }
            if (type.equalsIgnoreCase("OPPO")) {
                return getOppoShortcutPermission(context);
            }
            if (type.equalsIgnoreCase("vivo")) {
                return getVivoShortcutPermission(context);
            }
            if (type.equalsIgnoreCase("Huawei")) {
                return getHuaweiShortcutPermission(context);
            }
        } catch (SecurityException e) {
            String logTag = "b";
            Logger.getInstance().log(logTag, "getAddHomeShortcutPermission " + e.getMessage());
        }
        return -1;
    }

    /**
     * [华为创建桌面快捷方式权限]
     */
    public static int getHuaweiShortcutPermission(Context context) {
        // The four reflective failures map to -1. The result is 0 or 1 only; 2 is never returned.
        if (null == context) {
            return -1;
        }
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        try {
            Class permissionManagerClass = Class.forName("com.huawei.hsm.permission.PermissionManager");
            Method canSendBroadcastMethod = permissionManagerClass.getDeclaredMethod("canSendBroadcast", new Class[]{Context.class, Intent.class});
            // canSendBroadcast is asked about the shortcut-install broadcast intent built above.
            boolean canBroadcast = (boolean) canSendBroadcastMethod.invoke(permissionManagerClass, context, intent);
            return canBroadcast ? 0 : 1;
        } catch (ClassNotFoundException e) {
            return -1;
        } catch (NoSuchMethodException e) {
            return -1;
        } catch (IllegalAccessException e) {
            return -1;
        } catch (InvocationTargetException e) {
            return -1;
        }
    }

    /**
     * [Xiaomi 创建桌面快捷方式权限]
     * 0 权限已开启, 1 权限关闭 ,2 权限需要询问用户
     * -1 错误
     */
    public static int getXiaomiShortcutPermission(Context context) {
        if (null == context) {
            return -1;
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String pkgName = context.getApplicationContext().getPackageName();
            int uid = context.getApplicationInfo().uid;
            Class appOpsClass;
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            // Hidden checkOpNoThrow(int, int, String) takes the uid from ApplicationInfo, not the
            // binder caller.
            Method checkOpNoThrowMethod = appOpsClass.getDeclaredMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            Object result = checkOpNoThrowMethod.invoke(manager, xiaomiShortcutOpCode, uid, pkgName);
            if (result == null) {
                return -1;
            }
            String extr = result.toString();
            // The boxed mode is compared as text. "0" maps to 0 and "1" to 1; "5" maps to 2 (ask).
            // Any other mode falls through to -1.
            switch (extr) {
                case "0": //允许
                    return 0;
                case "1": //拒绝
                    return 1;
                case "5": //询问
                    return 2;
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    /**
     * [oppo 创建桌面快捷方式权限]
     */
    public static int getOppoShortcutPermission(Context context) {
        if (context == null) {
            return -1;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return -1;
        }
        Uri uri = Uri.parse("content://settings/secure/launcher_shortcut_permission_settings");
        Cursor cursor = null;
        try {
            // A failed query is treated like a missing provider. The cursor stays null and -1 is
            // returned.
            cursor = contentResolver.query(uri, null, null, null, null);
        } catch (Exception e) {
        }
        if (cursor == null) {
            return -1;
        }
        try {
            String packageName = context.getApplicationContext().getPackageName();
            int valueIndex = cursor.getColumnIndex("value");
            if (valueIndex < 0)
                return -1;
            while (cursor.moveToNext()) {
                String values = cursor.getString(valueIndex);
                if (TextUtils.isEmpty(values))
                    continue;
                // Rows are scanned in order and the first match wins. "<pkg>, 1" is tested before
                // "<pkg>, 0", and this method never returns 2.
                if (values.contains(packageName + ", 1"))//允许
                    return 0;
                if (values.contains(packageName + ", 0"))//拒绝
                    return 1;
            }
            return -1;
        } catch (Exception e) {
            return -1;
        } finally {
            // Reached only with a non-null cursor, so close runs on every path after the query
            // succeeds, including the early -1 for a missing "value" column.
            cursor.close();
        }
    }

    /**
     * The activity must be non-null, since several branches call it directly. Whatever a branch
     * picks, the last check returns it only if it resolves.
     */
    public static Intent getPermissionSettingsIntent(Activity activity) {
        Intent intent = null;
        String type = RomPermissionUtils.getRomType(activity);
        if (type.equalsIgnoreCase("Samsung")) {
            Intent samsung = new Intent();
            samsung.setComponent(new ComponentName("com.sec.android.app.launcher",
                    "com.android.homescreen.settings.HomeScreenSettingsActivity"));
            intent = ScreenUtils.hasActivityFor(activity, samsung) ? samsung : null;
        } else if (type.equalsIgnoreCase("vivo")) {
            intent = getVivoPermissionIntent(activity);
        } else if (type.equalsIgnoreCase("OPPO")) {
            intent = getOppoPermissionIntent(activity);
        } else if (type.equalsIgnoreCase("Huawei")) {
            // 7.0 及以上跳到应用详情页, 以下不处理
            if (Build.VERSION.SDK_INT >= 24) {
                intent = RomPermissionUtils.getAppDetailsIntent(activity);
                intent = ScreenUtils.hasActivityFor(activity, intent) ? intent : null;
            }
        } else {
            String type1 = RomPermissionUtils.getRomType(activity);

            if (type1.equalsIgnoreCase("Honor") || type1.equalsIgnoreCase("Huawei")) {
                intent = RomPermissionUtils.getAppDetailsIntent(activity);
                if (!ScreenUtils.hasActivityFor(activity, intent)) {
                    intent = RomPermissionUtils.getAppDetailsIntent(activity);//到系统设置当前app界面
                }
            } else if (type1.equalsIgnoreCase("Xiaomi")) {
                intent = RomPermissionUtils.getMiuiPermissionIntent(activity);
                if (intent == null) {
                    intent = RomPermissionUtils.getAppDetailsIntent(activity);
                }
            } else if (type1.equalsIgnoreCase("vivo")) {
                intent = new Intent();
                intent.setPackage("com.bairenkeji.icaller");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction(Intent.ACTION_MAIN);
                if (!ScreenUtils.hasActivityFor(activity, intent)) {
                    intent = RomPermissionUtils.getAppDetailsIntent(activity);//到系统设置当前app界面
                }
            } else if (type1.equalsIgnoreCase("OPPO")) {
                intent = new Intent();
                intent.putExtra("packageName", activity.getPackageName());
                intent.setComponent(new ComponentName("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.PermissionManagerActivity"));
                if (!ScreenUtils.hasActivityFor(activity, intent)) {
                    intent = new Intent();
                    intent.setPackage("com.coloros.safecenter");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setAction(Intent.ACTION_MAIN);
                    if (!ScreenUtils.hasActivityFor(activity, intent)) {
                        intent = RomPermissionUtils.getAppDetailsIntent(activity);
                    }
                }
            } else if (type1.equalsIgnoreCase("Meizu")) {
                intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("packageName", activity.getPackageName());
                if (!ScreenUtils.hasActivityFor(activity, intent)) {
                    intent = RomPermissionUtils.getAppDetailsIntent(activity);
                }
            } else if (type1.equalsIgnoreCase("Coolpad")) {
                intent = new Intent();
                intent.setPackage("com.yulong.android.security:remote");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction(Intent.ACTION_MAIN);
                if (!ScreenUtils.hasActivityFor(activity, intent)) {
                    intent = RomPermissionUtils.getAppDetailsIntent(activity);//到系统设置当前app界面
                }

            } else if (type1.equalsIgnoreCase("Sony")) {
                intent = new Intent();
                intent.putExtra("packageName", activity.getPackageName());
                intent.setComponent(new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity"));
                if (!ScreenUtils.hasActivityFor(activity, intent)) {
                    intent = RomPermissionUtils.getAppDetailsIntent(activity);//到系统设置当前app界面
                }

            } else if (type1.equalsIgnoreCase("LG")) {
                intent = new Intent();
                intent.putExtra("packageName", activity.getPackageName());
                intent.setAction(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.Settings$AccessLockSummaryActivity"));
                if (!ScreenUtils.hasActivityFor(activity, intent)) {
                    intent = RomPermissionUtils.getAppDetailsIntent(activity);//到系统设置当前app界面
                }
            } else {
                intent = RomPermissionUtils.getAppDetailsIntent(activity);//到系统设置当前app界面

            }
        }
        // Fallback intents from the branches above are checked again here, so no unresolvable
        // intent is returned.
        if (!ScreenUtils.hasActivityFor(activity, intent)) {
            return null;
        }
        return intent;
    }

    /**
     * [vivo 创建桌面快捷方式权限]
     */
    public static int getVivoShortcutPermission(Context context) {
        if (context == null) {
            return -1;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return -1;
        }
        Uri uri = Uri.parse("content://com.bbk.launcher2.settings/favorites");
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, null, null, null);
        } catch (Exception e) {
        }
        if (cursor == null) {
            return -1;
        }
        try {
            int index1 = cursor.getColumnIndex("title");
            int index2 = cursor.getColumnIndex("shortcutPermission");
            if (index1 < 0 || index2 < 0)
                return -1;
            while (cursor.moveToNext()) {
                String title = cursor.getString(index1);
                if (TextUtils.isEmpty(title)) {
                    continue;
                }
                // A row is matched by its launcher title against this app's label, which
                // getAppLabel looks up again for each row. A null or empty label matches no row.
                if (title.equals(getAppLabel(context))) {
                    int status = cursor.getInt(index2);
                    // Mapping: 1 or 17 map to 1 (denied), 16 to 0 (allowed), 18 to 2 (ask). A
                    // matching row with any other status does not stop the scan.
                    if (status == 1 || status == 17)//拒绝
                        return 1;

                    if (status == 16)//允许
                        return 0;

                    if (status == 18)//询问
                        return 2;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        } finally {
            // Closes on every path once the query returns a cursor, including when a column is
            // missing.
            cursor.close();
        }
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppLabel(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // Returns null when PackageInfo is null and "" when the package is not found. Either
            // way, callers comparing titles get no match.
            return packageInfo == null ? null : packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * [获取指定厂商的自启动设置界面的Intent]
     */
    public static Intent getAutoStartIntent(Context context) {
        // Candidates for each ROM are tried in order and the first that resolves is returned. A
        // fresh Intent before each try keeps an earlier component or action from carrying over.
        String romType = getRomType(context);

        if (TextUtils.isEmpty(romType)) {
            return null;
        }
        Intent intent = new Intent();
        if (romType.equalsIgnoreCase("Xiaomi")) {
            if (DialogFactory.setComponentAndCheck("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity", intent, context, intent)) {
                return intent;
            } else {//直接进入自启动设置界面
                // This action intent is not returned here. It must still pass the final
                // hasActivityFor check below.
                intent = new Intent("miui.intent.action.OP_AUTO_START");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
            }
        } else if (romType.equalsIgnoreCase("OPPO")) {
            // 手机管家
            if (DialogFactory.setComponentAndCheck("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity", intent, context, intent)) {
                return intent;
            }
            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.color.safecenter", "com.color.safecenter.permission.startup.StartupAppListActivity", intent, context, intent)) {
                return intent;
            }
            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity", intent, context, intent)) {
                return intent;
            }

            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity", intent, context, intent)) {
                return intent;
            }
            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity", intent, context, intent)) {
                return intent;
            }

        } else if (romType.equalsIgnoreCase("vivo")) {
            if (DialogFactory.setComponentAndCheck("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity", intent, context, intent)) {
                return intent;
            }
            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.iqoo.secure", "com.iqoo.secure.phoneoptimize.BgStartUpManager", intent, context, intent)) {
                return intent;
            }

            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity", intent, context, intent)) {
                return intent;
            }

            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.SoftwareManagerActivity", intent, context, intent)) {
                return intent;
            }


            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity", intent, context, intent)) {
                return intent;
            }

        } else if (romType.equalsIgnoreCase("Samsung")) {
            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.samsung.android.sm_cn", "com.samsung.android.sm.autorun.ui.AutoRunActivity", intent, context, intent)) {
                return intent;
            }

            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity", intent, context, intent)) {
                return intent;
            }

            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.appmanagement.AppManagementActivity", intent, context, intent)) {
                return intent;
            }

            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity", intent, context, intent)) {
                return intent;
            }

            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.samsung.android.sm_cn", "com.samsung.android.sm_cn.app.dashboard.SmartManagerDashBoardActivity", intent, context, intent)) {
                return intent;
            }

            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.samsung.android.sm", "com.samsung.android.sm.autorun.ui.AutoRunActivity", intent, context, intent)) {
                return intent;
            }

            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.samsung.android.sm", "com.samsung.android.sm.ui.ram.AutoRunActivity", intent, context, intent)) {
                return intent;
            }

            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.samsung.android.sm", "com.samsung.android.sm.ui.appmanagement.AppManagementActivity", intent, context, intent)) {
                return intent;
            }

            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.samsung.android.sm", "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity", intent, context, intent)) {
                return intent;
            }

            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity", intent, context, intent)) {
                return intent;
            }
            intent = new Intent();
            // getLaunchIntentForPackage returns null when the package is not installed.
            intent = context.getPackageManager().getLaunchIntentForPackage("com.samsung.android.sm");
            if (ScreenUtils.hasActivityFor(context, intent)) {
                return intent;//直接拉起三星 管家应用
            }
        } else if (romType.equalsIgnoreCase("Honor") || romType.equalsIgnoreCase("Huawei")) {
            intent = new Intent();
            // The implicit action is tried before any explicit component for these ROM types.
            intent.setAction("huawei.intent.action.HSM_BOOTAPP_MANAGER");
            if (ScreenUtils.hasActivityFor(context, intent)) {
                return intent;
            }

            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", intent, context, intent)) {
                return intent;
            }

            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity", intent, context, intent)) {
                return intent;
            }

            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity", intent, context, intent)) {
                return intent;
            }

            intent = context.getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager");
            if (ScreenUtils.hasActivityFor(context, intent)) {
                return intent;
            }

        } else if (romType.equalsIgnoreCase("ASUS")) {
            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity", intent, context, intent)) {
                return intent;
            }

            intent = context.getPackageManager().getLaunchIntentForPackage("com.asus.mobilemanager");
            if (ScreenUtils.hasActivityFor(context, intent)) {
                return intent;
            }
        } else if (romType.equalsIgnoreCase("Meizu")) {
            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.meizu.safe", "com.meizu.safe.SecurityCenterActivity", intent, context, intent)) {
                return intent;
            }
        } else if (romType.equalsIgnoreCase("Oneplus")) {
            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity",
                    intent, context, intent)) {
                return intent;
            }
        } else if (romType.equalsIgnoreCase("Htc")) {
            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity",
                    intent, context, intent)) {
                return intent;
            }
        } else if (romType.equalsIgnoreCase("Letv")) {
            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity",
                    intent, context, intent)) {
                return intent;
            }
        } else if (romType.equalsIgnoreCase("Zte")) {
            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.zte.heartyservice", "com.zte.heartyservice.autorun.AppAutoRunManager",
                    intent, context, intent)) {
                return intent;
            }
        } else {
            return null;
        }
        // Every branch that does not return early is checked once more here, so only an intent
        // that resolves leaves this method.
        if (ScreenUtils.hasActivityFor(context, intent)) {
            return intent;
        }
        return null;
    }

    /**
     * [获取 boost locked app 设置界面的Intent]
     */
    public static Intent getBoostLockedAppIntent(Context context) {
        // Only the Xiaomi ROM type has a candidate page. Every other type reaches the final check
        // with the intent still null.
        String romType = getRomType(context);


        if (TextUtils.isEmpty(romType)) {
            return null;
        }
        Intent intent = null;
        if (romType.equalsIgnoreCase("Xiaomi")) {

            intent = new Intent();
            if (DialogFactory.setComponentAndCheck("com.miui.securitycenter", "com.miui.securityscan.ui.settings.SettingsActivity",
                    intent, context, intent)) {
                return intent;
            }
        }

        if (ScreenUtils.hasActivityFor(context, intent)) {
            return intent;
        }
        return null;
    }

    /**
     * 获得 MIUI 自启动权限状态
     *
     * @param context
     * @return 0 允许, 1 拒绝, 2 询问, -1 非小米或出错
     */
    public static int getXiaomiOpState(Context context) {
        // Returns -1 for every ROM type except Xiaomi, and for a null context.
        String romType = getRomType(context);


        if (TextUtils.isEmpty(romType)) {
            return -1;
        }
        int state = -1;
        if (romType.equalsIgnoreCase("Xiaomi")) {
            if (context == null) {
                return -1;
            }
            try {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                String pkgName = context.getApplicationContext().getPackageName();
                int uid = context.getApplicationInfo().uid;
                Class appOpsClass;
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getDeclaredMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                Object result = checkOpNoThrowMethod.invoke(manager, xiaomiAutoStartOpCode, uid, pkgName);
                if (result == null) {
                    return -1;
                }

                String extr = result.toString();
                // Same mapping as getXiaomiShortcutPermission. An unlisted mode leaves state at
                // -1.
                switch (extr) {
                    case "0": //允许
                        state = 0;
                        break;
                    case "1": //拒绝
                        state = 1;
                        break;
                    case "5": //询问
                        state = 2;
                        break;
                }
            } catch (Exception e) {
                state = -1;
            }
        }
        return state;
    }

    /**
     * [获取指定厂商的"在其他应用的上层显示"设置界面的Intent]
     */
    public static Intent getOverlaySettingsIntent(Context context) {

        // From M on, the app-scoped overlay page is tried first, then the generic list. Vendor
        // pages are tried only below M. The context must be non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            if (ScreenUtils.hasActivityFor(context, intent)) {
                return intent;
            }
            intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            if (ScreenUtils.hasActivityFor(context, intent)) {
                return intent;
            }
        } else {
            String type = RomPermissionUtils.getRomType(context);
            if (type.equalsIgnoreCase("Xiaomi")) {

                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.putExtra("extra_pkgname", context.getPackageName());
                // The split literal is joined at compile time into one package name.
                intent.setClassName("com" +
                                ".miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                if (ScreenUtils.hasActivityFor(context, intent)) {
                    return intent;
                }

                // Only the class name changes. The action and the "extra_pkgname" extra from the
                // first attempt stay on this intent.
                intent.setClassName("com" +
                                ".miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity");
                if (ScreenUtils.hasActivityFor(context, intent)) {
                    return intent;
                }
            } else if (type.equalsIgnoreCase("Honor") || type.equalsIgnoreCase("Huawei")) {
                Intent intent = new Intent();

                intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor" +
                        ".AddViewMonitorActivity");
                if (ScreenUtils.hasActivityFor(context, intent)) {
                    return intent;
                }

                // setClassName swaps only the component. The same intent keeps the extras from the
                // earlier attempt, so "showTabsNumber" set here is also sent to the third page
                // tried below.
                intent.setClassName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui" +
                        ".NotificationManagmentActivity");
                intent.putExtra("showTabsNumber", 1);
                if (ScreenUtils.hasActivityFor(context, intent)) {
                    return intent;
                }

                intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                if (ScreenUtils.hasActivityFor(context, intent)) {
                    return intent;
                }
            } else if (type.equalsIgnoreCase("Meizu")) {
                Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
                intent.putExtra("packageName", context.getPackageName());
                if (ScreenUtils.hasActivityFor(context, intent)) {
                    return intent;
                }
            } else if (type.equalsIgnoreCase("OPPO")) {
                Intent intent = new Intent();
                intent.putExtra("packageName", context.getPackageName());
                intent.setAction("com.oppo.safe");
                intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.floatwindow.FloatWindowListActivity");
                if (ScreenUtils.hasActivityFor(context, intent)) {
                    return intent;
                }
                // Action and class are both replaced for each OPPO candidate, while the
                // "packageName" extra set once above is carried to every attempt.
                intent.setAction("com.color.safecenter");
                intent.setClassName("com.color.safecenter", "com.color.safecenter.permission.floatwindow.FloatWindowListActivity");
                if (ScreenUtils.hasActivityFor(context, intent)) {
                    return intent;
                }
                intent.setAction("com.coloros.safecenter");
                intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow" +
                        ".FloatWindowListActivity");
                if (ScreenUtils.hasActivityFor(context, intent)) {
                    return intent;
                }

            } else if (type.equalsIgnoreCase("vivo")) {
                Intent intent = new Intent();
                if (DialogFactory.setComponentAndCheck("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.PurviewTabActivity", intent, context, intent)) {
                    return intent;
                }

                intent = new Intent();
                intent.putExtra("packageName", context.getPackageName());
                intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager");
                if (ScreenUtils.hasActivityFor(context, intent)) {
                    return intent;
                }

                intent = new Intent();
                intent.putExtra("packageName", context.getPackageName());
                intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainGuideActivity");
                if (ScreenUtils.hasActivityFor(context, intent)) {
                    return intent;
                }
                intent = new Intent();
                intent.putExtra("packageName", context.getPackageName());
                intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
                if (ScreenUtils.hasActivityFor(context, intent)) {
                    return intent;
                }
                intent = new Intent();
                intent.putExtra("packageName", context.getPackageName());
                intent.setComponent(new ComponentName("com.iqoo.secure",
                        "com.iqoo.secure.safeguard.PurviewTabActivity"));
                if (ScreenUtils.hasActivityFor(context, intent)) {
                    return intent;
                }
                intent = new Intent();
                intent.putExtra("packageName", context.getPackageName());
                intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
                // The action is set after the explicit component, so both are on the intent that
                // must resolve.
                intent.setAction("secure.intent.action.softPermissionDetail");
                if (ScreenUtils.hasActivityFor(context, intent)) {
                    return intent;
                }
            }
        }
        return null;
    }

    /**
     * [oppo 桌面快捷方式设置界面 Intent]
     */
    public static Intent getOppoPermissionIntent(Context context) {
        Intent intent = new Intent();
        intent.putExtra("packageName", context.getPackageName());
        intent.setClassName("com.oppo.launcher", "com.oppo.launcher.shortcut.ShortcutSettingsActivity");
        if (ScreenUtils.hasActivityFor(context, intent)) {
            return intent;
        }
        // The intent is reused, so the "packageName" extra and the launcher class set above go
        // into this second check unchanged.
        if (DialogFactory.setComponentAndCheck("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity",
                intent, context, intent)) {
            return intent;
        }
        return null;
    }

    /**
     * [vivo 应用权限详情界面 Intent]
     */
    public static Intent getVivoPermissionIntent(Context context) {
        Intent intent = new Intent();
        // This method passes the app package under the key "packagename". The other lookups in
        // this class use "packageName".
        intent.putExtra("packagename", context.getPackageName());
        intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
        if (ScreenUtils.hasActivityFor(context, intent)) {
            return intent;
        }
        intent = new Intent();
        intent.putExtra("packagename", context.getPackageName());
        intent.setComponent(new ComponentName("com.iqoo.secure",
                "com.iqoo.secure.safeguard.SoftPermissionDetailActivity"));
        if (ScreenUtils.hasActivityFor(context, intent)) {
            return intent;
        }
        intent = new Intent();
        intent.putExtra("packagename", context.getPackageName());
        intent.setAction("permission.intent.action.softPermissionDetail");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (ScreenUtils.hasActivityFor(context, intent)) {
            return intent;
        }
        return null;
    }

    /**
     * [获取指定厂商的忽略电池优化界面的Intent]<br>
     * Intent 有效时才返回
     */
    @SuppressLint("BatteryLife")
    public static Intent getIgnoreBatteryOptimizationIntent(Context context) {
        // Returns null below M, for a null context, or when the request page does not resolve.
        if (null == context) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            if (ScreenUtils.hasActivityFor(context, intent)) {
                return intent;
            }
        }
        return null;
    }

    /**
     * [小米的权限设置界面 Intent]
     */
    public static Intent getMiuiPermissionIntent(Context context) {
        // The security center package is tried first, then any package that handles the action.
        Intent intent = new Intent();
        intent.setPackage("com.miui.securitycenter");
        intent.setAction("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (ScreenUtils.hasActivityFor(context, intent)) {
            return intent;
        }
        intent = new Intent();
        intent.setAction("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (ScreenUtils.hasActivityFor(context, intent)) {
            return intent;
        }
        return null;
    }

    /**
     * [当前应用详情界面 Intent, 不可用时为系统设置界面]
     */
    public static Intent getAppDetailsIntent(Context context) {
        Intent appDetailIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        String packageName = context.getPackageName();
        // Uri.fromParts builds "package:<name>", which points the details page at this app. If
        // that fails, general settings are used, and null is returned when neither resolves.
        appDetailIntent.setData(Uri.fromParts("package", packageName, null));
        if (ScreenUtils.hasActivityFor(context, appDetailIntent)) {
            return appDetailIntent;
        }
        appDetailIntent = new Intent(Settings.ACTION_SETTINGS);
        if (ScreenUtils.hasActivityFor(context, appDetailIntent)) {
            return appDetailIntent;
        }

        return null;
    }

    /**
     * [默认"Other"]
     */
    public static String getRomType(Context context) {
        // Never returns null or empty; anything unrecognised, including a null context, yields
        // "Other". Each value comes back in fixed casing, and callers still compare it with
        // equalsIgnoreCase.
        String type = "Other";
        // A null context makes manufacturer null. The isXiaomi/isHuawei/isSamsung checks also
        // return false for null, so the result is "Other".
        String manufacturer = context == null ? null : Build.MANUFACTURER;
        boolean known = !TextUtils.isEmpty(manufacturer);
        if (isXiaomi(context)) {
            type = "Xiaomi";
        } else if (known && manufacturer.equalsIgnoreCase("OPPO")) {
            type = "OPPO";
        } else if (known && manufacturer.equalsIgnoreCase("vivo")) {
            type = "vivo";
        } else if (isHuawei(context)) {
            type = "Huawei";
        } else if (known && manufacturer.equalsIgnoreCase("Honor")) {
            type = "Honor";
        } else if (isSamsung(context)) {
            type = "Samsung";
        } else if (known && manufacturer.equalsIgnoreCase("ASUS")) {
            type = "ASUS";
        }
        return type;
    }

    /**
     * 读取指定应用中的字符串资源, 找不到时返回 null
     *
     * @param currentPKGName 应用包名
     * @param resName        资源名
     */
    public static String getStringFromPackage(Context context, String currentPKGName, String resName) {
        String result = null;
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(currentPKGName);
            if (resources != null) {
                // With null type and package, getIdentifier needs a fully qualified name such as
                // "<pkg>:string/<name>". It returns 0 when nothing matches, which is why only ids
                // above NO_RESULT are read.
                int id = resources.getIdentifier(resName, null, null);
                if (id > NO_RESULT) {
                    result = resources.getString(id);
                }
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * [获取指定厂商的"使用情况访问"设置界面]<br>
     * Intent 有效时才返回
     */
    public static Intent getUsageAccessIntent(Context context) {
        // Gated at API 26, the same level hasUsageStatsPermission uses before it checks anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.setAction(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            if (ScreenUtils.hasActivityFor(context, intent)) {
                return intent;
            }
            intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            if (ScreenUtils.hasActivityFor(context, intent)) {
                return intent;
            }
        }
        return null;
    }

    /**
     * A null context gives false without a lookup.
     */
    public static boolean hasAutoStartIntent(Context context) {
        if (null == context) {
            return false;
        }
        return getAutoStartIntent(context) != null;
    }

}
