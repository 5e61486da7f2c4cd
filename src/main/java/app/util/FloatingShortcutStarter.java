/*
 * Runnable that, when run, passes AppUtils.appContext to FloatingShortcutService.enableService, so
 * the call can be scheduled or posted elsewhere.
 */
package app.util;

import com.welsaro.screenlock.FloatingShortcutService;

public final class FloatingShortcutStarter implements Runnable {

    public FloatingShortcutStarter() {
    }

    @Override
    public final void run() {
        FloatingShortcutService.enableService(AppUtils.appContext);
    }
}
