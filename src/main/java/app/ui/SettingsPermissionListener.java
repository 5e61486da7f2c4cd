/*
 * One object answers both buttons of a BaseDialogFragment and forwards each to the
 * SettingsActivity given at construction.
 */
package app.ui;

import app.accessibility.RomPermissionUtils;
import app.base.BaseDialogFragment;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.SettingsActivity;

/**
 * Permission dialog listener for SettingsActivity.
 * Positive: uninstall app. Negative: open system settings.
 */
public final class SettingsPermissionListener implements BaseDialogFragment.NegativeListener, BaseDialogFragment.PositiveListener {
  public final SettingsActivity owner;

  public SettingsPermissionListener(SettingsActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onPositive() {
    owner.uninstallApp();
  }

  @Override
  public void onNegative() {
    SettingsActivity activity = owner;
    // The flag is set before openSettings, so it is already in place when the settings screen
    // opens.
    ScreenLockApplication.setLeaveFromExternalSetting(true);
    RomPermissionUtils.openSettings(activity);
  }
}
