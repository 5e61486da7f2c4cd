/*
 * Checks that delivering the device-admin-disabled broadcast to the app's admin receiver makes the
 * app start the system uninstall screen for its own package. The broadcast names the receiver as
 * its component, so only that receiver gets it.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdministratorReceiverTest {

    @Test
    public void losingDeviceAdminOpensUninstall() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED)
                .setComponent(new ComponentName(app, DeviceAdministratorReceiver.class)));
        // Broadcast delivery is queued on the main looper under Robolectric, so without this idle
        // no activity would have been started yet and started would be null.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        // The uninstall target is this app's own package, not some other one.
        assertEquals("package:" + app.getPackageName(), started.getDataString());
    }
}
