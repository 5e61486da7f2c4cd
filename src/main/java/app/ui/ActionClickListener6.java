/*
 * Runs one of three settings launches on a click, chosen by kind and acting on target. The runtime
 * type of target must match the kind, or its cast throws ClassCastException. Kind 0 expects a
 * FakePowerOffDialogFragment and opens the security settings screen. Kind 1 expects a
 * PermissionRequestDialog, and kind 2, like any other value, expects a
 * ProximitySettingDialogFragment; both open the battery-optimisation exemption screen.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.accessibility.RomPermissionUtils;
import app.base.BaseDialogFragment;
import app.util.AppUtils;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.ScreenLockApplication;

/**
 * 統一 PermissionRequestDialog / FakePowerOffDialogFragment / ProximitySettingDialogFragment 三組
 * 僅差 target cast + 啟動 Settings 權限頁的 canonical "open settings" 流程。
 */
public final class ActionClickListener6 implements View.OnClickListener {
    public final BaseDialogFragment target;
    public final Activity activity;
    public final int kind;

    public ActionClickListener6(BaseDialogFragment target, FragmentActivity activity, int mode) {
        this.kind = mode;
        this.target = target;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.kind;
        Activity activity = this.activity;
        BaseDialogFragment target = this.target;
        if (mode == 0) {
            FakePowerOffDialogFragment fragment = (FakePowerOffDialogFragment) target;
            // Set before the try, so the flag stays set whether the security screen or the
            // fallback settings screen opens.
            ScreenLockApplication.setLeaveFromExternalSetting(true);
            try {
                Intent intent = new Intent("android.settings.SECURITY_SETTINGS");
                intent.setFlags(268435456);
                fragment.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Fallback used when no activity resolves the security settings action.
                RomPermissionUtils.openSettings(activity);
            }
        } else if (mode == 1) {
            PermissionRequestDialog dialog = (PermissionRequestDialog) target;
            // Raised before the launch, so it stays set even when the launch fails and the toast
            // is shown.
            dialog.pendingBatteryCheck = true;
            try {
                RomPermissionUtils.launchIgnoreBatteryOptimizationSetting(activity);
            } catch (Exception e2) {
                // Any exception from the launch ends in this toast, not only a missing activity.
                AppUtils.showLongToast(activity, activity.getString(R.string.warning_not_support));
            }
        } else {
            ProximitySettingDialogFragment dialog2 = (ProximitySettingDialogFragment) target;
            // Same pattern as kind 1, but it marks the proximity dialog's pendingAirLockRefresh
            // instead.
            dialog2.pendingAirLockRefresh = true;
            try {
                RomPermissionUtils.launchIgnoreBatteryOptimizationSetting(activity);
            } catch (Exception e3) {
                AppUtils.showLongToast(activity, activity.getString(R.string.warning_not_support));
            }
        }
    }
}
