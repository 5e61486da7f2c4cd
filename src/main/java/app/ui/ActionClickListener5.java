/*
 * Forwards a view click to the owning AdvancedSettingsListActivity, picking the method by the
 * index fixed at construction; any index other than 0 or 1, negatives included, falls to the last
 * branch.
 */
package app.ui;

import android.view.View;

import com.welsaro.screenlock.AdvancedSettingsListActivity;

/**
 * Click listener for simple settings actions in AdvancedSettingsListActivity.
 * Supports: 0=toggleAirGestureLock, 1=toggleLauncherLock, other=toggleAirGestureWakeUp
 */
public final class ActionClickListener5 implements View.OnClickListener {
  public final int index;
  public final AdvancedSettingsListActivity owner;

  public ActionClickListener5(AdvancedSettingsListActivity owner, int index) {
    this.index = index;
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    switch (index) {
      // Both air-gesture calls pass true here, while DialogOptionClickListener makes the same
      // calls with false.
      case 0: owner.toggleAirGestureLock(true); break;
      case 1: owner.toggleLauncherLock(); break;
      default: owner.toggleAirGestureWakeUp(true); break;
    }
  }
}
