/*
 * Robolectric test that the accessibility-button service locks the screen. The app is made an
 * active device admin with "AdminLockEnabled" on, and the system's service connection is faked
 * with a dynamic proxy. After onServiceConnected, the service must have asked for the
 * accessibility button. Firing the button controller's click must then start ForegroundService
 * with LOCK_SCREEN.
 */
package com.welsaro.screenlock;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.IAccessibilityServiceConnection;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityInteractionClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import app.util.AppSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppShortcutBtnAccessibilityServiceTest {

    @Test
    public void accessibilityButtonLocksTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, DeviceAdministratorReceiver.class));
        // With the app registered as active admin and this flag on, the lock is expected to go
        // through ForegroundService.
        AppSettings.getInstance().prefs.putBoolean("AdminLockEnabled", true);

        // the system binds the service: its connection holds the service's info
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // The proxy returns the shared info for getServiceInfo and neutral defaults (false, 0,
        // null) for all else, so the service edits the test's own object, which is how the flag
        // check below sees it.
        IAccessibilityServiceConnection connection = (IAccessibilityServiceConnection) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IAccessibilityServiceConnection.class},
                (proxy, method, args) -> method.getName().equals("getServiceInfo") ? info
                        : method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == int.class ? 0 : null);
        // The connection is registered under id 7, and the same id is written into mConnectionId,
        // so the service's calls through the interaction client reach the proxy.
        AccessibilityInteractionClient.addConnection(7, connection, false);
        AppShortcutBtnAccessibilityService service = Robolectric.buildService(AppShortcutBtnAccessibilityService.class).create().get();
        ReflectionHelpers.setField(service, "mConnectionId", 7);
        service.onServiceConnected();
        assertTrue((info.flags & AccessibilityServiceInfo.FLAG_REQUEST_ACCESSIBILITY_BUTTON) != 0);

        // the user taps the accessibility button; with no action chosen it locks
        ReflectionHelpers.callInstanceMethod(service.buttonController, "dispatchAccessibilityButtonClicked");
        // Draining the main looper runs the work the click posted before the started service is
        // read.
        shadowOf(getMainLooper()).idle();
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.welsaro.floatingbutton.ForegroundService.action.LOCK_SCREEN", lock.getAction());
    }
}
