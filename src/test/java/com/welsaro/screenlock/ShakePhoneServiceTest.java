/*
 * Checks the shake-to-act path end to end under Robolectric. The shake feature and its chosen
 * action are written to preferences, a fake accelerometer is registered, and the service is
 * started through its own static starter. The intent that starter produces is used to create the
 * service. Accelerometer readings are then fed to the registered listeners, and the main looper is
 * drained so queued work runs. A resting reading must start nothing, while a strong one must start
 * the block-screen service.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.screenlock.item.BoomMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

import app.util.AppSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShakePhoneServiceTest {

    @Test
    public void shakeRunsTheChosenAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        ShadowSettings.setCanDrawOverlays(true);
        AppSettings.getInstance().prefs.putBoolean("ShakePhoneEnabled", true);
        // commit() writes synchronously, so the stored action is already in place when the service
        // is created and reads it.
        app.getSharedPreferences("FloatingButtonAction", Context.MODE_PRIVATE).edit()
                .putString("shakePhone", BoomMenuItem.fromCustomId(-1, 22).toJson().toString()).commit();
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registers the accelerometer with the shadow sensor manager so the service can attach a
        // listener to it and receive the events sent below.
        shadowOf(sensorManager).addSensor(accelerometer);

        ShakePhoneService.startShakeService(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.welsaro.floatingbuttonShakePhoneService.action.ENABLE_SERVICE", start.getAction());
        ShakePhoneService service = Robolectric.buildService(ShakePhoneService.class, start).create().startCommand(0, 1).get();
        // A non-null last foreground notification shows that the start command put the service in
        // the foreground.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // a calm reading does nothing; a hard shake (about 3 g) runs the block-screen action
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).build());
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedService());
        // The resting vector (0, 0, 9.8) has a magnitude of about 9.8 m/s², roughly 1 g, and
        // starts no service. This one, (30, 0, 0), is about 30 / 9.81 ≈ 3.06 g and must start the
        // action.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0f, 0f}).build());
        shadowOf(getMainLooper()).idle();
        Intent action = shadowOf(app).getNextStartedService();
        assertEquals(BlockScreenService.class.getName(), action.getComponent().getClassName());
        assertEquals("com.welsaro.floatingbutton.BlockScreenService.action.BLOCK_SCREEN", action.getAction());
    }
}
