/*
 * Forwards a click to one of two no-argument SettingsActivity handlers, picked by the index fixed
 * at construction; any index other than 0 takes the second branch.
 */
package app.ui;

import android.view.View;

import com.welsaro.screenlock.SettingsActivity;

/**
 * Click listener for toggles in SettingsActivity.
 * Types: 0=onSlowResponseToggled, other=onBoomMenuNativeToggled
 */
public final class SettingClickListener2 implements View.OnClickListener {
  public final int index;
  public final SettingsActivity owner;

  public SettingClickListener2(SettingsActivity owner, int index) {
    this.index = index;
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    switch (index) {
      case 0: { owner.onSlowResponseToggled(); break; }
      default: { owner.onBoomMenuNativeToggled(); break; }
    }
  }
}
