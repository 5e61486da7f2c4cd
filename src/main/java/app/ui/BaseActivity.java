/*
 * Base activity that the app's screens extend to share setup, lifecycle tracking, in-app updates
 * and back handling. On creation it records the application context and shows the manifest label
 * as the title. If config demands a forced update, it opens ForceUpdateActivity and leaves;
 * otherwise it may start a Play in-app update check and migrate a stored language to AppCompat
 * per-app locales. The final setContentView and setTitle call onLayoutReady and wire the top app
 * bar. Subclasses customise behaviour by overriding getScreenName, isUpdateCheckEnabled,
 * getScrollView, refreshOnResume and onLayoutReady. Back presses can scroll and ask before
 * discarding, and attachBaseContext applies the locale and installs feature splits.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.LocaleListCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.analytics.AnalyticsManager;
import app.analytics.AnalyticsTracker;
import app.base.BaseDialogFragment;
import app.callback.CompleteCallback;
import app.callback.DismissClickListener;
import app.camera.MultiCallback2;
import app.camera.MultiCallbackAdapter;
import app.camera.TaskFailureListener;
import dialog.DialogFactory;
import app.tracking.ScreenTracker;
import app.util.AppSettings;
import app.util.AppUpdateHelper;
import app.util.AppUtils;
import app.util.InstallStateListener;
import app.util.LocaleHelper;
import app.util.QuickSettings;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.FloatingShortcutService;
import com.welsaro.screenlock.ForceUpdateActivity;
import com.welsaro.screenlock.ProximityService;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.ShakePhoneService;
import config.ConfigMgr;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executor;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    public static final int NO_RESULT_CODE = 0;

    /**
     * The single loading dialog owned by this activity: showLoadingDialog dismisses any previous
     * one before creating a new one, and onDestroy dismisses it.
     */
    public BaseDialogFragment loadingDialog;
    /**
     * Becomes true at the end of onDestroy; showLoadingDialog checks it so it never shows a dialog
     * on a destroyed activity.
     */
    public boolean destroyed = false;
    /**
     * True from onResume until onPause.
     */
    public boolean resumed = false;
    /**
     * Main-looper handler; onDestroy removes its pending work and sets it to null, so code must
     * not post to it after destruction.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When true, a back press shows the discard-changes dialog instead of leaving the screen.
     */
    public boolean scrollBeforeExit = false;
    /**
     * One-shot flag: the next onResume clears it and calls refreshOnResume.
     */
    public boolean pendingRefresh = false;
    /**
     * Set by checkInAppUpdate and read by completeAppUpdate; onDestroy clears its references and
     * sets it to null.
     */
    public AppUpdateHelper appUpdateManager;

    /**
     * Hook that runs after setContentView and after every setTitle, before the top app bar is
     * looked up. setTitle is also called from applyActivityLabel in onCreate, so an override can
     * run before any layout is set.
     */
    public void onLayoutReady() {
    }

    /**
     * Final: the title goes to the window and, when the current layout has a topAppBar, to that
     * toolbar as well.
     */
    @Override
    public final void setTitle(CharSequence title) {
        super.setTitle(title);
        onLayoutReady();
        final Toolbar toolbar = (MaterialToolbar) findViewById(R.id.topAppBar);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Final: after inflating, a topAppBar in the layout becomes the support action bar, which is
     * what applyBarColor later recolours.
     */
    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onLayoutReady();
        final MaterialToolbar toolbar = findViewById(R.id.topAppBar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * colorPrimary is a resolved colour int, not a resource id; the action bar and status bar are
     * each painted only if present.
     */
    public final void applyBarColor(final int colorPrimary) {
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setBackgroundDrawable(new ColorDrawable(colorPrimary));
        }
        final Window window = getWindow();
        if (window != null) {
            window.setStatusBarColor(colorPrimary);
        }
    }

    /**
     * The order of steps matters: the label is applied before the force-update check, and the
     * update check and language migration run only when no forced update redirects away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.appContext == null && getBaseContext() != null) AppUtils.setAppContext(getApplicationContext());
        applyActivityLabel();
        // finishAffinity closes this activity and those below it in the same task, so the user
        // cannot go back past the force-update screen.
        if (isForceUpdate()) {
            ForceUpdateActivity.start(this);
            finishAffinity();
            return;
        }
        checkInAppUpdate();
        migrateLanguage();
    }

    /**
     * Persistable-state variant with the same steps, except that a forced update closes only this
     * activity through finish().
     */
    @Override
    public final void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        if (AppUtils.appContext == null && getBaseContext() != null) AppUtils.setAppContext(getApplicationContext());
        applyActivityLabel();
        if (isForceUpdate()) {
            ForceUpdateActivity.start(this);
            finish();
            return;
        }
        checkInAppUpdate();
        migrateLanguage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the helper's manager, callback and listener and then the helper itself, so a later
        // completeAppUpdate finds no helper and does nothing.
        if (appUpdateManager != null) {
            appUpdateManager.updateManager = null;
            appUpdateManager.callback = null;
            appUpdateManager.statusListener = null;
            appUpdateManager = null;
        }

        if (handler != null) {
            // A null token removes every pending callback, including a delayed showDiscardDialog
            // posted by handleBackPress.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (loadingDialog != null) {
            loadingDialog.dismissSafely();
            loadingDialog = null;
        }
        destroyed = true;
        // When the whole app has gone to the background, queued analytics events are flushed while
        // the last activity is destroyed.
        if (ScreenLockApplication.isAppInBackground()) {
            String currentScreen = ScreenTracker.currentScreen;
            if (!TextUtils.isEmpty("LeaveApp")) {
                AnalyticsTracker tracker = AnalyticsManager.getInstance().tracker;
                if (tracker != null) {
                    tracker.flush();
                }
            }
        }
    }

    /**
     * resumed is cleared before super.onPause. The tracker is flushed only for screens with a
     * non-empty name, so the base class with its default "" never flushes here.
     */
    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
        String screenName = getScreenName();
        String currentScreen = ScreenTracker.currentScreen;
        if (!TextUtils.isEmpty(screenName)) {
            AnalyticsTracker tracker = AnalyticsManager.getInstance().tracker;
            if (tracker != null) {
                tracker.flush();
            }
        }
    }

    /**
     * Hook run from onResume at most once each time pendingRefresh is set; the base version does
     * nothing.
     */
    public void refreshOnResume() {
    }

    @Override
    public void onResume() {
        resumed = true;
        super.onResume();
        // Resuming means the user is back in the app, so the flag set before opening an external
        // settings screen is cleared.
        ScreenLockApplication.setLeaveFromExternalSetting(false);
        ScreenTracker.setCurrentScreen(getScreenName());
        if (pendingRefresh) {
            // The flag is cleared before the hook runs, so a refreshOnResume that sets
            // pendingRefresh again schedules one more refresh at the next resume instead of
            // looping.
            pendingRefresh = false;
            refreshOnResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The saved night-mode theme is applied after every creation of an activity of this type.
        applySavedTheme();
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        applySavedTheme();
    }

    /**
     * Applied after every onPostCreate. Only from API 29 is a saved AppTheme (default -1) that
     * differs from the default night mode passed to AppCompatDelegate.setDefaultNightMode. Below
     * API 29 this method never changes the theme.
     */
    public static void applySavedTheme() {
        int currentNightMode = AppCompatDelegate.getDefaultNightMode();
        int savedTheme = AppSettings.getInstance().prefs.getInt("AppTheme", -1);
        AppSettings settings = AppSettings.getInstance();
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 29) {
            settings.prefs.getInt("SpecialAppTheme", -1);
        }
        if (sdk < 29) {
            return;
        }
        // Example: with no stored AppTheme the saved value is -1 (MODE_NIGHT_FOLLOW_SYSTEM); a
        // current default of 2 (MODE_NIGHT_YES) is reset to follow the system, and a current -1 is
        // left alone.
        if (currentNightMode != savedTheme) {
            Context context = AppUtils.appContext;
            AppCompatDelegate.setDefaultNightMode(savedTheme);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the whole app goes to the background, the screen tracker records "LeaveApp" instead
        // of the last screen.
        if (ScreenLockApplication.isAppInBackground()) {
            ScreenTracker.setCurrentScreen("LeaveApp");
        }
    }

    /**
     * Name used for screen tracking and for deciding whether onPause flushes analytics; subclasses
     * return a non-empty name to take part.
     */
    public String getScreenName() {
        return "";
    }

    /**
     * Default off, so checkInAppUpdate returns at once unless a subclass opts in.
     */
    public boolean isUpdateCheckEnabled() {
        return false;
    }

    public boolean isForceUpdate() {
        // A config value of exactly 1 forces an update; an unset key reads as 0 and forces
        // nothing. Subclasses may override this to opt out.
        return ConfigMgr.getInstance().getConfigLong("v1_force_update_type", 0L) == 1L;
    }

    public final void checkInAppUpdate() {
        if (!isUpdateCheckEnabled()) {
            return;
        }
        // A pending immediate update bypasses the throttle. Otherwise the check runs only when
        // more than 24 hours (86,400,000 ms) have passed since the stored last check; with no
        // stored time (0) any current clock passes.
        if (!QuickSettings.getInstance().prefs.getBoolean("IsInAppImmediateUpdatePending", false)) {
            long lastCheckTime = QuickSettings.getInstance().prefs.getLong("InAppUpdateLastCheckTime", 0L);
            long now = System.currentTimeMillis();
            if (!QuickSettings.getInstance().prefs.getBoolean("IsInAppImmediateUpdatePending", false)
                && now - lastCheckTime <= 24*3600*1000) {
                return;
            }
        }

        // Each run creates a new helper that replaces the activity's previous one.
        AppUpdateHelper helper = new AppUpdateHelper();
        appUpdateManager = helper;
        helper.statusListener = new ActivityCallbackBridge(this);

        AppUpdateManager manager = helper.updateManager;
        // Update info is requested only once per helper. The success, failure and completion
        // listeners all share the main-thread executor.
        if (manager != null && helper.manager == null) {
            Task<AppUpdateInfo> task = manager.getAppUpdateInfo();
            helper.manager = task;
            MultiCallback2 successListener = new MultiCallback2(17, helper);
            Executor executor = TaskExecutors.MAIN_THREAD;
            task.addOnSuccessListener(executor, successListener);

            Task<AppUpdateInfo> failureTask = helper.manager;
            TaskFailureListener failureListener = new TaskFailureListener(11);
            failureTask.addOnFailureListener(executor, failureListener);

            Task<AppUpdateInfo> completeTask = helper.manager;
            CompleteCallback completeListener = new CompleteCallback(22, helper);
            completeTask.addOnCompleteListener(executor, completeListener);
        } else {
            // Reached when the helper has no update manager or already holds an info task; the
            // pending immediate-update flag is then cleared.
            QuickSettings.getInstance().setImmediateUpdatePending(false);
        }
    }

    /**
     * The install listener is registered before the update flow starts. The update info
     * (helper.listener) is cleared only after a successful start, so after a SendIntentException
     * it is kept for another try.
     */
    public static void completeAppUpdate(BaseActivity activity) {
        AppUpdateHelper helper = activity.appUpdateManager;
        if (helper != null) {
            // The callback is attached before the update flow starts, even when no manager or
            // update info is present.
            helper.callback = new SettingsCallbackHolder(activity);
            AppUpdateManager manager = helper.updateManager;
            if (manager != null) {
                AppUpdateInfo updateInfo = helper.listener;
                if (updateInfo != null) {
                    try {
                        manager.registerListener(new InstallStateListener(helper));
                        AppUpdateManager updateManager = helper.updateManager;
                        AppUpdateInfo info = helper.listener;
                        // Update type 1 (immediate) is chosen when the info allows it, otherwise 0
                        // (flexible); the flow's result comes back to this activity with request
                        // code 0.
                        updateManager.startUpdateFlowForResult(info, info.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(1)) ? 1 : 0, activity, 0);
                        helper.listener = null;
                    } catch (IntentSender.SendIntentException e) {
                    }
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow takes the same path as a hardware back press, including the
        // discard-changes check.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        handleBackPress(false);
    }

    /**
     * finishAndRemoveTask chooses between removing the whole task and a normal back navigation;
     * both results are RESULT_CANCELED with a fade transition.
     */
    public void handleBackPress(boolean finishAndRemoveTask) {

        if (scrollBeforeExit) {
            final ScrollView scrollView = getScrollView();
            if (scrollView != null) {
                // The view is scrolled to its bottom and the dialog follows 10 ms later on the
                // handler; without a scroll view the dialog is shown at once.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                handler.postDelayed(() -> showDiscardDialog(), 10);
            } else {
                showDiscardDialog();
            }
            return;
        }

        // With finishAndRemoveTask the transition is overridden after finishing; otherwise it is
        // overridden before the default back handling runs.
        if (finishAndRemoveTask) {
            setResult(RESULT_CANCELED);
            finishAndRemoveTask();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            setResult(RESULT_CANCELED);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            super.onBackPressed();

        }
    }

    /**
     * Negative button keeps editing and dismisses the dialog; the positive action is handed to
     * this activity through MultiCallbackAdapter. showSafely is used with a fixed tag.
     */
    public final void showDiscardDialog() {
        final BaseDialogFragment dialog = DialogFactory.create(false);
        dialog.messageResId = R.string.discard_changes_message;
        dialog.setNegativeButton(R.string.action_keep_editing, new DismissClickListener(6), true);
        dialog.positiveListener = new MultiCallbackAdapter(7, this);
        dialog.positiveTextResId = R.string.action_discard;
        dialog.showSafely(getSupportFragmentManager(), "changes confirm dlg");
    }

    /**
     * Leaves the screen through the default back handling, not handleBackPress, so
     * scrollBeforeExit cannot reopen the discard dialog.
     */
    public static void finishWithAnimation(BaseActivity activity) {
        activity.setResult(RESULT_CANCELED);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        activity.superOnBackPressed();
    }

    /**
     * Needed because a static method such as finishWithAnimation cannot call super directly.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A local broadcast with no extras, so receivers learn only that some permission request
        // finished, not which one or its outcome.
        final Intent intent = new Intent("com.welsaro.floatingbutton.BaseActivity.action.NOTIFY_PERMISSION_RESULT");
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.sendBroadcast(intent);
    }

    /**
     * Default null, so handleBackPress shows the discard dialog without scrolling.
     */
    public ScrollView getScrollView() {
        return null;
    }

    public final void showLoadingDialog(String message, boolean cancelable) {
        try {
            // Any existing loading dialog is dismissed first, even when the checks below stop a
            // new one from being shown.
            if (loadingDialog != null) {
                loadingDialog.dismissSafely();
                loadingDialog = null;
            }
        } catch (Exception ignore) {
        }

        if (isFinishing() || cancelable == false || destroyed) {
            return;
        }
        try {
            // A null or empty message falls back to the loading string; the word "empty" in any
            // case leaves the message view as the layout inflates it.
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.loading);
            }
            final View v = getLayoutInflater().inflate(R.layout.dialog_main_loading, null);
            final BaseDialogFragment dialog = new BaseDialogFragment();
            loadingDialog = dialog;
            dialog.themeResId = R.style.MD3LoadingDialog;
            // The user cannot dismiss this dialog; it stays until the next showLoadingDialog call
            // or onDestroy.
            dialog.setCancelable(false);
            loadingDialog.contentView = v;

            if (!"empty".equalsIgnoreCase(message)) {
                TextView textView = (TextView) v.findViewById(R.id.message);
                textView.setVisibility(View.VISIBLE);
                textView.setText(message);
            }
            loadingDialog.showSafely(getSupportFragmentManager(), "no network for rewarded ads dialog");
        } catch (Exception ignore) {
        }
    }

    /**
     * Runs only on API 28 and later. A stored language that matches one of these locales by
     * Locale.toString(), ignoring case, is handed to AppCompatDelegate.setApplicationLocales. The
     * pref is then set to "" so the migration happens once. The floating shortcut, proximity and
     * shake services are then restarted. An unmatched value is kept and checked again on every
     * onCreate.
     */
    public final void migrateLanguage() {
        if (!LocaleHelper.IS_API_28_OR_LATER) {
            return;
        }

        String language = AppSettings.getInstance().getLanguage();

        // An empty value, or one equal to the default locale's string, needs no migration.
        if (!TextUtils.isEmpty(language) && !language.equalsIgnoreCase(LocaleHelper.DEFAULT.toString())) {
            ArrayList<Locale> list = new ArrayList<>();
            list.add(LocaleHelper.CHINA);
            list.add(LocaleHelper.TAIWAN);
            list.add(LocaleHelper.JAPANESE);
            list.add(LocaleHelper.ENGLISH);
            list.add(LocaleHelper.ARABIC);
            list.add(LocaleHelper.FARSI);
            list.add(LocaleHelper.DANISH);
            list.add(LocaleHelper.GERMAN);
            list.add(LocaleHelper.SPANISH);
            list.add(LocaleHelper.FRENCH);
            list.add(LocaleHelper.ITALIAN);
            list.add(LocaleHelper.KOREAN);
            list.add(LocaleHelper.HINDI);
            list.add(LocaleHelper.BENGALI);
            list.add(LocaleHelper.TELUGU);
            list.add(LocaleHelper.PORTUGUESE);
            list.add(LocaleHelper.RUSSIAN);
            list.add(LocaleHelper.URDU);
            list.add(LocaleHelper.THAI);
            list.add(LocaleHelper.TURKISH);
            list.add(LocaleHelper.VIETNAMESE);
            list.add(LocaleHelper.INDONESIAN);
            list.add(LocaleHelper.HUNGARIAN);
            list.add(LocaleHelper.GREEK);
            list.add(LocaleHelper.DUTCH);
            list.add(LocaleHelper.NORWEGIAN_BOKMAL);
            list.add(LocaleHelper.POLISH);
            list.add(LocaleHelper.CZECH);
            list.add(LocaleHelper.MALAY);
            list.add(LocaleHelper.SWEDISH);
            list.add(LocaleHelper.ROMANIAN);

            for (Locale locale:list) {
                if (language.equalsIgnoreCase(locale.toString())) {
                    LocaleListCompat locales = LocaleListCompat.create(locale);
                    // The stored language is cleared before the new locales are applied, so the
                    // next onCreate finds nothing to migrate.
                    AppSettings.getInstance().prefs.putString("Language", "");
                    AppCompatDelegate.setApplicationLocales(locales);

                    if (getApplicationContext() != null) {
                        boolean iconEnabled =  AppSettings.getInstance().isFloatingShortcutEnabled();
                        // The floating shortcut is reset and redrawn only when the user has it
                        // enabled.
                        if (iconEnabled) {
                            FloatingShortcutService.resetData(this);
                            AppUtils.updateFloatingShortcut(this, iconEnabled, ShortcutIconHelper.loadShortcutIcon(2));
                        }
                        if (ProximityService.shouldRun()) {
                            ProximityService.enableService(this);
                        }
                        if (AppSettings.getInstance().isShakeEnabled()) {
                            ShakePhoneService.startShakeService(this);
                        }
                    }

                    String log = "onAttach migrateLanguage " + language + " to " + locale.getLanguage();
                    androidx.activity.DebugLog.log("q", log);
                    // Stops at the first matching locale, so only one locale is ever applied per
                    // call.
                    return;
                }
            }
        }
    }

    /**
     * Uses the manifest label resource of this activity; a labelRes of 0 means none is declared
     * and the title is left unchanged. Each title set also triggers onLayoutReady.
     */
    public final void applyActivityLabel() {
        try {
            ComponentName cn = getComponentName();
            ActivityInfo info = getPackageManager().getActivityInfo(cn, 0);
            if (info.labelRes > 0) {
                String label = getResources().getString(info.labelRes);
                setTitle(label);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // From API 28 the base context is attached unchanged. Below it, a locale configuration
        // built from newBase is applied as an override before attaching, since an override
        // configuration has to be set before the activity's resources are first used.
        if (LocaleHelper.IS_API_28_OR_LATER) {
            super.attachBaseContext(newBase);
            LocaleHelper.wrapContext(newBase);
        } else {
            applyOverrideConfiguration(LocaleHelper.createConfiguration(newBase));
            super.attachBaseContext(newBase);
        }

        // This is the earliest point where the application context is known, so the later checks
        // in onCreate usually find it already set.
        if (AppUtils.appContext == null && getBaseContext() != null) {
            AppUtils.setAppContext(getApplicationContext());
        }

        // Install the additional splits into this activity's context
        SplitCompat.installActivity(this);
    }

    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
