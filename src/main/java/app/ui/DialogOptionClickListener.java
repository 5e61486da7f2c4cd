package app.ui;

import android.view.View;

import com.welsaro.screenlock.AdvancedSettingsListActivity;

/**
 * Click listener for dialog option items in AdvancedSettingsListActivity.
 * Supports: 0=toggleAirGestureLock(false), other=toggleAirGestureWakeUp(false).
 */
public final class DialogOptionClickListener implements View.OnClickListener {
  public final int index;
  public final AdvancedSettingsListActivity owner;

  public DialogOptionClickListener(AdvancedSettingsListActivity owner, int index) {
    this.index = index;
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    // Both calls pass false. ActionClickListener5 makes the same calls with true.
    switch (index) {
      case 0: owner.toggleAirGestureLock(false); break;
      default: owner.toggleAirGestureWakeUp(false); break;
    }
  }
}
