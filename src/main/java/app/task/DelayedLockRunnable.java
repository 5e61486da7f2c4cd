package app.task;

import android.view.View;

import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.widget.SLSwitchBox;

import app.util.AppUtils;

/**
 * Runs some time after the launcher lock icon was switched: {@code kind} 1 (the icon was turned
 * off) takes the loading dialog away and shows the icon's real state on the row's switch.
 */
public final class DelayedLockRunnable implements Runnable {
    public final int kind;
    public final AdvancedSettingsListActivity activity;
    public final SLSwitchBox checkBox;
    public final View row;

    public DelayedLockRunnable(int kind, AdvancedSettingsListActivity activity, SLSwitchBox checkBox, View row) {
        this.kind = kind;
        this.activity = activity;
        this.checkBox = checkBox;
        this.row = row;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                activity.showLoadingDialog(null, false);
                checkBox.setChecked(AppUtils.isLauncherIconEnabled());
                break;
            default:
                break;
        }
    }
}
