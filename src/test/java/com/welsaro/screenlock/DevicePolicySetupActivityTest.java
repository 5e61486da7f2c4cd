/*
 * Drives the device-admin setup flow: the static launch helper starts the setup activity, and the
 * test builds that activity from the captured intent and expects it to ask the system to add this
 * app's admin receiver. It then acts as the user granting the request, marking the receiver active
 * in the shadow policy manager and delivering RESULT_OK. The screen must then be locked and the
 * activity finishing.
 */
package com.welsaro.screenlock;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevicePolicySetupActivityTest {

    @Test
    public void requestsDeviceAdminAndLocksOnceGranted() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName admin = new ComponentName(app, DeviceAdministratorReceiver.class);
        // launch only starts an activity, so the intent is taken from the shadow application and
        // the activity under test is built from exactly what launch produced for the true
        // argument.
        DevicePolicySetupActivity.launch(app, true);
        Intent launch = shadowOf(app).getNextStartedActivity();
        DevicePolicySetupActivity activity = Robolectric.buildActivity(DevicePolicySetupActivity.class, launch).setup().get();

        // The admin request is started during setup(), so it is read from the activity's own
        // shadow rather than the application's.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // the user grants it: the screen locks and the setup closes
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        // The admin is made active before the result arrives, as the system would do on a grant,
        // and the result is matched to the same request intent the activity started.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        // Idle so that any work posted by the result handling runs before the keyguard and
        // finishing checks.
        shadowOf(getMainLooper()).idle();
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        assertTrue(activity.isFinishing());
    }
}
