/*
 * Negative button handler for dialogs in IconPickerActivity that leaves the app for a system
 * settings screen, after telling the application the user is leaving for an external setting.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

import app.accessibility.RomPermissionUtils;
import app.base.BaseDialogFragment;

import com.welsaro.screenlock.ScreenLockApplication;

/** Opens the location settings (action 0) or the app settings (any other
 * action) from an {@link IconPickerActivity} dialog. */
public final class SettingsDialogCallback implements BaseDialogFragment.NegativeListener {
    public final int action;
    public final IconPickerActivity activity;

    public SettingsDialogCallback(IconPickerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onNegative() {
        IconPickerActivity activity = this.activity;
        if (action == 0) {
            // Set before the settings screen is launched, so the flag is in place whichever screen
            // ends up opening.
            activity.pendingLocationCheck = true;

            // Location settings
            ScreenLockApplication.setLeaveFromExternalSetting(true);
            try {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } catch (ActivityNotFoundException e) {
                RomPermissionUtils.openSettings(activity);
            }
        } else {
            // The picker finishes on this path, so its weather dialog reference is cleared first.
            activity.weatherDialog = null;

            // App settings
            ScreenLockApplication.setLeaveFromExternalSetting(true);
            RomPermissionUtils.openSettings(activity);
            activity.finish();
            // Must come after finish so the fade animations replace the default exit transition.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
