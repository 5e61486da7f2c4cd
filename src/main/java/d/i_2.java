package d;

import android.view.View;

import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.RewardedAdActivity;
import com.welsaro.screenlock.SimiToastActivity;

/**
 * Delayed steps that screens post on a Handler; kind picks the step and target is the screen.
 */
public final class i_2 implements Runnable {
    public final int kind;
    public final Object target;

    public i_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 9: {
                // The launcher icon has had its time to come back: the loading dialog goes away
                // and the row, while the screen still shows it, shows the icon's state.
                AdvancedSettingsListActivity activity = (AdvancedSettingsListActivity) target;
                activity.showLoadingDialog(null, false);
                View row = activity.listView != null ? activity.listView.findViewWithTag("LAUNCHER_LOCK") : null;
                if (row != null) {
                    activity.updateLauncherLockRow(row);
                }
                return;
            }
            case 14:
                // No ad callback came within the wait: the loading indicator is taken down.
                ((RewardedAdActivity) target).resetAdState();
                return;
            case 15:
                // The toast time is over.
                ((SimiToastActivity) target).finish();
                return;
            default:
        }
    }
}
