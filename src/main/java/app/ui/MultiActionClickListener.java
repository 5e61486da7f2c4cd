/*
 * Dispatches a click to one of four unrelated handlers by the action code, with owner and target
 * cast to the types that code expects. Code 0 toggles the stored Netflix setting for a row of a
 * BlockScreenResultActivity. Code 1 flips a FakePowerOffDialogFragment's double-tap flag, code 2
 * opens the battery optimisation setting for a PermissionRequestDialog, and any other code opens
 * the FAQ entry of an UninstallDialog.Reason.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.accessibility.RomPermissionUtils;
import app.base.UninstallDialog;
import app.util.AppUtils;
import app.util.ScreenSettings;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.widget.SLSwitchBox;

public final class MultiActionClickListener implements View.OnClickListener {
    /**
     * Owner and target must be the types the chosen case casts them to, otherwise the click throws
     * ClassCastException.
     */
    public final int action;
    public final Object owner;
    public final Object target;

    public MultiActionClickListener(Object owner, int action, Object target) {
        this.action = action;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                BlockScreenResultActivity resultActivity = (BlockScreenResultActivity) owner;
                View group = (ViewGroup) target;
                // A click flips the fix: if it is on, it is turned off. Turning it on requires the
                // accessibility service. Without it, the permission dialog is shown,
                // netflixPending is set, and nothing is saved.
                boolean enable = true;
                if (ScreenSettings.getInstance().isNetflixEnabled()) {
                    enable = false;
                } else if (!AppUtils.isAccessibilityServiceEnabled()) {
                    // the fix needs the accessibility service, ask for it first
                    AppUtils.showAccessibilityPermissionDialog(resultActivity,
                            resultActivity.getString(R.string.fix_netflix_stop_playing), false);
                    resultActivity.netflixPending = true;
                    return;
                }
                // Reached only when disabling, or when enabling with the service on; the stored
                // flag, the switch and window-state watching change together.
                ScreenSettings.getInstance().store.putBoolean("Netflix", enable);
                ((SLSwitchBox) group.findViewById(R.id.checkbox)).setChecked(enable);
                if (enable) {
                    AppAccessibilityService.startWindowStateChange();
                } else {
                    AppAccessibilityService.stopWindowStateChange();
                }
                break;
            case 1:
                FakePowerOffDialogFragment dialog = (FakePowerOffDialogFragment) owner;
                SLSwitchBox checkBox = (SLSwitchBox) target;
                // Only the dialog's field flips; nothing is stored here, and the switch just
                // mirrors the new value.
                dialog.doubleTapUnlock = !dialog.doubleTapUnlock;
                checkBox.setChecked(dialog.doubleTapUnlock);
                break;
            case 2:
                PermissionRequestDialog dialog2 = (PermissionRequestDialog) owner;
                Activity activity = (Activity) target;
                // Set before the launch, so it stays true even when the launch throws and only the
                // toast appears.
                dialog2.pendingBatteryCheck = true;
                try {
                    RomPermissionUtils.launchIgnoreBatteryOptimizationSetting(activity);
                } catch (Exception e) {
                    AppUtils.showLongToast(activity, activity.getString(R.string.warning_not_support));
                }
                break;
            default:
                // In this case owner is not read; only the reason's id chooses the FAQ page.
                UninstallDialog.Reason reason = (UninstallDialog.Reason) target;
                AppUtils.openFaq(reason.id);
                break;
        }
    }
}
