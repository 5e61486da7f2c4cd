/*
 * Hides the settings activity's fingerprint tips for action 0 and shows them for any other action,
 * as after the 500 ms delay set by the uninstall reason handler.
 */
package app.ui;

import com.welsaro.screenlock.SettingsActivity;

public final class ScreenLockRunnable implements Runnable {
    public final int action;
    public final SettingsActivity screenLock;

    public ScreenLockRunnable(final SettingsActivity owner, final int type) {
        this.action = type;
        this.screenLock = owner;
    }

    @Override
    public final void run() {
        int i = action;
        SettingsActivity o = screenLock;
        switch (i) {
            case 0: {
                o.hideFingerprintTips();
                break;
            }
            default: {
                o.showFingerprintTips();
                break;
            }
        }
    }
}
