/*
 * Second action dispatcher built like i_2: a fixed action number and target, with run() casting
 * the target and acting on it. Kind 11 is what i_2 schedules 300 ms after requesting a screen
 * lock, so the AnimationActivity closes once the lock is under way. Kind 13 ends a touch-blocking
 * session by launching a result screen or showing a toast, then removes the overlay view and stops
 * the service. Kind 16 repeats i_2's kind 10 lock choice for a ForegroundService.
 */
package androidx.activity;

import android.accessibilityservice.AccessibilityService;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.appcompat.widget.Toolbar;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AnimationActivity;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.BlockScreenResultVariantActivity;
import com.welsaro.screenlock.BlockScreenService;
import com.welsaro.screenlock.FloatingActionActivity;
import com.welsaro.screenlock.FloatingShortcutService;
import com.welsaro.screenlock.ForegroundService;
import com.welsaro.screenlock.SimiLabActivity;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.widget.DigitalClockView;

import app.util.AppUtils;
import app.util.AppSettings;
import app.util.ScreenSettings;

import app.ui.PermissionRequestDialog;
import app.ui.CleanMasterActivity;
import app.ui.FakePowerOffActivity;

/**
 * Runs one action chosen by kind against target. There is no case 0, 2 to 5 or 7 to 10, so those
 * values reach default and cast target to DigitalClockView.
 */
public final class k_2 implements Runnable {

    /**
     * Chooses the branch; any value without a case runs the default clock refresh.
     */
    public final int kind;

    /**
     * Cast according to kind only when run() executes, and held until then.
     */
    public final Object target;

    public k_2(final int actionId, final Object target) {
        this.kind = actionId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                // If there is no expanded item, this returns without collapsing anything.
                ((Toolbar) this.target).collapseActionView();
                break;
            case 6:
                android.support.v4.media.c_2.n(target);
                throw null;
            case 11:
                final AnimationActivity animationActivity = (AnimationActivity) this.target;
                animationActivity.finish();

                break;
            case 12:
                final AccessibilityService accessibilityService = (AppAccessibilityService) this.target;
                // The && short-circuits, so the remote flag is read only when the recents action
                // fails, and setup opens only if both conditions hold.
                if (!accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS)
                        && RemoteConfigMgr.hasAccessibilityError()) {
                    AppAccessibilityService.openAccessibilitySetup();
                }
                break;
            case 13:
                BlockScreenService self = (BlockScreenService) this.target;
                if (ScreenSettings.getInstance().shouldShowResult()) {
                    // Time elapsed since lastTouchTime. For example, with lastTouchTime at 1,000
                    // and a current time of 6,000, the duration extra is 5,000.
                    long duration = System.currentTimeMillis() - self.lastTouchTime;
                    // The blockTouchCount extra carries the service's startTime field unchanged.
                    long blockTouchCount = self.startTime;

                    // The application context is used together with NEW_TASK because an activity
                    // started from outside an Activity context needs a new task.
                    Intent intent = new Intent(AppUtils.appContext, BlockScreenResultVariantActivity.class);
                    intent.putExtra("duration", duration);
                    intent.putExtra("blockTouchCount", blockTouchCount);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppUtils.appContext.startActivity(intent);
                } else {
                    AppUtils.showLongToast(self, self.getResources().getString(R.string.touch_screen_unblocked));
                }

                // remove current
                if (self.contentView != null) {
                    self.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(null);

                    // Removing the view and nulling contentView means a second run skips this
                    // block. When rootFrame is null, the view reference is dropped without
                    // removing the view from any parent.
                    if (self.rootFrame != null) self.rootFrame.removeView(self.contentView);
                    self.contentView = null;
                }

                // Runs after the result screen or toast has been launched, so both happen before
                // the service stops itself.
                self.stopSelf();

                break;
            case 14:
                CleanMasterActivity cma = (CleanMasterActivity) target;
                // Passes false to toggleIconVisibility, with the cleaner activity as the context.
                FloatingShortcutService.toggleIconVisibility(cma, false);
                break;
            case 15:
                FakePowerOffActivity activity = (FakePowerOffActivity) this.target;
                activity.showWarningText();
                break;
            case 16:
                ForegroundService fgs = (ForegroundService) this.target;
                // Same lock order as i_2 kind 10: device admin first, then accessibility on API 28
                // and up, otherwise the device policy manager, with any SecurityException ignored.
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
            case 17:
                PermissionRequestDialog d = (PermissionRequestDialog) this.target;
                d.showBatteryOptNecessary(true);
                break;
            case 18:
                SimiLabActivity simiLabActivity = (SimiLabActivity) this.target;
                // Both must be non-null; otherwise nothing is refreshed and no error is raised.
                if (simiLabActivity.listView != null && simiLabActivity.adapter != null)
                    simiLabActivity.adapter.notifyDataSetChanged();
                break;

            default:
                final DigitalClockView helper = (DigitalClockView) this.target;
                // updateTime always runs before buildLayouts in this branch.
                helper.updateTime();
                helper.buildLayouts();
                break;
        }
    }
}
