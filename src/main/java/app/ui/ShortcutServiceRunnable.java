/*
 * Calls FloatingShortcutService.finishScreenCapture with the application-wide context, so it can
 * be posted without holding an activity.
 */
package app.ui;

import com.welsaro.screenlock.FloatingShortcutService;

import app.util.AppUtils;

public final class ShortcutServiceRunnable implements Runnable {
    public ShortcutServiceRunnable() {
    }

    @Override
    public void run() {
        FloatingShortcutService.finishScreenCapture(AppUtils.appContext);
    }
}
