/*
 * Forwards a click to one of four SettingsActivity handlers, always passing false; the index picks
 * the handler, and any value outside 0 to 2 falls to the last one. SettingToggleOnListener has the
 * same shape but passes true.
 */
package app.ui;

import android.view.View;

import com.welsaro.screenlock.SettingsActivity;

/**
 * Click listener for toggle settings - turns setting OFF.
 * Supports: 0=accessibility, 1=floatingShortcut, 2=onSettingToggled, other=notificationShortcut
 */
public final class SettingToggleOffListener implements View.OnClickListener {
  public final int index;
  public final SettingsActivity owner;

  public SettingToggleOffListener(SettingsActivity owner, int index) {
    this.index = index;
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    switch (index) {
      case 0: owner.onAccessibilityToggled(false); break;
      case 1: owner.onFloatingShortcutToggled(false); break;
      case 2: owner.onSettingToggled(false); break;
      default: owner.onNotificationShortcutToggled(false); break;
    }
  }
}
