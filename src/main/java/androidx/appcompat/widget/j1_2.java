package androidx.appcompat.widget;

import android.content.Context;
import android.os.PowerManager;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.BoomMenuVariantActivity;
import com.welsaro.screenlock.FingerprintFakePowerOffVariantActivity;

import app.base.BaseDialogFragment;
import app.base.ItemClickListener;
import app.ui.PermissionRequestDialog;
import app.ui.ProximitySettingDialogFragment;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.BackupManager;
import app.util.SensorGestureManager;

/**
 * Small delayed tasks of the app's screens and helpers; {@code kind} selects which one runs on
 * {@code target}.
 */
public final class j1_2 implements Runnable {
    public final int kind;
    public final Object target;

    public j1_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6: {
                // The wait for the boom menu's ad ran out: the menu opens anyway.
                BoomMenuVariantActivity activity = (BoomMenuVariantActivity) target;
                if (activity.boomMenuController != null) {
                    activity.boomMenuController.open(true);
                }
                break;
            }
            case 7:
                // The fake power-off screen's ad time ran out.
                ((FingerprintFakePowerOffVariantActivity) target).hideAds();
                break;
            case 8:
                // The permission dialog is back from the overlay permission page: its row is
                // checked again.
                ((PermissionRequestDialog) target).showDrawOverlays();
                break;
            case 9:
                // The proximity dialog is back from a settings page: its permission state is
                // checked again.
                ((ProximitySettingDialogFragment) target).checkPermission();
                break;
            case 10: {
                // A restore has finished: the settings screen that asked for it closes its loading
                // dialog and says so; its Close ends the process, as after a system restore, so the
                // running app cannot write its old settings back.
                BackupManager.Callback listener = ((BackupManager) target).listener;
                if (listener != null) {
                    AdvancedSettingsListActivity activity = ((AdvancedSettingsListActivity.ResultListener) listener).activity;
                    activity.showLoadingDialog(null, false);
                    BaseDialogFragment dialog = new BaseDialogFragment();
                    dialog.setCancelable(false);
                    dialog.titleResId = R.string.restore;
                    dialog.messageResId = R.string.boost_end;
                    dialog.setNegativeButton(R.string.dlg_nv_btn_close, new ItemClickListener(26, null), false);
                    dialog.showSafely(activity.getSupportFragmentManager(), "restore finish dlg");
                }
                break;
            }
            case 11: {
                // The air gesture was made (IN, OUT, IN and held): with the screen on it locks,
                // with the screen off it wakes the screen up. In a call only where the in-call
                // option allows it; a locked app stops the lock.
                SensorGestureManager manager = (SensorGestureManager) target;
                manager.initAirGestureStates();
                PowerManager powerManager = (PowerManager) manager.context.getSystemService(Context.POWER_SERVICE);
                if (powerManager == null) {
                    break;
                }
                if (powerManager.isInteractive()) {
                    if (manager.airGestureActive
                            && (manager.callState == 0 || AppSettings.getInstance().prefs.getBoolean("AirGestureLockInCall", false))
                            && (manager.airLockStopApps == null || !manager.airLockStopApps.contains(AppUtils.currentAppPackage))) {
                        AppUtils.lockScreen(manager.context, "air gesture");
                    }
                } else if (manager.airGestureEnabled
                        && (manager.callState == 0 || AppSettings.getInstance().prefs.getBoolean("AirGestureWakeUpInCall", false))) {
                    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP, "floatingbutton:airGesture");
                    wakeLock.acquire(1000L);
                }
                break;
            }
            default:
                break;
        }
    }
}
