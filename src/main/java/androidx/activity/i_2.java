/*
 * Carries an action number and a target object and, when run, switches on the number to do one
 * thing with that target. The actions are locking the screen through device policy, accessibility
 * or a fake power-off screen, global accessibility actions, UI refreshes, cancelling a Future, or
 * stopping a recording. Both fields are final and set only in the constructor, so an instance
 * always performs the same action. Case 7 hands off to k_2 with kind 11 after 300 ms, and case 12
 * reposts a fresh kind 12 instance every 2 seconds while its polling condition holds.
 */
package androidx.activity;

import android.accessibilityservice.AccessibilityService;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.appcompat.widget.Toolbar;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AnimationActivity;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.BoomMenuEditVariantActivity;
import com.welsaro.screenlock.FingerprintFakePowerOffVariantActivity;
import com.welsaro.screenlock.FloatingActionActivity;
import com.welsaro.screenlock.ForegroundService;
import com.welsaro.screenlock.IconChooserAdActivity;
import com.welsaro.screenlock.util.RemoteConfigMgr;

import app.recording.ServiceCallbackListener;

import app.accessibility.RomPermissionUtils;
import app.base.AnalogClockFragmentOne;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.BackupManager;

import java.util.concurrent.Future;

import app.ui.PermissionRequestDialog;
import app.ui.ProximitySettingDialogFragment;

/**
 * Runs one action chosen by kind against target, and target is cast to the type that action
 * expects. A mismatched pair throws ClassCastException only when run() executes, not when the
 * object is built.
 */
public final class i_2 implements Runnable {

    /**
     * Fixed at construction, so running the same instance twice repeats the same branch.
     */
    public final int kind;

    /**
     * Held until run() executes, so a posted instance keeps its activity, service or dialog
     * reachable until then.
     */
    public final Object target;

    public i_2(int actionId, Object target) {
        this.kind = actionId;
        this.target = target;
    }

    @Override
    public final void run() {
        // Any kind not listed below falls through to default, which treats target as an
        // AnalogClockFragmentOne.
        switch (kind) {
            case 1:
                ((Toolbar) this.target).showOverflowMenu();
                break;
            case 3:
                Future future = (Future) this.target;
                // Passing true interrupts the task's thread if it is running; a task that has
                // already finished or been cancelled is left as it is.
                future.cancel(true);
                break;
            case 7:
                AnimationActivity self = (AnimationActivity) this.target;
                // The checks run in priority order: device admin mode, then the fingerprint fake
                // power-off screen, then the API-level fallback. Only the first matching branch
                // acts.
                if (AppSettings.getInstance().isDeviceAdminMode()) {
                    // 已設為裝置管理員，用裝管員直接鎖螢幕。
                    try {
                        DevicePolicyManager m = ((DevicePolicyManager) self.getSystemService(Context.DEVICE_POLICY_SERVICE));
                        // lockNow throws SecurityException when the app is not an active admin. It
                        // is swallowed, so the screen simply stays unlocked.
                        m.lockNow();
                    } catch (SecurityException ignored) {
                    }
                    self.finish();
                } else if (AppSettings.getInstance().isFingerprintFakePowerOff()) {
                    Intent splashIntent = new Intent(self, FingerprintFakePowerOffVariantActivity.class);
                    // NEW_TASK with CLEAR_TOP starts the power-off screen in its task and clears
                    // any activities stacked above an existing instance of it.
                    int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
                    splashIntent.setFlags(flags);
                    self.startActivity(splashIntent);
                    // Zero gives no enter animation, while the activity that is leaving fades out.
                    self.overridePendingTransition(0, android.R.anim.fade_out);
                    // This branch and the device admin one finish at once; the accessibility or
                    // device policy branch below waits 300 ms instead.
                    self.finish();
                } else {
                    // Android 9.0 後，只能使用無障礙功能來鎖螢幕嚕。
                    if (Build.VERSION.SDK_INT >= 28) {
                        // On API 28 and up, the lock request goes to the accessibility service
                        // rather than to the device policy manager.
                        AppAccessibilityService.sendLockScreen(self);
                    } else {
                        try {
                            DevicePolicyManager m = (DevicePolicyManager) self
                                    .getSystemService(Context.DEVICE_POLICY_SERVICE);
                            m.lockNow();
                        } catch (SecurityException ignored) {
                        }
                    }

                    // Finish the activity shortly after requesting the lock.
                    Handler handler = new Handler();
                    // k_2 with kind 11 calls finish() on self. The no-argument Handler binds to
                    // the calling thread's Looper, so this branch must run on a thread that has
                    // one, such as the main thread.
                    handler.postDelayed(new k_2(11, self), 300);
                }

                break;
            case 8:
                AppAccessibilityService service = (AppAccessibilityService) this.target;
                // performGlobalAction returns false when the split-screen toggle could not be
                // done. Only then is the remote flag read, and the setup screen opens only if that
                // flag is set.
                if (!service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN)) {

                    boolean hasAccessibilityError = RemoteConfigMgr.hasAccessibilityError();
                    if (hasAccessibilityError) {
                        AppAccessibilityService.openAccessibilitySetup();
                    }
                }
                break;
            case 9:
                BoomMenuEditVariantActivity me = (BoomMenuEditVariantActivity) this.target;
                BoomMenuEditVariantActivity.invokeSuperTryShowFinishAd(me);
                break;
            case 10:
                ForegroundService fgs = (ForegroundService) this.target;
                // Follows the same priority as case 7 without the fake power-off branch, and
                // nothing is finished afterwards because the target is a service.
                if (AppSettings.getInstance().isDeviceAdminMode()) {
                    // 已設為裝置管理員，用裝管員直接鎖螢幕。
                    try {
                        Context ctx = fgs.getApplicationContext();
                        DevicePolicyManager m = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
                        if (m != null) {
                            m.lockNow();
                        }
                    } catch (SecurityException ignored) {
                    }
                } else if (Build.VERSION.SDK_INT >= 28) {
                    // Unlike case 7, this checks whether accessibility is enabled first. When it
                    // is off, the user gets a dialog labelled with the lock string asking to
                    // enable it, and no lock is attempted.
                    if (AppUtils.isAppAccessibilityEnabled()) {
                        AppAccessibilityService.sendLockScreen(fgs);
                    } else {
                        FloatingActionActivity.showAccessibilityEnableDialog(fgs, fgs.getString(R.string.lock));
                    }
                } else {
                    // just use device manager below API 28
                    try {
                        Context ctx = fgs.getApplicationContext();
                        DevicePolicyManager m = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
                        if (m != null) {
                            m.lockNow();
                        }
                    } catch (SecurityException ignored) {
                    }
                }

                break;
            case 11:
                IconChooserAdActivity iconChooserAdActivity = (IconChooserAdActivity) this.target;
                iconChooserAdActivity.showContent();
                break;
            case 12:
                PermissionRequestDialog permissionDialog = (PermissionRequestDialog) this.target;
                // The home-shortcut row shows the current state. Check again later while the dialog
                // is still waiting for the permission.
                permissionDialog.showHomeShortcut();
                // Polling stops once the dialog is destroyed, is detached, or the shortcut status
                // reads 0. For example, if the status is nonzero at 0, 2 and 4 seconds and 0 at 6
                // seconds, the row refreshes at all four times and nothing is posted after the
                // fourth.
                if (!permissionDialog.destroyed && permissionDialog.isAdded()
                        && RomPermissionUtils.getShortcutPermissionStatus(permissionDialog.getActivity()) != 0) {
                    // A new instance is posted rather than this one. isAdded() is tested before
                    // getActivity(), which returns null once the fragment is detached.
                    new Handler().postDelayed(new i_2(12, permissionDialog), 2000L);
                }
                break;
            case 14:
                com.welsaro.screenlock.SettingsActivity settingActivity = (com.welsaro.screenlock.SettingsActivity) this.target;
                com.welsaro.screenlock.SettingsActivity.showSettingsTips(settingActivity);
                break;
            case 15:
                ServiceCallbackListener callbackListener = (ServiceCallbackListener) this.target;
                // The target only supplies the service field; stopRecord is called on that
                // service.
                callbackListener.service.stopRecord();
                break;
            case 16:
                BackupManager mgr = (BackupManager) this.target;
                // A null listener skips the dialog. A non-null one must be an
                // AdvancedSettingsListActivity.ResultListener, or the cast below throws
                // ClassCastException.
                BackupManager.Callback listener = mgr.listener;
                if (listener != null) {
                    ((AdvancedSettingsListActivity.ResultListener) listener).activity.showLoadingDialog("empty", true);
                }
                break;
            case 17:
                ((app.base.ClockOneFragment) this.target).updateTime();
                break;
            default:
                // Reached by kinds 2, 4, 5, 6 and 13, by values above 17 and by negatives, so the
                // target must be an AnalogClockFragmentOne for all of them.
                AnalogClockFragmentOne clockOneFragment = (AnalogClockFragmentOne) this.target;
                clockOneFragment.refresh();
                break;
        }
    }
}
