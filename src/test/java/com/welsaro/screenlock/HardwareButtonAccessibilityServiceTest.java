/*
 * Checks that a start intent with the close-system-dialogs action, delivered through startCommand
 * to a freshly created HardwareButtonAccessibilityService, makes the service perform the
 * dismiss-notification-shade global action. The shadow records every global action performed.
 */
package com.welsaro.screenlock;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HardwareButtonAccessibilityServiceTest {

    @Test
    public void blockScreenRequestClosesTheSystemDialogs() {
        Application app = RuntimeEnvironment.getApplication();
        // as the block screen's layout sends it from Android 12
        Intent closeDialogs = new Intent(app, HardwareButtonAccessibilityService.class)
                .setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.CLOSE_SYSTEM_DIALOGS");
        HardwareButtonAccessibilityService service = Robolectric
                .buildService(HardwareButtonAccessibilityService.class, closeDialogs).create().startCommand(0, 1).get();

        // Comparing to a one-element list makes the check strict: a second action, or the same
        // action repeated, fails it.
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_DISMISS_NOTIFICATION_SHADE),
                shadowOf(service).getGlobalActionsPerformed());
    }
}
