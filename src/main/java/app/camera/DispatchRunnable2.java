/*
 * Runs one deferred UI or system action chosen by kind, casting target and argument to the types
 * that branch expects. Kind 11 refreshes a settings list after a shortcut is created, 12 updates a
 * lab screen item, 13 lowers media volume, and any other kind reports a finished backup. A target
 * or argument of the wrong type for the kind fails with ClassCastException when the task runs.
 */
package app.camera;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;


import app.callback.DismissClickListener;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.SettingsActivity;
import com.welsaro.screenlock.SimiLabActivity;
import app.util.AppUtils;
import app.util.BackupManager;
import app.base.BaseDialogFragment;


public final class DispatchRunnable2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchRunnable2(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 11: {
                SettingsActivity iconItemClickListener = (SettingsActivity) this.target;
                IconInfo iconInfo = (IconInfo) this.argument;
                // All work is skipped while the settings list view is null, so no shortcut is
                // created either.
                if (iconItemClickListener.listView != null) {
                    iconItemClickListener.createShortcut(iconInfo);
                    int shortcutType = iconInfo.mShortcutType;
                    // Shortcut type 3 rebinds the notification row and 2 the floating row, each
                    // found by view tag; other types rebind nothing but still reach the tips call.
                    if (3 == shortcutType) {
                        iconItemClickListener.bindNotificationShortcutItem(iconItemClickListener.listView.findViewWithTag("NOTIFICATION_SHORTCUT"));
                    } else if (2 == shortcutType) {
                        iconItemClickListener.bindFloatingShortcutItem(iconItemClickListener.listView.findViewWithTag("FLOATING_SHORTCUT"));
                    }
                    iconItemClickListener.showFingerprintTips();
                }
                return;
            }
            case 12: {
                SimiLabActivity simiLabActivity = (SimiLabActivity) this.target;
                View view = (View) this.argument;
                int labState = SimiLabActivity.ZERO_INDEX;
                simiLabActivity.showLoadingDialog(null, false);
                simiLabActivity.setupTransparentIconItem(view);
                return;
            }
            case 13: {
                AudioManager audioManager = (AudioManager) this.target;
                Context context = (Context) this.argument;
                try {
                    // Stream 3 is STREAM_MUSIC, -1 is ADJUST_LOWER, and flags 5 are FLAG_SHOW_UI
                    // (1) plus FLAG_PLAY_SOUND (4), so the volume drops one step with the panel
                    // shown and a sound.
                    audioManager.adjustStreamVolume(3, -1, 5);
                } catch (SecurityException e) {
                    // On API 24 and up a SecurityException here leads to the notification policy
                    // settings when access is not granted; on older versions it is dropped.
                    if (Build.VERSION.SDK_INT >= 24) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                        if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                            AppUtils.openNotificationPolicySettings();
                        }
                    }
                }
                return;
            }
            default: {
                BackupManager backupManager = (BackupManager) this.target;
                String backupFileName = (String) this.argument;
                BackupManager.Callback callback = backupManager.listener;
                if (callback != null) {
                    // The listener must be an AdvancedSettingsListActivity.ResultListener, since
                    // it is cast without a check.
                    AdvancedSettingsListActivity.ResultListener resultListener = (AdvancedSettingsListActivity.ResultListener) callback;
                    // A null or empty file name shows no finish dialog, yet the loading dialog
                    // call below still runs.
                    if (!TextUtils.isEmpty(backupFileName)) {
                        BaseDialogFragment backFinishDialog = new BaseDialogFragment();
                        backFinishDialog.titleResId = R.string.backup;
                        backFinishDialog.messageText = resultListener.activity.getString(R.string.backup_finish, backupFileName);
                        backFinishDialog.setNegativeButton(android.R.string.ok, new DismissClickListener(7), true);
                        backFinishDialog.showSafely(resultListener.activity.getSupportFragmentManager(), "backup finish dlg");
                    }
                    resultListener.activity.showLoadingDialog(null, false);
                }
                return;
            }
        }
    }
}
