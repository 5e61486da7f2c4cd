/*
 * Runs one of two deferred actions chosen by taskId, casting the untyped target and argument to
 * the types that action needs. Task 7 shows a warning dialog over an AdvancedSettingsListActivity,
 * and its OK button is bound through a CallbackAdapter to the given switch. Every other task
 * raises the suggested stream volume one step, showing the system volume UI and playing a sound.
 * If the system refuses, then from API 24 on it opens the notification-policy settings when that
 * access is missing.
 */
package app.camera;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import app.base.BaseDialogFragment;
import app.util.AppUtils;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.widget.SLSwitchBox;

public final class DispatchRunnable3 implements Runnable {
    public final int taskId;
    public final Object target;
    public final Object argument;

    /**
     * The parameters come in the order target, taskId, argument, which differs from the field
     * order, so callers must pass target first.
     */
    public DispatchRunnable3(Object target, int taskId, Object arguments) {
        this.taskId = taskId;
        this.target = target;
        this.argument = arguments;
    }

    @Override
    public final void run() {
        int taskId = this.taskId;
        Object argument = this.argument;
        Object target = this.target;
        // Any taskId other than 7 reaches the default branch, which treats target as an
        // AudioManager and argument as a Context.
        switch (taskId) {
            case 7:
                AdvancedSettingsListActivity advancedSettingsListActivity = (AdvancedSettingsListActivity) target;
                SLSwitchBox sLSwitchBox = (SLSwitchBox) argument;
                int i = AdvancedSettingsListActivity.NONE;
                BaseDialogFragment baseDialogFragment = new BaseDialogFragment();
                baseDialogFragment.setCancelable(false);
                baseDialogFragment.titleResId = R.string.return_home_when_lock;
                baseDialogFragment.messageText = advancedSettingsListActivity.getString(R.string.warning_delay_time_to_lock);
                // The OK label sits on the negative button and is tied, through CallbackAdapter
                // code 10, to the switch that triggered the dialog.
                baseDialogFragment.setNegativeButton(android.R.string.ok, new CallbackAdapter(10, sLSwitchBox), true);
                // The tag string names the dialog in the activity's fragment manager.
                baseDialogFragment.showSafely(advancedSettingsListActivity.getSupportFragmentManager(), "warning return home lock dialog");
                return;
            default:
                AudioManager audioManager = (AudioManager) target;
                Context context = (Context) argument;
                try {
                    // Integer.MIN_VALUE is AudioManager.USE_DEFAULT_STREAM_TYPE, which lets the
                    // system pick the stream that is currently active.
                    audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE, Integer.MIN_VALUE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    return;
                } catch (SecurityException unused) {
                    // Below API 24 the exception is dropped and nothing else happens.
                    if (Build.VERSION.SDK_INT >= 24) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // A null service, or access that is already granted, ends the task without
                        // opening any screen.
                        if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                            AppUtils.openNotificationPolicySettings();
                            return;
                        }
                        return;
                    }
                    return;
                }
        }
    }
}
