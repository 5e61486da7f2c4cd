package com.welsaro.screenlock;

import android.accessibilityservice.AccessibilityService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import app.util.AppUtils;
import app.util.ScreenSettings;

/**
 * Accessibility service behind the block screen's "block hardware buttons" setting: while the
 * block screen runs with that setting on, it swallows the key events of the hardware buttons, and
 * from Android 12 it closes the system dialogs and shade when the block screen's layout asks it
 * to (CLOSE_SYSTEM_DIALOGS), since the broadcast for that is restricted there.
 */
public class HardwareButtonAccessibilityService extends AccessibilityService {

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // The shared app context is set only once. Whichever entry point runs first provides it.
        if (AppUtils.appContext == null && getBaseContext() != null) {
            AppUtils.setAppContext(getApplicationContext());
        }
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public final void onInterrupt() {
    }

    /**
     * Key events arrive here because the service declares key-event filtering. Returning true
     * consumes the key, so it never reaches the system or the app below.
     */
    @Override
    public final boolean onKeyEvent(KeyEvent event) {
        if (ScreenSettings.getInstance().isBlockHardwareButtons()
                && AppUtils.isServiceRunning(this, BlockScreenService.class)) {
            return true;
        }
        return super.onKeyEvent(event);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.welsaro.floatingbutton.AppAccessibilityService.action.CLOSE_SYSTEM_DIALOGS"
                .equals(intent.getAction())) {
            // Dismissing the notification shade also closes the power menu and other system
            // dialogs opened over the block screen. The global action exists from API 31.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                performGlobalAction(GLOBAL_ACTION_DISMISS_NOTIFICATION_SHADE);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }
}
