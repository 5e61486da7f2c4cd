/*
 * Handles a click for the advanced settings activity: action 0 toggles the sound effect with
 * false, and any other action toggles animation with true.
 */
package app.ui;

import android.view.View;

import com.welsaro.screenlock.AdvancedSettingsListActivity;

public final class ScreenLockClickListener implements View.OnClickListener {
    public final int action;
    public final AdvancedSettingsListActivity activity;

    public ScreenLockClickListener(final AdvancedSettingsListActivity owner, final int id) {
        this.action = id;
        this.activity = owner;
    }

    @Override
    public final void onClick(final View view) {
        int i = action;
        AdvancedSettingsListActivity o = activity;
        switch (i) {
            case 0: {
                o.toggleSoundEffect(false);
                break;
            }
            default: {
                // Every non-zero action reaches this branch, not only 1.
                o.toggleAnimation(true);
            }
        }
    }
}
