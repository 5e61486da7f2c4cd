package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.welsaro.screenlock.widget.AutoFullscreenRelativeLayout;

/**
 * System UI visibility listener shared by two owners.
 *
 * kind=0: FakePowerOffActivity, updates the window state when the system UI becomes visible while not stopped.
 * kind=1: AutoFullscreenRelativeLayout, schedules hiding when not all of its visibility flags are set.
 */
public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public SystemUiVisibilityListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // The target must be a FakePowerOffActivity for kind 0 and an AutoFullscreenRelativeLayout
        // otherwise.
        switch (this.kind) {
            case 0: {
                FakePowerOffActivity activity = (FakePowerOffActivity) this.target;
                // A visibility of 0 means no hide flags are set, so the system UI is showing.
                // Changes after the activity stops are ignored.
                if (!activity.stopped && visibility == 0) {
                    activity.updateWindowState(false);
                }
                return;
            }
            default: {
                AutoFullscreenRelativeLayout layout = (AutoFullscreenRelativeLayout) this.target;
                // Hiding is scheduled when any required flag is missing. For example, if the flags
                // are A|B and only A is set, the masked value A is not A|B.
                if ((AutoFullscreenRelativeLayout.baseFlags & visibility) != AutoFullscreenRelativeLayout.baseFlags) {
                    layout.scheduleHide();
                    return;
                } else {
                    // When all flags are already set, nothing is scheduled.
                    layout.getClass();
                    return;
                }
            }
        }
    }
}
