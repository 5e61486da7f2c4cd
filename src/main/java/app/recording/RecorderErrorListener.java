/*
 * Handles MediaRecorder error callbacks for the screen recording service: it logs the error code,
 * naming codes 1 and 100 and printing any other as a number, then ends the service with the error
 * finish action.
 */
package app.recording;

import android.media.MediaRecorder;

import androidx.activity.DebugLog;

import com.welsaro.screenlock.screenrecorder.ScreenRecorderService;

public final class RecorderErrorListener implements MediaRecorder.OnErrorListener {

    public final ScreenRecorderService service;

    public RecorderErrorListener(ScreenRecorderService screenRecorderService) {
        this.service = screenRecorderService;
    }

    @Override // android.media.MediaRecorder.OnErrorListener
    public final void onError(MediaRecorder mediaRecorder, int what, int extra) {
        boolean isRecording = ScreenRecorderService.isRecording;
        ScreenRecorderService screenRecorderService = this.service;
        if (what == 1) {
            DebugLog.log("ScreenRecorderService", "mMediaRecorder onError what: MEDIA_RECORDER_ERROR_UNKNOWN");
        } else if (what == 100) {
            DebugLog.log("ScreenRecorderService", "mMediaRecorder onError what: MEDIA_ERROR_SERVER_DIED");
        } else {
            DebugLog.log("ScreenRecorderService", "mMediaRecorder onError what:" + what);
        }
        // Every error code, known or not, ends the recording through the same error action.
        screenRecorderService.finishWithAction("com.welsaro.screenlock.action.FINISH_RECORD_ERROR");
    }
}
