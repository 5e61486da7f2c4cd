/*
 * Forwards a click to one of two AdvancedSettingsListActivity toggles, always passing true; the
 * index fixed at construction picks which, and any value other than 0, negatives included, picks
 * the second.
 */
package app.ui;

import android.view.View;

import com.welsaro.screenlock.AdvancedSettingsListActivity;

/**
 * Click listener for toggle settings in AdvancedSettingsListActivity.
 * Supports: 0=toggleFlipCover, other=toggleVibrate
 */
public final class SettingToggleClickListener implements View.OnClickListener {
  public final int index;
  public final AdvancedSettingsListActivity owner;

  public SettingToggleClickListener(AdvancedSettingsListActivity owner, int index) {
    this.index = index;
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    switch (index) {
      case 0: owner.toggleFlipCover(true); break;
      default: owner.toggleVibrate(true); break;
    }
  }
}
