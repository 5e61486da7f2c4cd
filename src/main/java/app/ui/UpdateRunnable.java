/*
 * Work posted for a SettingsActivity: action 0 redraws its settings list, and any other action
 * shows its settings tips.
 */
package app.ui;

import com.welsaro.screenlock.SettingsActivity;

public final class UpdateRunnable implements Runnable {
    public final int action;
    public final SettingsActivity target;

    public UpdateRunnable(SettingsActivity target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                // Requires the activity's adapter to be set before this runs.
                target.adapter.notifyDataSetChanged();
                break;
            default:
                SettingsActivity.showSettingsTips(target);
                break;
        }
    }
}
