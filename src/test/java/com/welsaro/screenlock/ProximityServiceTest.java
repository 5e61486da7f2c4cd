/*
 * Exercises the proximity service's two lock triggers with fake sensors added to the shadow
 * SensorManager. Each test first enables the device-admin lock and marks the admin receiver
 * active, then starts the service from its ENABLE_SERVICE intent. A lock shows up as a LOCK_SCREEN
 * start of the foreground service. The air-gesture test sends a near, far, near sequence to the
 * proximity sensor. The flip-cover test needs both a near proximity reading and a dark light
 * reading. Events are delivered at once, and main-looper time is advanced so that delayed checks
 * can run.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.welsaro.floatingbutton.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import app.util.AppSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProximityServiceTest {

    /** Device-admin lock, as set up by the user. */
    private static Application lockByDeviceAdmin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        AppSettings.getInstance().refresh(); // settings of this test's application (the singleton outlives a test)
        // Both the setting and the active-admin state are set, as the user would grant them in the
        // app; each test builds on this.
        AppSettings.getInstance().prefs.putBoolean("AdminLockEnabled", true);
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(new ComponentName(app, DeviceAdministratorReceiver.class));
        return app;
    }

    @Test
    public void airGestureNearFarNearLocksTheScreen() throws Exception {
        Application app = lockByDeviceAdmin();
        AppSettings.getInstance().prefs.putBoolean("AirGestureLockEnabled", true);
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The maximum range is 5, so the far reading sent below (5f) equals it and 0f is the near
        // end.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensorManager).addSensor(proximity);

        ProximityService.enableService(app);
        Intent start = shadowOf(app).getNextStartedService();
        // enableService only sends the intent, so the test builds the service itself from the
        // captured intent; the action checked here is what its start command receives.
        assertEquals("com.welsaro.floatingbuttonProximityService.action.ENABLE_SERVICE", start.getAction());
        ProximityService service = Robolectric.buildService(ProximityService.class, start).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The service's listener field is read directly to confirm it is registered on this exact
        // sensor and not just any sensor.
        assertTrue(shadowOf(sensorManager).hasListener(service.proximityMonitor.sensorListener, proximity));

        // a hand waved near, away and near again over the sensor, and held
        for (float distance : new float[]{0f, 5f, 0f}) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(proximity, new float[]{distance}).build());
            // Readings are spaced 200 ms apart; after the last near reading, a further 500 ms
            // passes before the started service is looked for.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals("com.welsaro.floatingbutton.ForegroundService.action.LOCK_SCREEN", lock.getAction());
    }

    @Test
    public void flipCoverLocksWhenClosedOverBothSensors() throws Exception {
        Application app = lockByDeviceAdmin();
        // This prefs API takes the value first and the key second; the light sensor is added next
        // because this test feeds it readings.
        AppSettings.getInstance().prefs.putInt(1, "FlipCoverType");
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensorManager).addSensor(proximity);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensorManager).addSensor(light);
        // Here the service is started straight from an ENABLE_SERVICE action intent, not through
        // enableService.
        Robolectric.buildService(ProximityService.class,
                new Intent("com.welsaro.floatingbuttonProximityService.action.ENABLE_SERVICE")).create().startCommand(0, 1);

        // something near the proximity sensor in a bright room is no closed cover
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{300f}).build());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A full second passes with no service started: a near reading under 300 lux does not
        // lock.
        assertNull(shadowOf(app).getNextStartedService());

        // the cover darkens the light sensor too: closed, it locks after its delay
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{0f}).build());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The wait is the same one second as before, so the only change that leads to the lock is
        // the light reading of 0.
        assertEquals("com.welsaro.floatingbutton.ForegroundService.action.LOCK_SCREEN",
                shadowOf(app).getNextStartedService().getAction());
    }
}
