/*
 * Uses the proximity sensor and, optionally, the light sensor to detect a hand-wave gesture and a
 * flip cover closing or opening, posting delayed runnables on handler when a step or sequence
 * completes. start() reads the feature settings from AppSettings and ProximitySettings, registers
 * the sensor listener, a power receiver, a screen receiver and a call-state listener as those
 * settings require, and seeds the state sequences; stop() undoes all of it. Proximity events
 * consume airGestureStates from its head, while cover changes go through postCoverState, which
 * keeps only the newest state in pendingStates until airLockRunnable runs.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.activity.b_2;
import androidx.activity.h_2;
import androidx.activity.DebugLog;
import androidx.appcompat.widget.j1_2;
import androidx.appcompat.widget.k1_2;

import app.camera.ActionRunnable;
import logging.ErrorLogger;
import support.DelayedShowRunnable;

import java.util.ArrayList;
import java.util.Set;

public final class SensorGestureManager {

    public boolean airGestureEnabled = false;
    public boolean airGestureActive = false;
    public boolean flipCoverLightEnabled = false;
    /**
     * -1 until start() reads it; only mode 1 turns on the flip-cover handling in start and in the
     * listener.
     */
    public int flipCoverMode = -1;
    /**
     * Last TelephonyManager call state, 0 being CALL_STATE_IDLE; seeded in start() and updated by
     * phoneStateListener.
     */
    public int callState = 0;
    /**
     * Set while the flip cover was closed during a call; mirrors the "FlipCoverInCall" setting.
     */
    public boolean flipCoverInCall = false;
    /**
     * Gesture steps still expected, consumed from index 0; initAirGestureStates refills them as
     * IN, OUT, IN, HOLD.
     */
    public final ArrayList<String> airGestureStates = new ArrayList<>();
    public final ArrayList<String> flipCoverStates = new ArrayList<>();
    public final ArrayList<String> inCallStates = new ArrayList<>();
    /**
     * Holds at most one entry, the cover state last passed to postCoverState.
     */
    public final ArrayList<String> pendingStates = new ArrayList<>();
    /**
     * Updated only by screenReceiver, which start registers only in cover mode 1 with the light
     * sensor enabled.
     */
    public boolean screenOn = false;

    public final Context context = AppUtils.appContext;

    public boolean started;

    /**
     * Null until start and again after stop; a null sensor is simply not registered.
     */
    public SensorManager sensorManager;
    public Sensor proximitySensor;
    public Sensor lightSensor;
    /**
     * The latest light reading (0 until one arrives) and whether the proximity sensor is covered:
     * with the light sensor in use, a flip cover is closed only while both hold.
     */
    public float lightLevel = 0f;
    public boolean proximityNear = false;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that creates this
     * manager; all gesture and cover timers run there.
     */
    public final Handler handler = new Handler();
    public boolean airLockStopInApps;
    public boolean flipCoverStopInApps;
    /**
     * These sets are loaded in start only when the matching feature and its stop-in-apps toggle
     * are on; otherwise they are null.
     */
    public Set<String> airLockStopApps;
    public Set<String> flipCoverStopApps;

    public static final int STATE_NONE = 0;
    private static final String STATE_IN = "IN";
    private static final String STATE_OUT = "OUT";
    private static final String STATE_HOLD = "HOLD";
    /**
     * Light readings below this (lux) count as dark.
     */
    private static final float LIGHT_COVER_CLOSED = 10f;

    /**
     * Only records the call state; start registers it with flag 32 (LISTEN_CALL_STATE).
     */
    public final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public final void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            callState = state;
        }
    };

    public final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Screen-on sets screenOn to true, and screen-off sets it to false.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOn = true;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
            }
        }
    };


    /**
     * Turns proximity readings into the IN/OUT steps of the air gesture and the flip cover.
     */
    public final NoOpSensorListener sensorListener = new NoOpSensorListener();

    /**
     * Each runnable is created once, so handler.removeCallbacks can cancel a pending post by
     * identity.
     */
    public final ActionRunnable lockRunnable = new ActionRunnable(22, this);
    public final b_2 wakeUpRunnable = new b_2(20, this);
    public final j1_2 flipRunnable = new j1_2(11, this);
    public final k1_2 airLockRunnable = new k1_2(12, this);
    public final DelayedShowRunnable inCallRunnable = new DelayedShowRunnable(16, this);
    public final h_2 screenRunnable = new h_2(12, this);

    /**
     * Registered in start for power connected and disconnected broadcasts; it ignores a null
     * intent and reads the status extra.
     */
    public final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            intent.getIntExtra("status", -1);
        }
    };

    public final void initAirGestureStates() {
        // Cleared first so a restarted sequence never keeps leftover steps.
        airGestureStates.clear();
        airGestureStates.add(STATE_IN);
        airGestureStates.add(STATE_OUT);
        airGestureStates.add(STATE_IN);
        airGestureStates.add(STATE_HOLD);
    }

    public final void initFlipCoverStates() {
        flipCoverStates.clear();
        flipCoverStates.add(STATE_IN);
        flipCoverStates.add(STATE_OUT);
        flipCoverStates.add(STATE_IN);
        flipCoverStates.add(STATE_HOLD);
    }

    public final void start() {
        BroadcastReceiver batteryReceiverRef = batteryReceiver;
        // Restarting unregisters the previous receivers and listeners first, so none is registered
        // twice.
        if (started) {
            stop();
        }
        PowerManager powerManager = (PowerManager) AppUtils.appContext.getSystemService(Context.POWER_SERVICE);
        sensorManager = (SensorManager) AppUtils.appContext.getSystemService(Context.SENSOR_SERVICE);
        // Without a SensorManager start returns before setting started, so a later stop does
        // nothing.
        if (sensorManager == null) {
            return;
        }
        airGestureEnabled = AppSettings.getInstance().isAirGestureEnabled();
        airGestureActive = AppSettings.getInstance().isAirGestureActive();
        flipCoverMode = AppSettings.getInstance().getFlipCoverMode();
        flipCoverLightEnabled = AppSettings.getInstance().prefs.getBoolean("FlipCoverLightSensor", true);
        airLockStopInApps = AppSettings.getInstance().prefs.getBoolean("AirLockStopInApps", false);
        flipCoverStopInApps = AppSettings.getInstance().prefs.getBoolean("FlipCoverStopInApps", false);
        // The switches come from AppSettings, but the app sets come from ProximitySettings under
        // the same key names.
        if (airGestureActive && airLockStopInApps) {
            airLockStopApps = ProximitySettings.getInstance().prefs.getStringSet("AirLockStopInApps", null);
        } else {
            airLockStopApps = null;
        }
        if (flipCoverMode == 1 && flipCoverStopInApps) {
            flipCoverStopApps = ProximitySettings.getInstance().prefs.getStringSet("FlipCoverStopInApps", null);
        } else {
            flipCoverStopApps = null;
        }
        Context ctx = context;
        if (airGestureEnabled || airGestureActive || flipCoverMode == 1) {
            if (flipCoverMode == 1) {
                // Unless FlipCoverRunningCharging is set, the power receiver is re-registered; the
                // unregister is wrapped because unregistering a receiver that is not registered
                // throws.
                if (!AppSettings.getInstance().prefs.getBoolean("FlipCoverRunningCharging", false)) {
                    try {
                        ctx.unregisterReceiver(batteryReceiverRef);
                    } catch (Exception ignored) {
                    }
                    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    // A null receiver with the sticky ACTION_BATTERY_CHANGED filter returns the
                    // last battery intent without registering anything.
                    Intent batteryStatus = AppUtils.appContext.registerReceiver(null, intentFilter);
                    if (batteryStatus != null) {
                        batteryStatus.getIntExtra("status", -1);
                    }
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_POWER_CONNECTED);
                    filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                    ctx.registerReceiver(batteryReceiverRef, filter);
                }
                // Type 5 is the light sensor and type 8 the proximity sensor; the light sensor is
                // fetched only when FlipCoverLightSensor is on.
                if (AppSettings.getInstance().prefs.getBoolean("FlipCoverLightSensor", true)) {
                    lightSensor = sensorManager.getDefaultSensor(5);
                }
                proximitySensor = sensorManager.getDefaultSensor(8);
            } else {
                proximitySensor = sensorManager.getDefaultSensor(8);
            }
            Sensor sensor = proximitySensor;
            NoOpSensorListener sensorListener = this.sensorListener;
            if (sensor != null) {
                // Proximity uses delay 0 (SENSOR_DELAY_FASTEST); light uses 3
                // (SENSOR_DELAY_NORMAL).
                sensorManager.registerListener(sensorListener, sensor, 0);
            }
            Sensor sensor2 = lightSensor;
            if (sensor2 != null) {
                sensorManager.registerListener(sensorListener, sensor2, 3);
            }
            initAirGestureStates();
            initFlipCoverStates();
            inCallStates.clear();
            inCallStates.add(STATE_IN);
            inCallStates.add(STATE_HOLD);

            // Call state is tracked unless all three in-call options are on.
            if (AppSettings.getInstance().prefs.getBoolean("AirGestureWakeUpInCall", false)
                    && AppSettings.getInstance().prefs.getBoolean("AirGestureLockInCall", false)
                    && AppSettings.getInstance().prefs.getBoolean("FlipCoverInCall", false)) {
                // no need to listen call state
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) AppUtils.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    try {
                        callState = telephonyManager.getCallState();
                        telephonyManager.listen(phoneStateListener, 32);
                    } catch (SecurityException e) {
                        DebugLog.log("s", "TELEPHONY_SERVICE SecurityException " + e.getMessage());
                        // If listening is refused and CALL_PHONE is not granted, all three in-call
                        // options are switched on, so the next start skips call-state tracking.
                        if (PermissionHelper.isAnyDenied(new String[]{"android.permission.CALL_PHONE"})) {
                            AppSettings.getInstance().prefs.putBoolean("AirGestureWakeUpInCall", true);
                            AppSettings.getInstance().prefs.putBoolean("AirGestureLockInCall", true);
                            AppSettings.getInstance().prefs.putBoolean("FlipCoverInCall", true);
                        }
                    } catch (Exception e) {
                        ErrorLogger.logException(e, new StringBuilder("TELEPHONY_SERVICE Exception "), "s");
                    }
                }
            }
        }
        // stop() tests the same two fields, which only start sets, so it unregisters
        // screenReceiver when start registered it.
        if (flipCoverMode == 1 && flipCoverLightEnabled) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            ctx.registerReceiver(screenReceiver, filter);
        }
        // Set even when no sensor was found or nothing was registered.
        started = true;
    }

    public final void stop() {
        Context ctx = context;
        // A manager that never started, or whose start returned early, has nothing to undo.
        if (!started) {
            return;
        }
        // Cancels every pending gesture and cover post, so none of them fires after stop.
        handler.removeCallbacksAndMessages(null);
        try {
            // Wrapped because the power receiver is registered only in cover mode 1 without
            // FlipCoverRunningCharging.
            ctx.unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {
        }
        if (flipCoverMode == 1 && flipCoverLightEnabled) {
            try {
                ctx.unregisterReceiver(screenReceiver);
            } catch (Exception ignored) {
            }
        }
        SensorManager sensorManager = this.sensorManager;
        if (sensorManager != null) {
            Sensor sensor = proximitySensor;
            NoOpSensorListener sensorListener = this.sensorListener;
            if (sensor != null) {
                sensorManager.unregisterListener(sensorListener, sensor);
                proximitySensor = null;
            }
            Sensor sensor2 = lightSensor;
            if (sensor2 != null) {
                this.sensorManager.unregisterListener(sensorListener, sensor2);
                lightSensor = null;
            }
            // Nulling the manager and sensors lets the next start fetch them afresh.
            this.sensorManager = null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) AppUtils.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                // Flag 0 (LISTEN_NONE) removes the call-state listener; it runs even if start
                // never added it.
                telephonyManager.listen(phoneStateListener, 0);
            } catch (SecurityException e) {
                DebugLog.log("s", "TELEPHONY_SERVICE SecurityException " + e.getMessage());
            } catch (Exception e) {
                ErrorLogger.logException(e, new StringBuilder("TELEPHONY_SERVICE Exception "), "s");
            }
        }
        started = false;
    }

    /**
     * A proximity reading below the sensor's maximum range is IN (something near), any other is
     * OUT. A closed flip cover also darkens the light sensor, when that is in use.
     */
    public final class NoOpSensorListener implements SensorEventListener {

        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public final void onSensorChanged(SensorEvent event) {
            if (event.sensor == null) {
                return;
            }
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                // Turning dark or bright while the proximity sensor is covered closes or opens
                // the cover.
                boolean wasDark = isDark();
                lightLevel = event.values[0];
                // wasDark is sampled before lightLevel changes, so a crossing of the 10 lux
                // threshold shows. Example, proximity near: 50 then 4 lux posts IN; 4 then 30
                // posts OUT; 50 then 40 posts nothing.
                if (flipCoverMode == 1 && proximityNear && wasDark != isDark()) {
                    postCoverState(isDark() ? STATE_IN : STATE_OUT);
                }
                return;
            }
            if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
                return;
            }
            // Example: with a 5 cm maximum range, a reading of 0 is IN and 5 is OUT.
            proximityNear = event.values[0] < event.sensor.getMaximumRange();
            String state = proximityNear ? STATE_IN : STATE_OUT;
            if (airGestureEnabled || airGestureActive) {
                // A step out of order starts the sequence over (lockRunnable resets it).
                if (!airGestureStates.get(0).equals(state)) {
                    lockRunnable.run();
                }
                // The head is checked again after lockRunnable.run(), so the same reading can
                // count as the first step of a fresh sequence.
                if (airGestureStates.get(0).equals(state)) {
                    airGestureStates.remove(0);
                    // Trace: IN leaves three entries and starts the 2 s timer; OUT leaves two; the
                    // next IN leaves only HOLD. This code never removes HOLD, and no reading
                    // equals it, so every later event runs lockRunnable.
                    if (airGestureStates.size() == 3) {
                        // IN, OUT, IN must be done within 2 s of the first IN.
                        handler.postDelayed(lockRunnable, 2000L);
                    } else if (STATE_HOLD.equals(airGestureStates.get(0))) {
                        // The hand stays for 300 ms: flipRunnable locks or wakes the screen.
                        handler.removeCallbacks(lockRunnable);
                        handler.postDelayed(flipRunnable, 300L);
                    }
                }
            }
            if (flipCoverMode == 1) {
                // In mode 1 every proximity event reposts a cover state, restarting its delay even
                // when the state is unchanged.
                postCoverState(proximityNear && isDark() ? STATE_IN : STATE_OUT);
            }
        }
    }

    /**
     * Without the light sensor only the proximity sensor tells the cover state.
     */
    public final boolean isDark() {
        // Example: 9.5 lux is dark and 10 is not; before the first light reading lightLevel is 0,
        // so it counts as dark.
        return lightSensor == null || lightLevel < LIGHT_COVER_CLOSED;
    }

    /**
     * The cover must stay closed (IN) or open (OUT) for its delay before airLockRunnable locks or
     * wakes the screen; pendingStates holds the latest state.
     */
    public final void postCoverState(String state) {
        // Example with both delays at their 500 ms default: IN at 0 ms then OUT at 200 ms cancels
        // the IN post, and airLockRunnable runs at 700 ms with pendingStates [OUT].
        pendingStates.clear();
        pendingStates.add(state);
        handler.removeCallbacks(airLockRunnable);
        handler.postDelayed(airLockRunnable, STATE_IN.equals(state)
                ? AppSettings.getInstance().prefs.getInt("FlipCoverLockDelay", 500)
                : AppSettings.getInstance().prefs.getInt("FlipCoverWakeUpDelay", 500));
    }
}
