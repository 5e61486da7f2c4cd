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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProximityServiceTest {

    @Test
    public void airGestureNearFarNearLocksTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        // device-admin lock, and air-gesture lock on
        AppSettings.getInstance().prefs.putBoolean("AdminLockEnabled", true);
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(new ComponentName(app, DeviceAdministratorReceiver.class));
        AppSettings.getInstance().prefs.putBoolean("AirGestureLockEnabled", true);
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensorManager).addSensor(proximity);

        ProximityService.enableService(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.welsaro.floatingbuttonProximityService.action.ENABLE_SERVICE", start.getAction());
        ProximityService service = Robolectric.buildService(ProximityService.class, start).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(shadowOf(sensorManager).hasListener(service.proximityMonitor.sensorListener, proximity));

        // a hand waved near, away and near again over the sensor, and held
        for (float distance : new float[]{0f, 5f, 0f}) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(proximity, new float[]{distance}).build());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals("com.welsaro.floatingbutton.ForegroundService.action.LOCK_SCREEN", lock.getAction());
    }
}
