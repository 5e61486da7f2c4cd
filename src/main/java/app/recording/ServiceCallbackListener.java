/*
 * Turns shake events from the recorder callbacks into a stop of the running recording, either at
 * once or after a short delay depending on a setting.
 */
package app.recording;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.i_2;

import com.welsaro.screenlock.screenrecorder.ScreenRecorderService;

import app.util.AppSettings;
import app.util.RecorderCallbacks;

/**
 * Stops the recorder service when the phone is shaken; the idle callback does nothing.
 */
public final class ServiceCallbackListener implements RecorderCallbacks.Listener {

    public final ScreenRecorderService service;

    public ServiceCallbackListener(ScreenRecorderService screenRecorderService) {
        this.service = screenRecorderService;
    }

    @Override // app.util.RecorderCallbacks.Listener
    public final void onIdle() {
    }

    @Override // app.util.RecorderCallbacks.Listener
    public final void onShake() {
        ScreenRecorderService screenRecorderService = this.service;
        // Shakes while nothing is recording are ignored.
        if (ScreenRecorderService.isRecording) {
            if (AppSettings.getInstance().shouldDelayStop()) {
                // With the delay setting on, nothing is stopped here; a task is posted to the main
                // looper to run 100 ms later.
                new Handler(Looper.getMainLooper()).postDelayed(new i_2(15, this), 100L);
            } else {
                screenRecorderService.stopRecord();
            }
        }
    }
}
