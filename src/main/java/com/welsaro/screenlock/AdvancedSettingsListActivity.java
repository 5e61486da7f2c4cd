/*
 * Shows the advanced settings screen as a ListView built from string keys, and runs the action
 * behind each row. onCreate fills items in display order. SettingsAdapter builds one row per key,
 * tags it with that key and binds its switch from stored preferences through the update...Row
 * methods. The toggle methods later find a row again by that tag to turn a setting off or open its
 * dialog. Flows that leave the screen keep going through flags and intent extras checked in
 * onResume and onRequestPermissionsResult, and through backup results handled in onActivityResult.
 * Backup and restore use a lazily created BackupManager whose worker thread and handlers onDestroy
 * takes down.
 */
package com.welsaro.screenlock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.play.core.splitinstall.SplitInstallManager;

import app.accessibility.RomPermissionUtils;
import app.base.ItemClickListener;
import app.base.BaseDialogFragment;
import app.camera.CallbackAdapter;
import app.camera.DelayedRowUpdate;
import app.camera.DispatchCallback;
import app.camera.DispatchRunnable3;
import app.camera.FileEntryAdapter;
import app.camera.MultiCallback;
import app.camera.MultiTaskCallback;
import dialog.DialogFactory;
import app.picker.LanguageSelectListener;
import app.task.DelayedLockRunnable;
import app.ui.ActionClickListener4;
import app.ui.ActionClickListener5;
import app.ui.AnimationSettingFragment;
import app.ui.BaseActivity;
import app.ui.DialogOptionClickListener;
import app.ui.LanguageItemLongClickListener;
import app.ui.ListItemClickListener;
import app.ui.ProximitySettingDialogFragment;
import app.ui.ScreenLockClickListener;
import app.ui.SettingClickListener;
import app.ui.SettingToggleClickListener;
import app.ui.SoundEffectFragment;
import app.ui.VibrateDurationDialog;
import app.ui.input.MultiActionClickListener;
import app.ui.input.SettingsClickListener;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.BackupManager;
import app.util.LocaleHelper;
import app.util.PermissionHelper;
import app.util.SensorGestureManager;

import com.welsaro.base.badge.BadgeInfo;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderSettingActivity;
import com.welsaro.screenlock.widget.SLSwitchBox;
import com.welsaro.floatingbutton.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows are known only by their string key. items gives their order, and the same key is set as the
 * row view's tag so that code outside the adapter can look the row up with findViewWithTag. A key
 * that getView can build but that is not in items never gets a view, so a toggle for it returns at
 * its first check.
 */
@SuppressLint("Registered")
public class AdvancedSettingsListActivity extends BaseActivity {

    /**
     * Row keys in display order: position i of the ListView shows items.get(i). Filled once in
     * onCreate, so the adapter count does not change after that.
     */
    public final ArrayList<String> items = new ArrayList<>();
    public static final int NONE = 0;
    /**
     * Only held as a reference here; onDestroy drops it.
     */
    public SplitInstallManager pendingDialog;
    /** Id of the language install session being followed; -1 when there is none. */
    public int counter = -1;
    public ListView listView;
    public SettingsAdapter adapter;
    /**
     * Set from intent extras in onCreate. onResume clears a flag when it opens the matching sensor
     * dialog, so each extra opens its dialog once.
     */
    public boolean pendingGestureLock;
    public boolean pendingGestureWakeUp;
    public boolean pendingFlipCover;
    /**
     * Created by the first backup or restore dialog and kept for the onActivityResult that
     * follows. It is null before that and after onDestroy.
     */
    public BackupManager backupHelper;
    /**
     * Set when the user is sent to accessibility setup from the return-home row. onResume clears
     * it and, if accessibility is now enabled, posts work for that row's switch.
     */
    public boolean returnHomeLockPending;
    public int pendingState;


    /**
     * Both list listeners get this activity at construction, and onCreate attaches them to the
     * ListView.
     */
    public final LanguageItemLongClickListener itemLongClickListener = new LanguageItemLongClickListener(this);

    public final ListItemClickListener itemClickListener = new ListItemClickListener(0, this);

    public PermissionHelper permissionHelper;
    /**
     * Permissions the sound flow last asked for: the storage group below API 33 and
     * READ_MEDIA_AUDIO from 33 up. It stays null until requestSoundPermission first runs, which
     * makes both resume checks skip.
     */
    public String[] permissions = null;
    /**
     * True between a runtime request made by the sound flow and its result.
     * onRequestPermissionsResult restarts the sound flow only while this is set, then clears it.
     */
    public boolean permissionRequested;

    /**
     * Builds the screen in one pass: reads the sensor-dialog extras, sets up the action bar, fills
     * items, and attaches the adapter and both listeners. The extras are only stored here; their
     * dialogs open in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntent() is checked for null, and missing extras default to false, so a plain launch
        // opens no sensor dialog.
        Intent intent = getIntent();
        if (intent != null) {
            pendingGestureLock = intent.getBooleanExtra("com.welsaro.floatingbutton.AdvancedSettingActivity.GestureLock", false);
            pendingGestureWakeUp = intent.getBooleanExtra("com.welsaro.floatingbutton.AdvancedSettingActivity.GestureWakeUp", false);
            pendingFlipCover = intent.getBooleanExtra("com.welsaro.floatingbutton.AdvancedSettingActivity.FlipCover", false);
        }
        setContentView(R.layout.activity_listview_base);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        listView = (ListView) findViewById(R.id.listview);
        // Order here is the order on screen. AD_SPACE comes first, and two header keys split lock
        // settings from other settings; isEnabled stops the headers from taking clicks.
        items.add("AD_SPACE");
        //lock settings
        items.add("HEADER_LOCK_SETTINGS");
        items.add("ANIMATION");
        items.add("VIBRATE");
        items.add("SOUND_EFFECT");
        items.add("RETURN_HOME_LOCK");
        items.add("LAUNCHER_LOCK");

        //other settings
        items.add("HEADER_OTHER_SETTINGS");
        items.add("BLOCK_SCREEN_SETTINGS");
        items.add("SCREENSHOT_SETTINGS");
        items.add("SCREEN_RECORDER_SETTINGS");
        items.add("NEW_VERSION_UPDATE_NOTIFICATION");
        items.add("CHANGE_APP_ICON");
        items.add("APP_BACKUP");
        items.add("APP_RESTORE");
        // APP_THEME is added only on API 29 (Q) and up, which matches the @TargetApi(29) on
        // showThemeChooser. On older devices CHANGE_LANGUAGE follows APP_RESTORE directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            items.add("APP_THEME");
        }
        items.add("CHANGE_LANGUAGE");
        adapter = new SettingsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        permissionHelper = new PermissionHelper(this);

        BadgeInfo.viewBadge(this, "BADGE_LIST_THEME_CHANGE");
    }

    /**
     * Turns the launcher icon on, shows a loading dialog and posts a runnable 7000 ms later.
     * toggleLauncherLock calls this when the launcher-lock switch is unchecked.
     */
    public void enableLauncherLock() {
        AppUtils.setLauncherIconEnabled(true);
        showLoadingDialog(null, true);
        // Handler() binds to the calling thread's looper, so the delayed runnable runs on
        // whichever thread called this method.
        Handler handler = new Handler();
        d.i_2 runnable = new d.i_2(9, this);
        handler.postDelayed(runnable, 7000L);
    }

    @Override
    public final String getScreenName() {
        return "AdvancedSetting";
    }

    /**
     * Registers the REFRESH_UI receiver, opens at most one pending sensor dialog, then checks the
     * return-home and sound flows that were waiting on system screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The sensor rows follow REFRESH_UI while this screen is in front.
        LocalBroadcastManager.getInstance(AppUtils.appContext).registerReceiver(mMessageReceiver,
                new IntentFilter("com.welsaro.floatingbutton.util.BoomMenuWrapper.action.REFRESH_UI"));
        // The else-if chain opens one dialog per resume, in the order lock, wake up, flip cover.
        // For example, if an intent carried both GestureLock and FlipCover, the first resume opens
        // the lock dialog and the flip-cover flag stays set until the next onResume.
        if (pendingGestureLock) {
            pendingGestureLock = false;
            openAirGestureLockSettings();
        } else if (pendingGestureWakeUp) {
            pendingGestureWakeUp = false;
            openAirGestureWakeUpSettings();
        } else if (pendingFlipCover) {
            pendingFlipCover = false;
            openFlipCoverSettings();
        }
        // The flag is cleared before the check, so the post happens at most once per trip to
        // accessibility setup. If the row is not on screen, or accessibility is still off, nothing
        // is posted.
        if (returnHomeLockPending) {
            returnHomeLockPending = false;
            if (AppUtils.isAppAccessibilityEnabled()) {
                View view = listView.findViewWithTag("RETURN_HOME_LOCK");
                final SLSwitchBox checkBox = view == null ? null : (SLSwitchBox) view.findViewById(R.id.checkbox);
                if (checkBox != null) {
                    // The DispatchRunnable3 gets this activity and the switch, and runs on the
                    // ListView's message queue 10 ms after this point.
                    listView.postDelayed(new DispatchRunnable3(this, 7, checkBox), 10L);
                }
            }
        }
        // Set when the user was sent to the write-settings screen for sound. On return, the sound
        // flow runs again only if write-settings is now allowed and all of the remembered
        // permissions are granted.
        if (soundPermissionPending) {
            soundPermissionPending = false;
            if (permissions != null
                    && !PermissionHelper.isAnyDenied(permissions)
                    && RomPermissionUtils.canWriteSettingsCompat(this)) {
                toggleSoundEffect(false);
            }
        }
    }

    /**
     * Set by requestSoundPermission just before it opens the write-settings screen; onResume reads
     * and clears it.
     */
    public boolean soundPermissionPending;

    /**
     * Releases what this activity handed out: the BackupManager's worker thread, both of its
     * handlers, its links back to this screen, and the list adapter. backupHelper is nulled
     * afterwards, so any later onActivityResult returns at its first check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingDialog != null) {
            pendingDialog = null;
        }
        BackupManager manager = backupHelper;
        if (manager != null) {
            // Each handler is emptied with removeCallbacksAndMessages(null) before its field is
            // nulled, and the worker thread is quit, so messages already queued on either handler
            // are dropped.
            Handler workHandler = manager.workerHandler;
            if (workHandler != null) {
                workHandler.removeCallbacksAndMessages(null);
                manager.workerHandler = null;
            }
            HandlerThread handlerThread = manager.workerThread;
            if (handlerThread != null) {
                handlerThread.quit();
                manager.workerThread = null;
            }
            Handler mainHandler = manager.uiHandler;
            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
                manager.uiHandler = null;
            }
            // Cuts the manager's links to ResultListener and to this activity, so it holds no
            // reference to the destroyed screen.
            manager.listener = null;
            manager.activity = null;
            backupHelper = null;
        }
        // SettingsAdapter is an inner class and holds this activity. Detaching it and dropping
        // listView ends the list's hold on the adapter.
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
    }

    /**
     * Unregisters the receiver that onResume registered. The two calls must stay paired, so
     * REFRESH_UI is handled only while the screen is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(AppUtils.appContext).unregisterReceiver(mMessageReceiver);
    }

    public void openAppIconChooser() {
        Intent intent = new Intent(AdvancedSettingsListActivity.this, AppIconChooserActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Each sensor opener records a screen id string with setUserId, then shows
     * ProximitySettingDialogFragment through show3 with its own argument: 2 here, 3 for
     * air-gesture lock and 1 for air-gesture wake up. They are called from onResume for intent
     * extras and from the toggle methods.
     */
    public void openFlipCoverSettings() {
        app.compat.AppUtils.setUserId("Flip_Cover_Settings");
        ProximitySettingDialogFragment.show3(getSupportFragmentManager(), 2);
    }

    public void openAirGestureLockSettings() {
        app.compat.AppUtils.setUserId("Air_Gesture_Lock_Settings");
        ProximitySettingDialogFragment.show3(getSupportFragmentManager(), 3);
    }

    public void openAirGestureWakeUpSettings() {
        app.compat.AppUtils.setUserId("Air_Gesture_Wake_Up_Settings");
        ProximitySettingDialogFragment.show3(getSupportFragmentManager(), 1);
    }

    public void openBlockScreenSettings() {
        BlockScreenSettingActivity.launch(this);
    }

    public void openScreenshotSettings() {
        ScreenCaptureSettingActivity.launch(this, true);
    }

    public void openScreenRecorderSettings() {
        ScreenRecorderSettingActivity.launchActivity(this, true);
    }

    /**
     * Builds a single-choice dialog from LocaleHelper.buildLanguageList, one entry per SparseArray
     * value in valueAt order, and preselects the entry that matches the current locale.
     * LanguageSelectListener gets the same SparseArray, so a chosen index maps back to its
     * LanguageItem; the positive button only closes the dialog.
     */
    public void showLanguageChooser() {
        BaseDialogFragment languageDialog = DialogFactory.newInstance(true);
        SparseArray<LocaleHelper.LanguageItem> appLanguageSparseArray = LocaleHelper.buildLanguageList(this);
        String[] listItems;
        listItems = new String[appLanguageSparseArray.size()];
        int selectedIndex = 0;
        // On API 28+, a non-empty saved language turns off preselection in the loop below, so
        // index 0 stays selected.
        final boolean isCountry = LocaleHelper.IS_API_28_OR_LATER && !TextUtils.isEmpty(AppSettings.getInstance().getLanguage());
        final Locale currentLocale;
        // API 28+ reads the locale the app is using now; older levels read the locale LocaleHelper
        // saved.
        if (LocaleHelper.IS_API_28_OR_LATER) {
            currentLocale = LocaleHelper.getAppLocale(this);
        } else {
            currentLocale = LocaleHelper.getSavedLocale(this);
        }
        // An entry without a country matches on language alone, and an entry with a country needs
        // both parts to match, ignoring case. The loop has no break, so the last match wins. With
        // current locale pt_BR and entries pt then pt_BR, the index moves to pt and then to pt_BR.
        // If nothing matches, index 0 stays selected.
        for (int i = 0; i < appLanguageSparseArray.size(); i++) {
            LocaleHelper.LanguageItem language = appLanguageSparseArray.valueAt(i);
            String title = language.displayName;
            listItems[i] = title;
            if (!isCountry) {
                Locale locale = language.locale;
                if (TextUtils.isEmpty(locale.getCountry())) {
                    if (locale.getLanguage().equalsIgnoreCase(currentLocale.getLanguage())) {
                        selectedIndex = i;
                    }
                } else {
                    if (locale.getLanguage().equalsIgnoreCase(currentLocale.getLanguage())
                            && locale.getCountry().equalsIgnoreCase(currentLocale.getCountry())) {
                        selectedIndex = i;
                    }
                }
            }
        }
        languageDialog.setItems(listItems, selectedIndex, new LanguageSelectListener(this, appLanguageSparseArray, languageDialog));
        languageDialog.titleResId = R.string.language;
        languageDialog.positiveListener = new DispatchCallback(5);
        languageDialog.positiveTextResId = R.string.dlg_nv_btn_close;
        languageDialog.showSafely(getSupportFragmentManager(), "language list");
    }

    public void showVibrateSettings() {
        VibrateDurationDialog settingDialog = new VibrateDurationDialog();
        settingDialog.showSafely(getSupportFragmentManager(), "VibrateSettingDialogFragment");
    }

    /**
     * Entry point of the sound flow. onResume re-enters it through toggleSoundEffect(false) and
     * onRequestPermissionsResult calls it directly. Each call rewrites the permissions field,
     * which both re-entry points check again.
     */
    public final void requestSoundPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions = PermissionHelper.PermissionGroups.storagePermissions;
        } else {
            permissions = new String[]{"android.permission.READ_MEDIA_AUDIO"};
        }
        // The sound dialog opens only when all of the permissions are granted and write-settings
        // is already allowed. The first two branches each set a flag so the flow resumes in
        // onRequestPermissionsResult or onResume.
        if (PermissionHelper.isAnyDenied(permissions)) {
            permissionHelper.request(permissions, false);
            permissionRequested = true;
        } else if (!RomPermissionUtils.canWriteSettingsCompat(this)) {
            AppUtils.openPermissionSettings(this);
            soundPermissionPending = true;
        } else {
            SoundEffectFragment dialog = new SoundEffectFragment();
            dialog.showSafely(getSupportFragmentManager(), "SoundSettingDialogFragment");
        }
    }

    /**
     * From API 31 (S) up this only shows a warning dialog and never the animation settings; below
     * 31 it opens AnimationSettingFragment. The OK button goes through setNegativeButton with a
     * MultiTaskCallback holding this activity.
     */
    public void showAnimationSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String errorMsg = "";
            // The warning text names the Android version by API level: 33 gives the message with
            // 13, and 31 or 32 give it with 12. For 34 and above this method sets no version text.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                errorMsg = getString(R.string.feature_not_support_android_version, 13);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S
                    || Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2) {
                errorMsg = getString(R.string.feature_not_support_android_version, 12);
            }
            BaseDialogFragment dialogFragment = DialogFactory.newInstance(false);
            dialogFragment.titleResId = R.string.animation_when_lock;
            dialogFragment.messageText = errorMsg;
            dialogFragment.setNegativeButton(android.R.string.ok, new MultiTaskCallback(7, this), true);
            dialogFragment.showSafely(getSupportFragmentManager(), "warning animation dialog");
        } else {
            AnimationSettingFragment dialogFragment = new AnimationSettingFragment();
            dialogFragment.showSafely(getSupportFragmentManager(), "AnimationSettingDialogFragment");
        }
    }

    /**
     * The switch decides the direction. If it is checked, the launcher lock is turned off: the
     * launcher icon is disabled, a loading dialog shows and a DelayedLockRunnable with the switch
     * and row is posted after 7000 ms. If it is unchecked, enableLauncherLock runs. This method
     * never changes the switch itself.
     */
    public final void toggleLauncherLock() {
        View view = listView.findViewWithTag("LAUNCHER_LOCK");
        if (view == null) {
            return;
        }
        final SLSwitchBox checkBox = (SLSwitchBox) view.findViewById(R.id.checkbox);
        if (checkBox == null) {
            return;
        }
        if (checkBox.isChecked()) {
            AppUtils.setLauncherIconEnabled(false);
            showLoadingDialog(null, true);
            Handler handler = new Handler();
            DelayedLockRunnable runnable = new DelayedLockRunnable(1, this, checkBox, view);
            handler.postDelayed(runnable, 7000L);
        } else {
            enableLauncherLock();
        }
    }

    /**
     * Creates the BackupManager on first use with backupCallback, then shows a dialog that asks
     * the user to choose a file. A restore file chosen later arrives in onActivityResult under
     * 660000, which uses this same backupHelper.
     */
    public void showRestoreDialog() {
        if (backupHelper == null) {
            backupHelper = new BackupManager(AdvancedSettingsListActivity.this, backupCallback);
        }
        BackupManager manager = backupHelper;
        // With no activity attached, the manager reports -100 through postError instead of showing
        // a dialog.
        if (manager.activity == null) {
            manager.postError(-100);
        } else {
            BaseDialogFragment dialog = DialogFactory.newInstance(false);
            dialog.titleText = manager.activity.getString(R.string.restore);
            dialog.messageText = manager.activity.getString(R.string.restore_choose_file);
            // OK is set through setNegativeButton with MultiCallback(23, manager). The positive
            // slot carries the Cancel text with FileEntryAdapter(8).
            dialog.setNegativeButton(android.R.string.ok, new MultiCallback(23, manager), true);
            dialog.positiveListener = new FileEntryAdapter(8);
            dialog.positiveTextResId = android.R.string.cancel;
            dialog.showSafely(manager.activity.getSupportFragmentManager(), "restore choose path dlg");
        }
    }

    /**
     * Same shape as showRestoreDialog, with backup texts, CallbackAdapter(25, manager) on OK and
     * DispatchCallback(15) on Cancel, and -100 reported through postStatus instead of postError.
     * Its result comes back under 550000.
     */
    public void showBackupDialog() {
        if (backupHelper == null) {
            backupHelper = new BackupManager(AdvancedSettingsListActivity.this, backupCallback);
        }
        BackupManager manager = backupHelper;
        if (manager.activity == null) {
            manager.postStatus(-100);
        } else {
            BaseDialogFragment dialog = DialogFactory.newInstance(false);
            dialog.titleText = manager.activity.getString(R.string.backup);
            dialog.messageText = manager.activity.getString(R.string.backup_choose_path);
            dialog.setNegativeButton(android.R.string.ok, new CallbackAdapter(25, manager), true);
            dialog.positiveListener = new DispatchCallback(15);
            dialog.positiveTextResId = android.R.string.cancel;
            dialog.showSafely(manager.activity.getSupportFragmentManager(), "backup choose path dlg");
        }
    }

    /**
     * Turning on is never done here directly. With accessibility on, a warning dialog appears and
     * its OK listener gets the switch. With accessibility off, accessibility setup opens and
     * returnHomeLockPending lets onResume continue. Turning off unchecks the switch, saves false
     * and rebinds the row.
     */
    public void toggleReturnHomeLock() {
        View view = listView.findViewWithTag("RETURN_HOME_LOCK");
        if (view == null) {
            return;
        }
        final SLSwitchBox checkBox = (SLSwitchBox) view.findViewById(R.id.checkbox);
        if (checkBox == null) {
            return;
        }
        if (!checkBox.isChecked()) {
            if (AppUtils.isAppAccessibilityEnabled()) {
                BaseDialogFragment dialog = DialogFactory.newInstance(false);
                dialog.titleResId = R.string.return_home_when_lock;
                dialog.messageText = getString(R.string.warning_delay_time_to_lock);
                dialog.setNegativeButton(android.R.string.ok, new ItemClickListener(9, checkBox), true);
                dialog.showSafely(getSupportFragmentManager(), "warning return home lock dialog");
            } else {
                AppUtils.openAccessibilitySetup(AdvancedSettingsListActivity.this, getString(R.string.return_home_when_lock), false);
                returnHomeLockPending = true;
            }
        } else {
            checkBox.setChecked(false);
            AppSettings.getInstance().sharedPrefs.putBoolean("ReturnHomeLockEnabled", false);
            updateReturnHomeLockRow(view);
        }
    }

    /**
     * The off path runs only when updateSwitch is true and the switch is checked; then the setting
     * is unchecked, saved as false and the row rebound. Every other case opens
     * showAnimationSettings, so with updateSwitch false the setting is never turned off here.
     */
    public void toggleAnimation(boolean updateSwitch) {
        View view = listView.findViewWithTag("ANIMATION");
        if (view == null) {
            return;
        }
        final SLSwitchBox checkBox = (SLSwitchBox) view.findViewById(R.id.checkbox);
        if (checkBox == null) {
            return;
        }
        if (updateSwitch && checkBox.isChecked()) {
            checkBox.setChecked(false);
            AppSettings.getInstance().sharedPrefs.putBoolean("AnimationEnabled", false);
            updateAnimationRow(view);
        } else {
            showAnimationSettings();
        }
    }

    /**
     * Same off-or-open pattern as toggleAnimation. Turning off saves AirGestureLockEnabled as
     * false, broadcasts REFRESH_UI, and stops ProximityService when ProximityService.shouldRun()
     * returns false.
     */
    public final void toggleAirGestureLock(boolean updateSwitch) {
        View view = listView.findViewWithTag("AIR_GESTURE_TO_LOCK");
        if (view == null) {
            return;
        }
        final SLSwitchBox checkBox = (SLSwitchBox) view.findViewById(R.id.checkbox);
        if (checkBox == null) {
            return;
        }
        if (updateSwitch && checkBox.isChecked()) {
            checkBox.setChecked(false);
            //save
            AppSettings.getInstance().sharedPrefs.putBoolean("AirGestureLockEnabled", false);
            Intent intent = new Intent("com.welsaro.floatingbutton.util.BoomMenuWrapper.action.REFRESH_UI");
            LocalBroadcastManager.getInstance(AppUtils.appContext).sendBroadcast(intent);
            if (!ProximityService.shouldRun()) {
                ProximityService.disableService(this);
            }
            // LocalBroadcastManager.sendBroadcast delivers later on the main looper, so the row is
            // also rebound directly here and is current when this returns.
            updateAirGestureLockRow(view);
        } else {
            openAirGestureLockSettings();
        }
    }

    /**
     * Same as toggleAirGestureLock, but for the AirGestureEnabled preference, the wake-up row and
     * the wake-up dialog.
     */
    public final void toggleAirGestureWakeUp(boolean updateSwitch) {
        View view = listView.findViewWithTag("AIR_GESTURE_TO_WAKE_UP");
        if (view == null) {
            return;
        }
        final SLSwitchBox checkBox = (SLSwitchBox) view.findViewById(R.id.checkbox);
        if (checkBox == null) {
            return;
        }
        if (updateSwitch && checkBox.isChecked()) {
            checkBox.setChecked(false);
            //save
            AppSettings.getInstance().sharedPrefs.putBoolean("AirGestureEnabled", false);
            Intent intent = new Intent("com.welsaro.floatingbutton.util.BoomMenuWrapper.action.REFRESH_UI");
            LocalBroadcastManager.getInstance(AppUtils.appContext).sendBroadcast(intent);
            if (!ProximityService.shouldRun()) {
                ProximityService.disableService(this);
            }
            updateAirGestureWakeUpRow(view);
        } else {
            openAirGestureWakeUpSettings();
        }
    }

    /**
     * Flip cover is stored as an int type, not a boolean. Off writes -1 to FlipCoverType, and
     * updateFlipCoverRow treats only type 1 as on. The row is found under the HEADER_FLIP_COVER
     * tag.
     */
    public final void toggleFlipCover(boolean updateSwitch) {
        View view = listView.findViewWithTag("HEADER_FLIP_COVER");
        if (view == null) {
            return;
        }
        final SLSwitchBox checkBox = (SLSwitchBox) view.findViewById(R.id.checkbox);
        if (checkBox == null) {
            return;
        }
        if (updateSwitch && checkBox.isChecked()) {
            checkBox.setChecked(false);
            //save
            AppSettings.getInstance().sharedPrefs.putInt(-1, "FlipCoverType");
            Intent intent = new Intent("com.welsaro.floatingbutton.util.BoomMenuWrapper.action.REFRESH_UI");
            LocalBroadcastManager.getInstance(AppUtils.appContext).sendBroadcast(intent);
            if (!ProximityService.shouldRun()) {
                ProximityService.disableService(this);
            }
            updateFlipCoverRow(view);
        } else {
            openFlipCoverSettings();
        }
    }

    /**
     * The off path saves VibrateEnabled as false; the other path opens VibrateDurationDialog.
     * updateVibrateRow reads VibrateEnabled with a default of true, so on a fresh install the row
     * starts checked.
     */
    public void toggleVibrate(boolean updateSwitch) {
        View view = listView.findViewWithTag("VIBRATE");
        if (view == null) {
            return;
        }
        final SLSwitchBox checkBox = (SLSwitchBox) view.findViewById(R.id.checkbox);
        if (checkBox == null) {
            return;
        }
        if (updateSwitch && checkBox.isChecked()) {
            checkBox.setChecked(false);
            AppSettings.getInstance().sharedPrefs.putBoolean("VibrateEnabled", false);
            updateVibrateRow(view);
        } else {
            showVibrateSettings();
        }
    }

    /**
     * The off path saves SoundEffectEnabled as false; the other path runs requestSoundPermission.
     * onResume calls this with false, so coming back from the write-settings screen never turns
     * sound off and goes straight back into the permission flow.
     */
    public void toggleSoundEffect(boolean updateSwitch) {
        View view = listView.findViewWithTag("SOUND_EFFECT");
        if (view == null) {
            return;
        }
        final SLSwitchBox checkBox = (SLSwitchBox) view.findViewById(R.id.checkbox);
        if (checkBox == null) {
            return;
        }
        if (updateSwitch && checkBox.isChecked()) {
            checkBox.setChecked(false);
            AppSettings.getInstance().sharedPrefs.putBoolean("SoundEffectEnabled", false);
            updateSoundEffectRow(view);
        } else {
            requestSoundPermission();
        }
    }

    /**
     * On API 28+ the locale goes to AppCompatDelegate.setApplicationLocales, and Language records
     * whether it was LocaleHelper.DEFAULT. Older levels use LocaleHelper.setLanguage. Both paths
     * then post message 1001 to AppUtils.mainHandler after 500 ms.
     */
    public final void applyLocale(Locale locale) {
        if (LocaleHelper.IS_API_28_OR_LATER) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.create(locale));
            // The check compares toString() ignoring case. Choosing DEFAULT saves its text, and
            // any other locale saves an empty string. When AppSettings.getLanguage() is non-empty
            // on API 28+, showLanguageChooser skips preselection and the CHANGE_LANGUAGE row shows
            // the device_language label.
            if (locale.toString().equalsIgnoreCase(LocaleHelper.DEFAULT.toString())) {
                AppSettings.getInstance().sharedPrefs.putString("Language", LocaleHelper.DEFAULT.toString());
            } else {
                AppSettings.getInstance().sharedPrefs.putString("Language", "");
            }
        } else {
            LocaleHelper.setLanguage(this, locale);
        }
        AppUtils.mainHandler.sendEmptyMessageDelayed(1001, 500L);
    }

    @TargetApi(29)
    public void showThemeChooser() {
        BaseDialogFragment dialogFragment = DialogFactory.newInstance(true);
        int mode = AppSettings.getInstance().sharedPrefs.getInt("AppTheme", -1);
        String[] items = new String[]{
                getString(R.string.use_system_default),
                getString(R.string.app_theme_light),
                getString(R.string.app_theme_dark)
        };
        int selectedIndex;
        if (mode == 2) {
            selectedIndex = 2;
        } else if (mode == 1) {
            selectedIndex = 1;
        } else {
            selectedIndex = 0;
        }
        dialogFragment.setItems(items, selectedIndex, new CallbackAdapter(9, this));
        dialogFragment.titleResId = R.string.app_theme;
        dialogFragment.positiveListener = new DispatchCallback(6);
        dialogFragment.positiveTextResId = R.string.dlg_nv_btn_close;
        dialogFragment.showSafely(getSupportFragmentManager(), "theme chooser");
    }


    /**
     * Flips NewVersionNotification with no dialog. The default is true, so the first tap on a
     * fresh install writes false. If the row is not on screen, nothing is saved.
     */
    public void toggleNewVersionNotification() {
        View view = listView.findViewWithTag("NEW_VERSION_UPDATE_NOTIFICATION");
        if (view == null) {
            return;
        }
        boolean isShowNotification = AppSettings.getInstance().sharedPrefs.getBoolean("NewVersionNotification", true);
        AppSettings.getInstance().sharedPrefs.putBoolean("NewVersionNotification", !isShowNotification);
        updateNewVersionRow(view);
    }

    /**
     * Flips BoomMenuSettingsForAll (default false) and rebinds its row. As with the other toggles,
     * nothing is saved when no row carries that tag.
     */
    public void toggleBoomMenuForAll() {
        View view = listView.findViewWithTag("LIST_ITEM_BOOM_MENU_SETTINGS_FOR_ALL");
        if (view == null) {
            return;
        }
        boolean usePremiumBoom = AppSettings.getInstance().sharedPrefs.getBoolean("BoomMenuSettingsForAll", false);
        AppSettings.getInstance().sharedPrefs.putBoolean("BoomMenuSettingsForAll", !usePremiumBoom);
        updateBoomMenuForAllRow(view);
    }

    /**
     * Starts AdvancedSettingVariantActivity with the GestureLock extra, the same extra that this
     * class's onCreate reads into pendingGestureLock.
     */
    public static void startGestureLockSettings(Context context) {
        Intent activityIntent = new Intent(context, AdvancedSettingVariantActivity.class);
        activityIntent.putExtra("com.welsaro.floatingbutton.AdvancedSettingActivity.GestureLock", true);
        // FLAG_ACTIVITY_NEW_TASK allows a call from a non-activity Context. CLEAR_TOP removes
        // activities above an existing instance of the target.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(activityIntent);
        // The fade transition is applied only when the caller is an Activity, because
        // overridePendingTransition is an Activity method.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Same as startGestureLockSettings, with the GestureWakeUp extra.
     */
    public static void startGestureWakeUpSettings(Context context) {
        Intent activityIntent = new Intent(context, AdvancedSettingVariantActivity.class);
        activityIntent.putExtra("com.welsaro.floatingbutton.AdvancedSettingActivity.GestureWakeUp", true);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(activityIntent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Same as startGestureLockSettings, with the FlipCover extra.
     */
    public static void startFlipCoverSettings(Context context) {
        Intent activityIntent = new Intent(context, AdvancedSettingVariantActivity.class);
        activityIntent.putExtra("com.welsaro.floatingbutton.AdvancedSettingActivity.FlipCover", true);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(activityIntent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Both request codes send the chosen Uri to the BackupManager worker thread as a message, 1000
     * for backup and 2000 for restore, with the Uri in a Bundle under "uri". Failures are reported
     * differently: backup uses postStatus and restore uses postError.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        BackupManager manager = backupHelper;
        // A null manager means this instance opened no backup or restore dialog, for example after
        // the activity was recreated, so the result is ignored.
        if (manager == null) {
            return;
        }
        // 550000: backup destination picked, 660000: restore source picked
        if (requestCode == 550000) {
            // A cancelled result, or one with no data Uri, reports -100.
            if (resultCode == RESULT_OK && intent != null && intent.getData() != null) {
                Uri data = intent.getData();
                if (data != null) {
                    // A Uri that BackupManager.isGoogleDriveUri accepts is not sent to the worker;
                    // it reports -102 instead.
                    if (BackupManager.isGoogleDriveUri(data)) {
                        manager.postStatus(-102);
                    } else {
                        // If the worker handler is already gone, the Uri is dropped with no
                        // report.
                        Handler workHandler = manager.workerHandler;
                        if (workHandler != null) {
                            Message message = workHandler.obtainMessage(1000);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("uri", data);
                            message.setData(bundle);
                            manager.workerHandler.sendMessage(message);
                        }
                    }
                } else {
                    manager.postStatus(-100);
                }
            } else {
                manager.postStatus(-100);
            }
        } else if (requestCode == 660000) {
            if (resultCode == RESULT_OK && intent != null && intent.getData() != null) {
                Uri data = intent.getData();
                if (data != null) {
                    if (BackupManager.isGoogleDriveUri(data)) {
                        manager.postError(-102);
                    } else {
                        Handler workHandler = manager.workerHandler;
                        if (workHandler != null) {
                            Message message = workHandler.obtainMessage(2000);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("uri", data);
                            message.setData(bundle);
                            manager.workerHandler.sendMessage(message);
                        }
                    }
                } else {
                    manager.postError(-100);
                }
            } else {
                manager.postError(-100);
            }
        }
    }

    /**
     * Acts only on REFRESH_UI, compared ignoring case. It rebinds each of the three sensor rows
     * that is on screen and skips any row not found by its tag.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // The toggle methods send this same action after turning a sensor feature off, so
            // their own broadcast reaches this receiver while the screen is resumed.
            if (action.equalsIgnoreCase("com.welsaro.floatingbutton.util.BoomMenuWrapper.action.REFRESH_UI")) {
                View view = listView.findViewWithTag("AIR_GESTURE_TO_LOCK");
                if (view != null) {
                    updateAirGestureLockRow(view);
                }
                view = listView.findViewWithTag("AIR_GESTURE_TO_WAKE_UP");
                if (view != null) {
                    updateAirGestureWakeUpRow(view);
                }
                view = listView.findViewWithTag("HEADER_FLIP_COVER");
                if (view != null) {
                    updateFlipCoverRow(view);
                }
            }
        }
    };

    /**
     * The permissions parameter shadows the field. The check below therefore uses
     * this.permissions, the list the sound flow asked for, not the list in this result.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionHelper gets the result before the superclass does.
        permissionHelper.handleRequestResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If all of the asked permissions were granted, the sound flow runs again. With everything
        // granted, it then goes to the write-settings screen or opens the sound dialog.
        if (permissionRequested) {
            permissionRequested = false;
            if (this.permissions != null
                    && !PermissionHelper.isAnyDenied(this.permissions)) {
                requestSoundPermission();
            }
        }
    }

    /**
     * One ResultListener per activity, created with the activity and passed to every BackupManager
     * this screen creates.
     */
    public final BackupManager.Callback backupCallback = new ResultListener(this);

    /**
     * BackupManager's listener: backup and restore progress and results show on this screen.
     */
    public static final class ResultListener implements BackupManager.Callback {
        public final AdvancedSettingsListActivity activity;

        public ResultListener(AdvancedSettingsListActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Inner adapter over items. Apart from the cached ad row it holds no data of its own.
     */
    public final class SettingsAdapter extends BaseAdapter {
        /**
         * Taken from the activity when onCreate constructs the adapter, after setContentView.
         */
        public final LayoutInflater inflater = getLayoutInflater();

        /**
         * Ad row view. It is inflated on the first request and returned for every later AD_SPACE
         * call, so it keeps whatever content was placed in it.
         */
        public View adSpaceView;

        @Override
        public final int getCount() {
            return items.size();
        }

        /**
         * getItem returns null and every id is 0. Rows are found by position in getView and by
         * their tag elsewhere.
         */
        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0L;
        }

        public final ViewGroup inflateOneLineItem(ViewGroup parent, String title) {
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.listitem_1linetext, parent, false);
            TextView titleView = (TextView) view.findViewById(R.id.text1);
            titleView.setText(title);
            return view;
        }

        public final ViewGroup inflateTwoLineItem(ViewGroup parent, String title, String subtitle) {
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.listitem_2linetext, parent, false);
            TextView titleView = (TextView) view.findViewById(R.id.text1);
            TextView subtitleView = (TextView) view.findViewById(R.id.text2);
            titleView.setText(title);
            subtitleView.setText(subtitle);
            return view;
        }

        /**
         * checked only controls the divider: it shows for the unlock and other headers and is
         * hidden for the lock header at the top.
         */
        public final ViewGroup inflateHeaderItem(ViewGroup parent, String title, boolean checked) {
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.listitem_header, parent, false);
            TextView titleView = (TextView) view.findViewById(R.id.text1);
            titleView.setText(title);
            View divider = view.findViewById(R.id.divider);
            divider.setVisibility(checked ? View.VISIBLE : View.GONE);
            return view;
        }

        public final ViewGroup inflateOneLineCheckboxItem(ViewGroup parent, String title) {
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.listitem_1linetext_checkbox, parent, false);
            TextView titleView = (TextView) view.findViewById(R.id.text1);
            titleView.setText(title);
            return view;
        }

        public final ViewGroup inflateTwoLineCheckboxItem(ViewGroup parent, String title, String subtitle) {
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.listitem_2linetext_checkbox, parent, false);
            TextView titleView = (TextView) view.findViewById(R.id.text1);
            TextView subtitleView = (TextView) view.findViewById(R.id.text2);
            titleView.setText(title);
            subtitleView.setText(subtitle);
            return view;
        }


        /**
         * Matches the key, ignoring case, against a fixed set of row kinds and inflates a new row
         * for it; convertView is not read. The matching update...Row method then binds switch
         * state and click listeners. Finally the row is tagged with its key and a DelayedRowUpdate
         * for it is posted 5 ms later.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            Resources r = getResources();
            View result = null;
            String item = items.get(position);
            // AD_SPACE is the one row that is reused: adSpaceView is filled on the first call and
            // returned as is after that.
            if (item.equalsIgnoreCase("AD_SPACE")) {
                result = adSpaceView;
                if (adSpaceView == null) {
                    result = inflater.inflate(R.layout.ad_space, parent, false);
                    adSpaceView = result;
                }
            } else if (item.equalsIgnoreCase("HEADER_LOCK_SETTINGS")) {
                result = inflateHeaderItem(parent, r.getString(R.string.list_header_lock_settings), false);
            } else if (item.equalsIgnoreCase("HEADER_UNLOCK_SETTINGS")) {
                result = inflateHeaderItem(parent, r.getString(R.string.list_header_unlock_settings), true);
            } else if (item.equalsIgnoreCase("HEADER_OTHER_SETTINGS")) {
                result = inflateHeaderItem(parent, r.getString(R.string.list_header_other_settings), true);
            } else if (item.equalsIgnoreCase("BLOCK_SCREEN_SETTINGS")) {
                result = inflateOneLineItem(parent, r.getString(R.string.boom_menu_block_screen));
            } else if (item.equalsIgnoreCase("SCREENSHOT_SETTINGS")) {
                result = inflateOneLineItem(parent, r.getString(R.string.boom_menu_capture));
                // The screenshot and screen recorder rows both read the
                // BADGE_LIST_COUNTDOWN_IN_CENTER_SCREEN badge, so their badges show or hide
                // together.
                View badgeView = result.findViewById(R.id.badge);
                if (BadgeInfo.isShowBadge(AppUtils.appContext, "BADGE_LIST_COUNTDOWN_IN_CENTER_SCREEN")) {
                    badgeView.setVisibility(View.VISIBLE);
                } else {
                    badgeView.setVisibility(View.GONE);
                }
            } else if (item.equalsIgnoreCase("SCREEN_RECORDER_SETTINGS")) {
                result = inflateOneLineItem(parent, r.getString(R.string.boom_menu_screen_recorder));
                View badgeView = result.findViewById(R.id.badge);
                if (BadgeInfo.isShowBadge(AppUtils.appContext, "BADGE_LIST_COUNTDOWN_IN_CENTER_SCREEN")) {
                    badgeView.setVisibility(View.VISIBLE);
                } else {
                    badgeView.setVisibility(View.GONE);
                }
            } else if (item.equalsIgnoreCase("NEW_VERSION_UPDATE_NOTIFICATION")) {
                result = inflateOneLineCheckboxItem(parent, r.getString(R.string.msg_show_update_notification));
                updateNewVersionRow(result);
            } else if (item.equalsIgnoreCase("LAUNCHER_LOCK")) {
                result = inflateTwoLineCheckboxItem(parent, getString(R.string.enable_lock_button_in_launcher), getString(R.string.enable_lock_button_in_launcher_description));
                updateLauncherLockRow(result);
            } else if (item.equalsIgnoreCase("RETURN_HOME_LOCK")) {
                result = inflateOneLineCheckboxItem(parent, getString(R.string.return_home_when_lock));
                updateReturnHomeLockRow(result);
            } else if (item.equalsIgnoreCase("ANIMATION")) {
                result = inflateOneLineCheckboxItem(parent, r.getString(R.string.animation_when_lock));
                updateAnimationRow(result);
            } else if (item.equalsIgnoreCase("VIBRATE")) {
                result = inflateOneLineCheckboxItem(parent, r.getString(R.string.vibrate_when_lock));
                updateVibrateRow(result);
            } else if (item.equalsIgnoreCase("SOUND_EFFECT")) {
                result = inflateOneLineCheckboxItem(parent, r.getString(R.string.lock_sounds));
                updateSoundEffectRow(result);
            } else if (item.equalsIgnoreCase("CHANGE_LANGUAGE")) {
                String title = getString(R.string.language);
                result = (ViewGroup) inflater.inflate(R.layout.listitem_1line2text, parent, false);
                TextView titleView = (TextView) result.findViewById(R.id.text1);
                titleView.setText(title);
                TextView subtitleView = (TextView) result.findViewById(R.id.text2);
                String languageName = null;
                if (LocaleHelper.IS_API_28_OR_LATER) {
                    if (TextUtils.isEmpty(AppSettings.getInstance().getLanguage())) {
                        final Locale currentLocale = LocaleHelper.getAppLocale(AdvancedSettingsListActivity.this);
                        SparseArray<LocaleHelper.LanguageItem> appLanguageSparseArray = LocaleHelper.buildLanguageList(AdvancedSettingsListActivity.this);
                        for (int i = 0; i < appLanguageSparseArray.size(); i++) {
                            LocaleHelper.LanguageItem language = appLanguageSparseArray.valueAt(i);
                            Locale locale = language.locale;
                            if (TextUtils.isEmpty(locale.getCountry())) {
                                if (locale.getLanguage().equalsIgnoreCase(currentLocale.getLanguage())) {
                                    languageName = appLanguageSparseArray.valueAt(i).displayName;
                                    break;
                                }
                            } else {
                                if (locale.getLanguage().equalsIgnoreCase(currentLocale.getLanguage())
                                        && locale.getCountry().equalsIgnoreCase(currentLocale.getCountry())) {
                                    languageName = appLanguageSparseArray.valueAt(i).displayName;
                                    break;
                                }
                            }
                        }
                    }
                    if (languageName == null) {
                        languageName = getString(R.string.device_language);
                    }
                } else {
                    // Below API 28, every entry needs both language and country to match. For
                    // example, a saved locale en_US with a list that holds only en finds no match,
                    // so device_language is shown.
                    final Locale currentLocale = LocaleHelper.getSavedLocale(AdvancedSettingsListActivity.this);
                    SparseArray<LocaleHelper.LanguageItem> appLanguageSparseArray = LocaleHelper.buildLanguageList(AdvancedSettingsListActivity.this);
                    for (int i = 0; i < appLanguageSparseArray.size(); i++) {
                        if (appLanguageSparseArray.valueAt(i).locale.getLanguage().equalsIgnoreCase(currentLocale.getLanguage())
                                && appLanguageSparseArray.valueAt(i).locale.getCountry().equalsIgnoreCase(currentLocale.getCountry())) {
                            languageName = appLanguageSparseArray.valueAt(i).displayName;
                            break;
                        }
                    }
                    if (languageName == null) {
                        languageName = getString(R.string.device_language);
                    }
                }
                subtitleView.setText(languageName);
            } else if (item.equalsIgnoreCase("APP_THEME")) {
                String title = getString(R.string.app_theme);
                result = (ViewGroup) inflater.inflate(R.layout.listitem_1line2text, parent, false);
                TextView titleView = (TextView) result.findViewById(R.id.text1);
                titleView.setText(title);
                View badgeView = result.findViewById(R.id.badge);
                if (BadgeInfo.isShowBadge(AppUtils.appContext, "BADGE_LIST_THEME_CHANGE")) {
                    badgeView.setVisibility(View.VISIBLE);
                } else {
                    badgeView.setVisibility(View.GONE);
                }
                updateThemeRow(result);
            } else if (item.equalsIgnoreCase("CHANGE_APP_ICON")) {
                result = inflateOneLineItem(parent, getString(R.string.change_app_icon));
            } else if (item.equalsIgnoreCase("SIMI_LAB")) {
                result = inflateOneLineItem(parent, getString(R.string.simi_lab));
            } else if (item.equalsIgnoreCase("AIR_GESTURE_TO_LOCK")) {
                final int state = SensorGestureManager.STATE_NONE;
                String description = String.format(Locale.getDefault(), "%s (%s)", getString(R.string.air_gesture_lock_description), getString(R.string.warning_not_support));
                result = inflateTwoLineCheckboxItem(parent, getString(R.string.air_gesture_lock), description);
                updateAirGestureLockRow(result);
            } else if (item.equalsIgnoreCase("AIR_GESTURE_TO_WAKE_UP")) {
                final int state = SensorGestureManager.STATE_NONE;
                String description = String.format(Locale.getDefault(), "%s (%s)", getString(R.string.air_gesture_wake_up_description), getString(R.string.warning_not_support));
                result = inflateTwoLineCheckboxItem(parent, getString(R.string.air_gesture_wake_up), description);
                updateAirGestureWakeUpRow(result);
            } else if (item.equalsIgnoreCase("APP_BACKUP")) {
                result = inflateTwoLineItem(parent, getString(R.string.backup), getString(R.string.backup_description));
            } else if (item.equalsIgnoreCase("APP_RESTORE")) {
                result = inflateTwoLineItem(parent, getString(R.string.restore), getString(R.string.restore_description));
            } else if (item.equalsIgnoreCase("LIST_ITEM_BOOM_MENU_SETTINGS_FOR_ALL")) {
                result = inflateOneLineCheckboxItem(parent, getString(R.string.quick_menu_same_settings_for_all));
                updateBoomMenuForAllRow(result);
            } else if (item.equalsIgnoreCase("HEADER_FLIP_COVER")) {
                final int state = SensorGestureManager.STATE_NONE;
                String description = String.format(Locale.getDefault(), "%s (%s)", getString(R.string.flip_cover_description), getString(R.string.warning_not_support));
                result = inflateTwoLineCheckboxItem(parent, getString(R.string.list_header_flip_cover_settings), description);
                updateFlipCoverRow(result);
            }
            // The tag is what findViewWithTag looks for in the toggle methods, the receiver and
            // onResume. A key that matches no branch leaves result null and gets neither a tag nor
            // a post.
            if (result != null) {
                result.setTag(item);
                parent.postDelayed(new DelayedRowUpdate(this, 7, item), 5L);
            }
            return result;
        }

        /**
         * Only the three header keys are disabled; every other row, AD_SPACE included, can take
         * clicks.
         */
        @Override
        public final boolean isEnabled(int position) {
            String item = items.get(position);
            if (item.equalsIgnoreCase("HEADER_LOCK_SETTINGS")) {
                return false;
            }
            if (item.equalsIgnoreCase("HEADER_UNLOCK_SETTINGS")) {
                return false;
            }
            if (item.equalsIgnoreCase("HEADER_OTHER_SETTINGS")) {
                return false;
            }
            return true;
        }

    }

    /**
     * Binds the row from VibrateEnabled (default true). The divider shows only while the setting
     * is enabled, the row and the switch each get their own listener, and the switch is made
     * focusable with setToggleBlocked(true). It runs from getView and after toggleVibrate turns
     * the feature off.
     */
    public final void updateVibrateRow(View view) {
        final boolean vibrateEnabled = AppSettings.getInstance().sharedPrefs.getBoolean("VibrateEnabled", true);
        View divider = view.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(vibrateEnabled ? View.VISIBLE : View.GONE);
        }
        view.setOnClickListener(new ActionClickListener4(this, 1));

        final SLSwitchBox checkbox = (SLSwitchBox) view.findViewById(R.id.checkbox);
        checkbox.setChecked(vibrateEnabled);
        checkbox.setFocusable(true);
        checkbox.setToggleBlocked(true);
        checkbox.setOnClickListener(new SettingToggleClickListener(this, 1));
    }

    /**
     * Same binding as updateVibrateRow, but for SoundEffectEnabled with a default of false, so a
     * fresh install shows sound off.
     */
    public final void updateSoundEffectRow(View view) {
        final boolean soundEffectEnabled = AppSettings.getInstance().sharedPrefs.getBoolean("SoundEffectEnabled", false);
        View divider = view.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(soundEffectEnabled ? View.VISIBLE : View.GONE);
        }
        view.setOnClickListener(new ScreenLockClickListener(this, 0));

        final SLSwitchBox checkbox = (SLSwitchBox) view.findViewById(R.id.checkbox);
        checkbox.setChecked(soundEffectEnabled);
        checkbox.setFocusable(true);
        checkbox.setToggleBlocked(true);
        checkbox.setOnClickListener(new SettingClickListener(this, 0));
    }

    /**
     * The switch shows on only when ReturnHomeLockEnabled is stored true and accessibility is
     * enabled right now. The stored value is not changed when accessibility is off, so enabling
     * accessibility again shows the switch on again. The divider is always hidden.
     */
    public final void updateReturnHomeLockRow(View view) {
        boolean returnHomeLockEnabled = AppSettings.getInstance().sharedPrefs.getBoolean("ReturnHomeLockEnabled", false);
        if (returnHomeLockEnabled && !AppUtils.isAppAccessibilityEnabled()) {
            returnHomeLockEnabled = false;
        }
        View divider = view.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        view.setOnClickListener(new SettingClickListener(this, 1));

        final SLSwitchBox checkbox = (SLSwitchBox) view.findViewById(R.id.checkbox);
        checkbox.setChecked(returnHomeLockEnabled);
    }

    /**
     * Same binding as updateVibrateRow, for AnimationEnabled with a default of false.
     */
    public final void updateAnimationRow(View view) {
        final boolean animationEnabled = AppSettings.getInstance().sharedPrefs.getBoolean("AnimationEnabled", false);
        View divider = view.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(animationEnabled ? View.VISIBLE : View.GONE);
        }
        view.setOnClickListener(new MultiActionClickListener(1, this));

        final SLSwitchBox checkbox = (SLSwitchBox) view.findViewById(R.id.checkbox);
        checkbox.setChecked(animationEnabled);
        checkbox.setFocusable(true);
        checkbox.setToggleBlocked(true);
        checkbox.setOnClickListener(new ScreenLockClickListener(this, 1));
    }

    /**
     * The state comes from AppUtils.isLauncherIconEnabled rather than from a stored preference.
     * The divider is always hidden.
     */
    public final void updateLauncherLockRow(View view) {
        final boolean lockShortcutEnabled = AppUtils.isLauncherIconEnabled();
        View divider = view.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        view.setOnClickListener(new ActionClickListener5(this, 1));

        final SLSwitchBox checkbox = (SLSwitchBox) view.findViewById(R.id.checkbox);
        checkbox.setChecked(lockShortcutEnabled);
    }

    /**
     * A stored on value is shown as off when accessibility is disabled and the user is not
     * premium; either one keeps it shown on. The preference is left as stored.
     */
    public final void updateAirGestureLockRow(View view) {
        boolean lockEnabled = AppSettings.getInstance().isAirGestureLockEnabled();
        if (lockEnabled && !AppUtils.isAppAccessibilityEnabled() && !AppSettings.getInstance().isPremium()) {
            lockEnabled = false;
        }
        View divider = view.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(lockEnabled ? View.VISIBLE : View.GONE);
        }
        view.setOnClickListener(new DialogOptionClickListener(this, 0));

        final SLSwitchBox checkbox = (SLSwitchBox) view.findViewById(R.id.checkbox);
        checkbox.setChecked(lockEnabled);
        checkbox.setFocusable(true);
        checkbox.setToggleBlocked(true);
        checkbox.setOnClickListener(new ActionClickListener5(this, 0));
    }

    /**
     * Unlike the lock row, the stored wake-up state is shown as is, with no accessibility or
     * premium check.
     */
    public final void updateAirGestureWakeUpRow(View view) {
        boolean wakeUpEnabled = AppSettings.getInstance().isAirGestureWakeUpEnabled();
        View divider = view.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(wakeUpEnabled ? View.VISIBLE : View.GONE);
        }
        view.setOnClickListener(new DialogOptionClickListener(this, 1));

        final SLSwitchBox checkbox = (SLSwitchBox) view.findViewById(R.id.checkbox);
        checkbox.setChecked(wakeUpEnabled);
        checkbox.setFocusable(true);
        checkbox.setToggleBlocked(true);
        checkbox.setOnClickListener(new ActionClickListener5(this, 2));
    }

    /**
     * Only type 1 counts as on. When it is on but accessibility is disabled and the user is not
     * premium, the type is written back as -1, so the setting stays off even if accessibility is
     * enabled later.
     */
    public final void updateFlipCoverRow(View view) {
        boolean flipCoverEnable = AppSettings.getInstance().getFlipCoverType() == 1;
        if (flipCoverEnable && !AppUtils.isAppAccessibilityEnabled() && !AppSettings.getInstance().isPremium()) {
            AppSettings.getInstance().sharedPrefs.putInt(-1, "FlipCoverType");
            flipCoverEnable = false;
        }
        View divider = view.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(flipCoverEnable ? View.VISIBLE : View.GONE);
        }
        view.setOnClickListener(new ActionClickListener4(this, 0));

        final SLSwitchBox checkbox = (SLSwitchBox) view.findViewById(R.id.checkbox);
        checkbox.setChecked(flipCoverEnable);
        checkbox.setFocusable(true);
        checkbox.setToggleBlocked(true);
        checkbox.setOnClickListener(new SettingToggleClickListener(this, 0));
    }

    /**
     * Binds from NewVersionNotification (default true). The divider lookup is used without a null
     * check, so this row's layout must contain R.id.divider.
     */
    public final void updateNewVersionRow(View view) {
        final boolean isShowNotification = AppSettings.getInstance().sharedPrefs.getBoolean("NewVersionNotification", true);
        View divider = view.findViewById(R.id.divider);
        divider.setVisibility(View.GONE);
        view.setOnClickListener(new SettingsClickListener(2, this));

        final SLSwitchBox checkBox = (SLSwitchBox) view.findViewById(R.id.checkbox);
        checkBox.setChecked(isShowNotification);
    }

    /**
     * Same as updateNewVersionRow, for BoomMenuSettingsForAll with a default of false.
     */
    public final void updateBoomMenuForAllRow(View view) {
        final boolean usePremiumBoom = AppSettings.getInstance().sharedPrefs.getBoolean("BoomMenuSettingsForAll", false);
        View divider = view.findViewById(R.id.divider);
        divider.setVisibility(View.GONE);
        view.setOnClickListener(new ActionClickListener4(this, 2));

        final SLSwitchBox checkbox = (SLSwitchBox) view.findViewById(R.id.checkbox);
        checkbox.setChecked(usePremiumBoom);
    }

    /**
     * Subtitle from AppTheme (default -1): 2 shows dark, 1 shows light, -1 on API 29+ shows system
     * default, and any other value shows dark. For example, a stored 0 shows dark.
     */
    public final void updateThemeRow(View view) {
        int appTheme = AppSettings.getInstance().sharedPrefs.getInt("AppTheme", -1);
        String themeName;
        if (appTheme == 2) {
            themeName = getString(R.string.app_theme_dark);
        } else if (appTheme == 1) {
            themeName = getString(R.string.app_theme_light);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && appTheme == -1) {
            themeName = getString(R.string.use_system_default);
        } else {
            themeName = getString(R.string.app_theme_dark);
        }
        final TextView subtitleView = (TextView) view.findViewById(R.id.text2);
        subtitleView.setText(themeName);
    }

}
