package app.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Shake detector on the accelerometer, used by the shake-phone service and by the screen recorder
 * (stop recording on shake). Sensitivity 0 is low, 1 medium and 2 high; any other value counts
 * as low. A shake is a reading above the sensitivity's g-force; shakes less than 500 ms apart
 * count once, and the first calm reading after a shake reports idle.
 */
public final class RecorderCallbacks implements SensorEventListener {
    private static final long SHAKE_INTERVAL_MS = 500L;

    public boolean started;
    private Listener listener;
    private SensorManager sensorManager;
    private float threshold;
    private long lastShakeTime;
    private boolean shaking;

    /**
     * Told of each shake, and when the phone is still again after one.
     */
    public interface Listener {
        void onIdle();

        void onShake();
    }

    /**
     * Starts listening; a detector already started is restarted with the new listener.
     */
    public void start(Listener listener, int sensitivity) {
        stop();
        this.listener = listener;
        if (sensitivity == 1) {
            threshold = 2.2F;
        } else if (sensitivity == 2) {
            threshold = 1.7F;
        } else {
            threshold = 2.7F;
        }
        sensorManager = (SensorManager) AppUtils.appContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return;
        }
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        started = true;
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        started = false;
        shaking = false;
        listener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Listener current = listener;
        if (current == null) {
            return;
        }
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > threshold) {
            long now = System.currentTimeMillis();
            if (now - lastShakeTime < SHAKE_INTERVAL_MS) {
                return;
            }
            lastShakeTime = now;
            shaking = true;
            current.onShake();
        } else if (shaking) {
            shaking = false;
            current.onIdle();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
