/*
 * Forwards a click to one of four SettingsActivity handlers, always passing true; the index picks
 * the handler, and any value outside 0 to 2 falls to the last one. SettingToggleOffListener has
 * the same shape but passes false.
 */
package app.ui;

import android.view.View;

import com.welsaro.screenlock.SettingsActivity;

/**
 * Click listener for toggle settings - turns setting ON.
 * Supports: 0=accessibility, 1=floatingShortcut, 2=onSettingToggled, other=notificationShortcut
 */
public final class SettingToggleOnListener implements View.OnClickListener {
  public final int index;
  public final SettingsActivity owner;

  public SettingToggleOnListener(SettingsActivity owner, int index) {
    this.index = index;
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    switch (index) {
      case 0: owner.onAccessibilityToggled(true); break;
      case 1: owner.onFloatingShortcutToggled(true); break;
      case 2: owner.onSettingToggled(true); break;
      default: owner.onNotificationShortcutToggled(true); break;
    }
  }
}
