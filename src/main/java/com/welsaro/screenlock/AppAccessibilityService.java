/*
 * Runs the app's accessibility service, which performs global actions such as back, home, recents,
 * notifications, power menu, lock, screenshot and split screen. It also starts a fixed set of its
 * own activities for other components, and tracks which app is in the foreground. Other code calls
 * the static send helpers, which deliver an action string through startService and enqueue a check
 * job that onStartCommand cancels once the command arrives. Most actions check the live system
 * action list first: if the system lists no actions the setup screen opens, and if only the
 * requested action is missing a toast appears. Window-state events are filtered, debounced by 500
 * ms through ForegroundHandler, and published as a local broadcast while isStopInApps holds. For
 * screenshots, directory file counts recorded before the capture are later compared by
 * checkScreenshotChanged to decide whether a new image appeared.
 */
package com.welsaro.screenlock;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.h_2;
import androidx.activity.i_2;
import androidx.activity.k_2;
import androidx.appcompat.widget.k1_2;

import broadcast.LocalBroadcastHelper;
import app.camera.ActionRunnable;
import app.ui.AccessibilityActionRunnable;
import app.ui.AccessibilityFileObserver;
import app.ui.ConfigFileObserver;
import app.ui.MediaBrowserResultActivity;
import app.ui.ShortcutIconHelper;
import app.ui.ShortcutServiceRunnable;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.ScreenSettings;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.util.JobMgr;
import com.welsaro.screenlock.util.RemoteConfigMgr;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppAccessibilityService extends AccessibilityService {

    /**
     * Message code sent by onAccessibilityEvent through obtainMessage(0) and matched in
     * ForegroundHandler, so the two values must stay equal.
     */
    public static final int DEFAULT_CODE = 0;

    /**
     * Last package reported as foreground. It starts null and is set to an empty string whenever
     * window tracking is set up or torn down, so the next qualifying event always counts as a
     * change. ForegroundHandler sets it after the debounce.
     */
    public String foregroundPackage = null;
    /**
     * Package names of installed input methods, rebuilt by refreshInputMethodPackages;
     * onAccessibilityEvent uses it to skip soft keyboard windows.
     */
    public final ArrayList<String> inputMethodPackages = new ArrayList<>();
    /**
     * Cache of system actions on Android R and later, refilled on connect and in
     * onSystemActionsChanged; hasSystemAction queries the system directly rather than reading this
     * list.
     */
    public final ArrayList<AccessibilityNodeInfo.AccessibilityAction> systemActions = new ArrayList<>();

    /**
     * Taken from the from_fb_service extra of every command, false when absent; only the HOME and
     * RETURN_HOME_LOCK branches read it, to pick their delay.
     */
    public boolean fromFloatingService;

    /**
     * Sets the shared application context only if nothing has set it yet; attachBaseContext
     * repeats the same check once a base context exists.
     */
    public AppAccessibilityService() {
        if (AppUtils.appContext == null && getBaseContext() != null) {
            AppUtils.setAppContext(getApplicationContext());
        }
    }

    /**
     * Depends on AppUtils.appContext having been set, as do the other static helpers that start
     * the service.
     */
    public static boolean isServiceRunning() {
        return AppUtils.isServiceRunning(AppUtils.appContext, AppAccessibilityService.class);
    }

    /**
     * Opens the system's accessibility settings, where the user turns the service on or off.
     * With leaveApp, the app is marked as left for an external settings screen first.
     */
    public static void openAccessibilitySettings(Context context, boolean leaveApp) {
        if (leaveApp) {
            // Marked before the start attempt, so the flag is set even if no settings screen is
            // found.
            ScreenLockApplication.setLeaveFromExternalSetting(true);
        }
        Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // A Context that is not an Activity, such as a service, needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the device has no accessibility settings screen, the exception is swallowed and the
        // call has no effect.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Fallback used when the system lists no global actions, or when some actions fail while
     * remote config reports an accessibility error; it passes this service's class name to the
     * setup screen.
     */
    public static void openAccessibilitySetup() {
        app.compat.AppUtils.logServiceAction(2, "acc setup 3");
        AccessibilitySetupActivity.startForResult(AppUtils.appContext, AppUtils.getShortcutName(), AppAccessibilityService.class.getName());
    }

    /**
     * The target intent travels as EXTRA_INTENT, and onStartCommand starts it only if it resolves
     * to one of three allowed classes in this app.
     */
    public static void sendLaunchActivity(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, AppAccessibilityService.class);
        serviceIntent.setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.LAUNCH_ACTIVITY");
        serviceIntent.putExtra(Intent.EXTRA_INTENT, intent);
        context.startService(serviceIntent);
        // Every send helper enqueues a check after the start request, and the matching branch in
        // onStartCommand cancels it, so the job stays queued only when the command is never
        // handled.
        JobMgr.enqueueAccessibilityCheck();
    }

    public static void sendSplitScreen(Context context) {
        Intent intent = new Intent(context, AppAccessibilityService.class);
        intent.setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.SPLIT_SCREEN");
        context.startService(intent);
        JobMgr.enqueueAccessibilityCheck();
    }

    /**
     * Records whether the caller is FloatingShortcutService; onStartCommand copies this into
     * fromFloatingService, although the BACK branch always uses a fixed 100 ms delay.
     */
    public static void sendBack(Context context) {
        Intent intent = new Intent(context, AppAccessibilityService.class);
        if (context instanceof FloatingShortcutService) {
            intent.putExtra("from_fb_service", true);
        } else {
            intent.putExtra("from_fb_service", false);
        }
        intent.setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.BACK");
        context.startService(intent);
        JobMgr.enqueueAccessibilityCheck();
    }

    /**
     * The LAST_APP branch opens recents at once and then posts a follow-up runnable 220 ms later.
     */
    public static void sendLastApp(Context context) {
        Intent intent = new Intent(context, AppAccessibilityService.class);
        intent.setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.LAST_APP");
        context.startService(intent);
        JobMgr.enqueueAccessibilityCheck();
    }

    public static void sendNotification(Context context) {
        Intent intent = new Intent(context, AppAccessibilityService.class);
        intent.setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.NOTIFICATION");
        context.startService(intent);
        JobMgr.enqueueAccessibilityCheck();
    }

    public static void sendLockScreen(Context context) {
        Intent intent = new Intent(context, AppAccessibilityService.class);
        intent.setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.LOCK_SCREEN");
        context.startService(intent);
        JobMgr.enqueueAccessibilityCheck();
    }

    /**
     * Same extra as sendBack. Here it changes timing: HOME waits 100 ms when sent by the floating
     * service and 10 ms for any other sender.
     */
    public static void sendHome(Context context) {
        Intent intent = new Intent(context, AppAccessibilityService.class);
        if (context instanceof FloatingShortcutService) {
            intent.putExtra("from_fb_service", true);
        } else {
            intent.putExtra("from_fb_service", false);
        }
        intent.setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.HOME");
        context.startService(intent);
        JobMgr.enqueueAccessibilityCheck();
    }

    public static void sendRecents(Context context) {
        Intent intent = new Intent(context, AppAccessibilityService.class);
        intent.setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.RECENTS");
        context.startService(intent);
        JobMgr.enqueueAccessibilityCheck();
    }

    /**
     * Turns window tracking on. Clearing foregroundPackage makes the next window event count even
     * for the same app, the event type is added to the live service info, and the input method
     * list is rebuilt. If InputMethodManager is unavailable, the previous list is kept.
     */
    public void refreshInputMethodPackages() {
        foregroundPackage = "";

        AccessibilityServiceInfo info = getServiceInfo();
        if (info != null) {
            // The bitwise OR keeps the other configured event types, and writing back with
            // setServiceInfo applies the change.
            info.eventTypes |= AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
            setServiceInfo(info);
        }

        InputMethodManager inputMethodManager = (InputMethodManager) AppUtils.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodPackages.clear();
            List<InputMethodInfo> list = inputMethodManager.getInputMethodList();
            for (InputMethodInfo inputMethodInfo : list) {
                inputMethodPackages.add(inputMethodInfo.getPackageName());
            }
        }
    }

    /**
     * On Android R and later, returns true when the system lists no actions or the query throws;
     * below R it returns false. Example: an empty list on R gives true, so the action branches
     * open setup instead of showing the unsupported toast.
     */
    public boolean lacksSystemActions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                List<AccessibilityNodeInfo.AccessibilityAction> list = getSystemActions();
                return list == null || list.size() <= 0;
            } catch (Exception e) {
                return true;
            }
        }
        return false;
    }

    /**
     * On R and later, scans the live system action list for a matching id; below R it returns
     * true, so callers go straight to performGlobalAction. Example: asking for GLOBAL_ACTION_BACK
     * on R when only HOME and RECENTS are listed returns false.
     */
    public boolean hasSystemAction(int action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            List<AccessibilityNodeInfo.AccessibilityAction> list = getSystemActions();
            for (AccessibilityNodeInfo.AccessibilityAction systemAction : list) {
                if (systemAction.getId() == action) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Once the base is attached, getApplicationContext works, so the shared context is filled
        // here for the static helpers that need it.
        if (AppUtils.appContext == null && getBaseContext() != null) {
            AppUtils.setAppContext(getApplicationContext());
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        // Stores IsNormalDisabled as false while connected; onDestroy writes true.
        setNormalDisabled(this, false);

        // Window events are needed only while isStopInApps holds. Otherwise the event type is
        // removed and foregroundPackage is reset, exactly as the STOP_WINDOW_STATE_CHANGE command
        // does.
        if (isStopInApps()) {
            refreshInputMethodPackages();
        } else {
            foregroundPackage = "";
            AccessibilityServiceInfo info = getServiceInfo();
            if (info != null) {
                info.eventTypes &= ~AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
                setServiceInfo(info);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.systemActions.clear();
            this.systemActions.addAll(getSystemActions());
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On a sticky restart the intent is null, so there is no command to run.
        if (intent == null) {
            return Service.START_STICKY;
        }

        // Read before the action is checked, so even an unrecognized command overwrites the
        // previous value.
        this.fromFloatingService = intent.getBooleanExtra("from_fb_service", false);

        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return Service.START_STICKY;
        }

        switch (action) {
            case "com.welsaro.floatingbutton.AppAccessibilityService.action.OFF_SERVICE":
                // disableSelf exists only from Android N; on older versions this command has no
                // effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    disableSelf();
                }
                break;

            case "com.welsaro.floatingbutton.AppAccessibilityService.action.START_WINDOW_STATE_CHANGE":
                refreshInputMethodPackages();
                break;
            case "com.welsaro.floatingbutton.AppAccessibilityService.action.STOP_WINDOW_STATE_CHANGE":
                foregroundPackage = "";
                final AccessibilityServiceInfo info = getServiceInfo();
                if (info != null) {
                    info.eventTypes &= ~AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
                    setServiceInfo(info);
                }
                break;

            case "com.welsaro.floatingbutton.AppAccessibilityService.action.LAUNCH_ACTIVITY": {
                // Cancels the check job that sendLaunchActivity enqueued.
                JobMgr.cancelAccessibilityCheck();
                Intent launchIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (launchIntent == null) {
                    break;
                }
                // resolveActivity returns null when nothing matches, and the request is then
                // dropped without any message.
                ComponentName componentName = launchIntent.resolveActivity(getPackageManager());
                // only this app's own floating activities may be launched from here
                if (componentName != null && getPackageName().equalsIgnoreCase(componentName.getPackageName())) {
                    String className = componentName.getClassName();
                    // Class names are compared ignoring case; any other class in this package is
                    // dropped without feedback.
                    if (!TextUtils.isEmpty(className)
                            && (className.equalsIgnoreCase("com.welsaro.screenlock.BoomMenuVariantActivity")
                            || className.equalsIgnoreCase("com.welsaro.screenlock.FingerprintFakePowerOffVariantActivity")
                            || className.equalsIgnoreCase("com.welsaro.screenlock.FloatingActionActivity"))) {
                        try {
                            startActivity(launchIntent);
                        } catch (ActivityNotFoundException e) {
                            AppUtils.showShortToast(this, AppUtils.getLaunchErrorMessage());
                        }
                    }
                }
                break;
            }

            case "com.welsaro.floatingbutton.AppAccessibilityService.action.BACK":
                JobMgr.cancelAccessibilityCheck();
                // Each action branch makes the same three-way choice: run the action if
                // hasSystemAction finds it, open setup if the system lists no actions at all, and
                // otherwise toast that it is unsupported.
                if (hasSystemAction(GLOBAL_ACTION_BACK)) {
                    new Handler().postDelayed(new h_2(7, this), 100);
                } else if (lacksSystemActions()) {
                    openAccessibilitySetup();
                } else {
                    AppUtils.showShortToast(this, getString(R.string.system_action_not_support));
                }
                break;
            case "com.welsaro.floatingbutton.AppAccessibilityService.action.LAST_APP":
                JobMgr.cancelAccessibilityCheck();
                if (hasSystemAction(GLOBAL_ACTION_RECENTS)) {
                    // Recents is opened now, and the follow-up runnable is posted 220 ms later.
                    performGlobalAction(GLOBAL_ACTION_RECENTS);
                    new Handler().postDelayed(new k_2(12, this), 220);
                } else if (lacksSystemActions()) {
                    openAccessibilitySetup();
                } else {
                    AppUtils.showShortToast(this, getString(R.string.system_action_not_support));
                }
                break;
            case "com.welsaro.floatingbutton.AppAccessibilityService.action.NOTIFICATION":
                JobMgr.cancelAccessibilityCheck();
                if (hasSystemAction(GLOBAL_ACTION_NOTIFICATIONS)) {
                    // A failed action leads to setup only when remote config reports an
                    // accessibility error; otherwise the failure passes silently.
                    if (!performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS) && RemoteConfigMgr.hasAccessibilityError()) {
                        openAccessibilitySetup();
                    }
                } else if (lacksSystemActions()) {
                    openAccessibilitySetup();
                } else {
                    AppUtils.showShortToast(this, getString(R.string.system_action_not_support));
                }
                break;
            case "com.welsaro.floatingbutton.AppAccessibilityService.action.HOME":
                JobMgr.cancelAccessibilityCheck();
                if (hasSystemAction(GLOBAL_ACTION_HOME)) {
                    // Worked delay: a request from FloatingShortcutService waits 100 ms, and any
                    // other sender waits 10 ms.
                    long delayHomeMs = 100;
                    if (!fromFloatingService) {
                        delayHomeMs = 10;
                    }
                    new Handler().postDelayed(new AccessibilityActionRunnable(this, 0), delayHomeMs);
                } else if (lacksSystemActions()) {
                    openAccessibilitySetup();
                } else {
                    AppUtils.showShortToast(this, getString(R.string.system_action_not_support));
                }
                break;
            case "com.welsaro.floatingbutton.AppAccessibilityService.action.RETURN_HOME_LOCK":
                JobMgr.cancelAccessibilityCheck();
                // Gated on GLOBAL_ACTION_HOME and timed like HOME, but it posts a different
                // runnable.
                if (hasSystemAction(GLOBAL_ACTION_HOME)) {
                    long delayHomeMs = 100;
                    if (!fromFloatingService) {
                        delayHomeMs = 10;
                    }
                    new Handler().postDelayed(new k1_2(10, this), delayHomeMs);
                } else if (lacksSystemActions()) {
                    openAccessibilitySetup();
                } else {
                    AppUtils.showShortToast(this, getString(R.string.system_action_not_support));
                }
                break;
            case "com.welsaro.floatingbutton.AppAccessibilityService.action.RECENTS":
                JobMgr.cancelAccessibilityCheck();
                if (hasSystemAction(GLOBAL_ACTION_RECENTS)) {
                    if (!performGlobalAction(GLOBAL_ACTION_RECENTS) && RemoteConfigMgr.hasAccessibilityError()) {
                        openAccessibilitySetup();
                    }
                } else if (lacksSystemActions()) {
                    openAccessibilitySetup();
                } else {
                    AppUtils.showShortToast(this, getString(R.string.system_action_not_support));
                }
                break;
            case "com.welsaro.floatingbutton.AppAccessibilityService.action.SHOW_POWER_MENU":
                JobMgr.cancelAccessibilityCheck();
                if (hasSystemAction(GLOBAL_ACTION_POWER_DIALOG)) {
                    if (!performGlobalAction(GLOBAL_ACTION_POWER_DIALOG) && RemoteConfigMgr.hasAccessibilityError()) {
                        openAccessibilitySetup();
                    }
                } else if (lacksSystemActions()) {
                    openAccessibilitySetup();
                } else {
                    AppUtils.showShortToast(this, getString(R.string.system_action_not_support));
                }
                break;
            case "com.welsaro.floatingbutton.AppAccessibilityService.action.LOCK_SCREEN":
                JobMgr.cancelAccessibilityCheck();
                if (hasSystemAction(GLOBAL_ACTION_LOCK_SCREEN)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (!performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN) && RemoteConfigMgr.hasAccessibilityError()) {
                            openAccessibilitySetup();
                        }
                    } else if (!performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN) && RemoteConfigMgr.hasAccessibilityError()) {
                        openAccessibilitySetup();
                    }
                } else if (lacksSystemActions()) {
                    openAccessibilitySetup();
                } else {
                    AppUtils.showShortToast(this, getString(R.string.system_action_not_support));
                }
                break;

            case "com.welsaro.floatingbutton.AppAccessibilityService.action.SPLIT_SCREEN":
                JobMgr.cancelAccessibilityCheck();
                // Split screen skips the hasSystemAction check and posts its runnable after 200
                // ms.
                long delayMs = 200;
                new Handler().postDelayed(new i_2(8, this), delayMs);
                break;

            case "com.welsaro.floatingbutton.AppAccessibilityService.action.SCREENSHOT":
                JobMgr.cancelAccessibilityCheck();
                if (hasSystemAction(GLOBAL_ACTION_TAKE_SCREENSHOT)) {
                    // The file watchers and the performGlobalAction call below both require
                    // Android P or later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        //FileObserver
                        if (AppSettings.getInstance().isScreenshotEnabled()) {
                            // Earlier watchers are stopped first, so at most one pair of observers
                            // is active at a time.
                            stopScreenshotWatchers();
                            // The baseline count is taken before the screenshot. If the directory
                            // is missing or unreadable, the count from the previous run, or 0 on
                            // first use, stays in place.
                            File screenshotFile = new File(AppSettings.pathCapture);
                            if (screenshotFile.isDirectory()) {
                                try {
                                    File[] files = screenshotFile.listFiles();
                                    if (files != null) {
                                        captureFileCount = files.length;
                                    }
                                } catch (Exception ignore) {
                                }
                            }

                            captureObserver = new ConfigFileObserver(this, screenshotFile);
                            captureObserver.startWatching();

                            screenshotFile = new File(AppSettings.pathDownload);
                            if (screenshotFile.isDirectory()) {
                                try {
                                    File[] files = screenshotFile.listFiles();
                                    if (files != null) {
                                        downloadFileCount = files.length;
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                            downloadObserver = new AccessibilityFileObserver(this, screenshotFile);
                            downloadObserver.startWatching();

                            // Any pending stateRunnable is removed before reposting, so repeated
                            // screenshots within 5 s share one timer that restarts at 5000 ms.
                            removePendingRunnable();
                            if (handler == null) {
                                handler = new ForegroundHandler(this);
                            }
                            handler.postDelayed(stateRunnable, 5000);
                        } else if (AppSettings.getInstance().isFloatingEnabled()) {
                            // Without screenshot watching, the floating-service runnable is posted
                            // after 1500 ms instead.
                            new Handler().postDelayed(new ShortcutServiceRunnable(), 1500);
                        }
                    }

                    // Performed after the watchers start, so the baseline counts are taken before
                    // the new file appears.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT) && RemoteConfigMgr.hasAccessibilityError()) {
                        openAccessibilitySetup();
                    }
                } else if (lacksSystemActions()) {
                    openAccessibilitySetup();
                } else {
                    AppUtils.showShortToast(this, getString(R.string.system_action_not_support));
                }
                break;
        }

        return Service.START_STICKY;
    }

    @Override
    public void onSystemActionsChanged() {
        super.onSystemActionsChanged();
        // Refreshes the cache when the system's action list changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.systemActions.clear();
            this.systemActions.addAll(getSystemActions());
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null) {
            return;
        }

        // Only window-state changes are handled; events of any other type are ignored.
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            return;
        }

        String pkgName;
        String clsName;

        boolean isInputMethod = false;
        boolean isValidInputMethod = false;

        if (!TextUtils.isEmpty(event.getPackageName())) {
            pkgName = event.getPackageName().toString();
        } else {
            return;
        }

        // Full-screen windows and one hard-coded package are always treated as candidates and skip
        // the keyboard check.
        if (event.isFullScreen()
                || pkgName.equalsIgnoreCase("com.amazon.avod.thirdpartyclient")) {
            isInputMethod = true;
        } else {
            if (TextUtils.isEmpty(event.getClassName())) {
                clsName = "";
            } else {
                clsName = event.getClassName().toString();
            }

            // A window is skipped only when its package is a known input method and its class name
            // contains SoftInputWindow. Example: a keyboard opening inside app X sends such an
            // event, is ignored, and X stays the foreground package; other windows of the same
            // input method package are still reported.
            for (String pkg : inputMethodPackages) {
                if (pkgName.equalsIgnoreCase(pkg)) {
                    if (!TextUtils.isEmpty(clsName) && clsName.contains("SoftInputWindow")) {
                        isValidInputMethod = true;
                    }
                    break;
                }
            }

            if (!isValidInputMethod) {
                isInputMethod = true;
            }
        }

        if (!isInputMethod) {
            return;
        }

        // On Android M and later, events from this app's package are dropped when the class does
        // not resolve to a registered activity; a null class name also ends in the catch. System
        // UI windows are always dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean invalidFBPkg = false;
            boolean validSystemUIPkg = false;

            if (pkgName.equalsIgnoreCase("com.welsaro.floatingbutton")) {
                try {
                    ComponentName componentName = new ComponentName(event.getPackageName().toString(), event.getClassName().toString());
                    getPackageManager().getActivityInfo(componentName, 0);
                } catch (Exception ignore) {
                    invalidFBPkg = true;
                }
            }

            if (pkgName.equalsIgnoreCase("com.android.systemui")) {
                validSystemUIPkg = true;
            }

            if (invalidFBPkg || validSystemUIPkg) {
                return;
            }
        }

        // An event for the already-reported package stops here, before the debounce.
        if (pkgName.equals(foregroundPackage)) {
            return;
        }

        // The shared current package is updated at once, ahead of the debounced foregroundPackage.
        AppUtils.currentAppPackage = pkgName;

        // Created lazily here or in the screenshot branch; both share the same handler.
        if (handler == null) {
            handler = new ForegroundHandler(this);
        }

        // Removing pending code-0 messages makes this a 500 ms debounce. Example: if A and then B
        // arrive 200 ms apart, only B is delivered, 500 ms after its own event.
        handler.removeMessages(0);
        Message msg = handler.obtainMessage(0);

        //message data
        Bundle data = new Bundle();
        data.putString("pkg_name", pkgName);
        msg.setData(data);
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     * Runs on the main looper and holds the service through a weak reference, so queued messages
     * do not keep a destroyed service alive and are dropped once it is collected.
     */
    public static final class ForegroundHandler extends Handler {
        public final WeakReference<AppAccessibilityService> service;

        public ForegroundHandler(AppAccessibilityService obj) {
            super(Looper.getMainLooper());
            service = new WeakReference<>(obj);
        }

        @Override
        public final void handleMessage(Message msg) {
            AppAccessibilityService instance = service.get();
            if (instance == null) {
                return;
            }

            switch (msg.what) {
                case DEFAULT_CODE: {
                    Bundle data = msg.getData();
                    if (data == null) {
                        return;
                    }

                    String pkg = (String) data.get("pkg_name");
                    // Checked again because foregroundPackage may have changed while the message
                    // waited.
                    if (TextUtils.isEmpty(pkg) || pkg.equals(instance.foregroundPackage)) {
                        return;
                    }

                    instance.foregroundPackage = pkg;

                    // check if stop in any apps
                    if (isStopInApps()) {
                        // The broadcast stays in-process, carries the package under packageName,
                        // and is sent only if isStopInApps still holds when the message runs.
                        Intent intent = new Intent("com.welsaro.floatingbutton.AppAccessibilityService.action.FOREGROUND_AP_CHANGED");
                        intent.putExtra("packageName", instance.foregroundPackage);
                        LocalBroadcastHelper.getInstance(instance).sendBroadcast(intent);
                    }
                }
                break;
            }
        }
    }

    /**
     * Stops and forgets both observers; calling it again with none active has no effect.
     */
    public void stopScreenshotWatchers() {
        if (captureObserver != null) {
            captureObserver.stopWatching();
            captureObserver = null;
        }
        if (downloadObserver != null) {
            downloadObserver.stopWatching();
            downloadObserver = null;
        }
    }

    /**
     * Compares current file counts with the baselines recorded by the SCREENSHOT command, checking
     * the download directory first. Any change in count, up or down, opens the media browser on
     * that directory and returns true. Example: capture had 12 files at baseline and has 13 now,
     * download is unchanged, so the capture path opens. In quickMode with no change, the capture
     * path opens anyway; otherwise the result is false.
     */
    public boolean checkScreenshotChanged(boolean quickMode) {
        // Called first on every path, before any directory is read.
        FloatingShortcutService.toggleIconVisibility(this, true);

        String path = AppSettings.pathDownload;
        File file = new File(path);
        if (file.isDirectory() && file.listFiles() != null) {
            try {
                File[] files = file.listFiles();
                if (files == null) {
                } else if (downloadFileCount == files.length) {
                    // do nothing
                } else {
                    MediaBrowserResultActivity.openImage(AppUtils.appContext, path, "");
                    return true;
                }
            } catch (Exception ignore) {
            }
        }

        path = AppSettings.pathCapture;
        file = new File(path);
        if (file.isDirectory() && file.listFiles() != null) {
            try {
                final File[] files = file.listFiles();
                if (files == null) {
                } else if (captureFileCount == files.length) {
                    // do nothing
                } else {
                    MediaBrowserResultActivity.openImage(AppUtils.appContext, path, "");
                    return true;
                }
            } catch (Exception ignore) {
            }
        }

        if (quickMode) {
            MediaBrowserResultActivity.openImage(AppUtils.appContext, path, "");
            return true;
        }

        return false;
    }

    /**
     * Writes the flag to the private AccessibilitySetting preferences; apply commits it
     * asynchronously.
     */
    public static void setNormalDisabled(Context context, boolean isNormalDisabled) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("AccessibilitySetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IsNormalDisabled", isNormalDisabled);
        editor.apply();
    }

    /**
     * A single instance, so removeCallbacks in removePendingRunnable can find and cancel the one
     * posted by the screenshot command.
     */
    public final ActionRunnable stateRunnable = new ActionRunnable(12, AppAccessibilityService.this);
    public ConfigFileObserver captureObserver;
    public AccessibilityFileObserver downloadObserver;
    /**
     * Baselines used by checkScreenshotChanged; they are reset only when the SCREENSHOT branch can
     * read the directory.
     */
    public long captureFileCount;
    public long downloadFileCount;

    public int flags = 0;

    /**
     * Sends START only when isStopInApps now holds and the service is running, so callers update
     * the settings first. stopWindowStateChange mirrors it for the case where tracking is no
     * longer needed.
     */
    public static void startWindowStateChange() {
        if (!isStopInApps()) {
            return;
        }

        if (isServiceRunning()) {
            final Context context = AppUtils.appContext;
            Intent intent = new Intent(context, AppAccessibilityService.class);
            intent.setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.START_WINDOW_STATE_CHANGE");
            context.startService(intent);
        }
    }

    public static void stopWindowStateChange() {
        if (isStopInApps()) {
            return;
        }

        if (isServiceRunning()) {
            final Context context = AppUtils.appContext;
            Intent intent = new Intent(context, AppAccessibilityService.class);
            intent.setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.STOP_WINDOW_STATE_CHANGE");
            context.startService(intent);
        }
    }

    /**
     * Returns true when any of several settings needs foreground tracking, checked in order:
     * floating icon auto show or hide in apps, a ScreenSettings flag, flip cover mode 1 with its
     * stop-in-apps pref, air lock with its pref, and the hide-in-current-app pref. Example:
     * FlipCoverStopInApps true with a flip cover mode other than 1 does not count.
     */
    public static boolean isStopInApps() {
        if (AppSettings.getInstance().isFloatingEnabled()) {
            IconInfo iconInfo = ShortcutIconHelper.loadShortcutIcon(2);
            if (iconInfo != null) {
                if (iconInfo.mAutoShowInApps || iconInfo.mAutoHideInApps) {
                    return true;
                }
            }
        }

        if (ScreenSettings.getInstance().isNetflixEnabled()) {
            return true;
        }

        int isFlipCoverOn = AppSettings.getInstance().getFlipCoverMode();
        if (isFlipCoverOn == 1) {
            if (AppSettings.getInstance().prefs.getBoolean("FlipCoverStopInApps", false)) {
                return true;
            }
        }

        if (AppSettings.getInstance().isAirLockEnabled() && AppSettings.getInstance().prefs.getBoolean("AirLockStopInApps", false)) {
            return true;
        }

        if (AppSettings.getInstance().prefs.getBoolean("FBHideInCurrentApp", false)) {
            return true;
        }

        return false;
    }

    /**
     * Shared by the debounce messages and stateRunnable, and cleared in onDestroy.
     */
    public ForegroundHandler handler;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removePendingRunnable runs before the handler is nulled, because it needs the handler to
        // cancel stateRunnable; every pending message is then removed and IsNormalDisabled is
        // stored as true.
        stopScreenshotWatchers();
        removePendingRunnable();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        setNormalDisabled(this, true);
    }

    public void removePendingRunnable() {
        // stateRunnable can only have been posted through this handler, so without one there is
        // nothing to cancel.
        if (handler == null) return;

        handler.removeCallbacks(stateRunnable);
    }
}
