/*
 * Runs one of two accessibility-service actions on the service it was built with. The integer id
 * picks the action: id 0 performs a global action, and any other id locks the screen through
 * AppUtils.
 */
package app.ui;

import android.accessibilityservice.AccessibilityService;

import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.util.RemoteConfigMgr;

import app.util.AppUtils;

public final class AccessibilityActionRunnable implements Runnable {
    public final int id;
    public final AppAccessibilityService service;

    public AccessibilityActionRunnable(AppAccessibilityService appAccessibilityService, int i) {
        this.id = i;
        this.service = appAccessibilityService;
    }

    @Override
    public final void run() {
        int i = this.id;
        AccessibilityService accessibilityService = this.service;
        switch (i) {
            case 0:
                int i2 = AppAccessibilityService.DEFAULT_CODE;
                // Setup is opened only when the global action returns false and RemoteConfigMgr
                // also reports an accessibility error. A failure without that report does nothing.
                if (!accessibilityService.performGlobalAction(2) && RemoteConfigMgr.hasAccessibilityError()) {
                    AppAccessibilityService.openAccessibilitySetup();
                }
                return;
            default:
                int i3 = AppAccessibilityService.DEFAULT_CODE;
                AppUtils.lockScreenInternal(accessibilityService, "return home", true);
                return;
        }
    }
}
