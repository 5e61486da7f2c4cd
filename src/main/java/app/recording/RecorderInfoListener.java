/*
 * Handles MediaRecorder info callbacks for the recording service, ending the recording normally
 * once a duration or file size limit is reached and ignoring other info codes.
 */
package app.recording;

import android.media.MediaRecorder;

import androidx.activity.DebugLog;

import com.welsaro.screenlock.screenrecorder.ScreenRecorderService;

public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {

    public final ScreenRecorderService service;

    public RecorderInfoListener(ScreenRecorderService screenRecorderService) {
        this.service = screenRecorderService;
    }

    @Override // android.media.MediaRecorder.OnInfoListener
    public final void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        boolean isRecording = ScreenRecorderService.isRecording;
        ScreenRecorderService screenRecorderService = this.service;
        // Code 1 is only logged and returns early, so recording goes on.
        if (what == 1) {
            DebugLog.log("ScreenRecorderService", "mMediaRecorder onInfo what: MEDIA_RECORDER_INFO_UNKNOWN");
            return;
        }
        // Codes 800 and 801 both lead to the normal finish action, not the error action used by
        // the error listener.
        if (what == 800) {
            DebugLog.log("ScreenRecorderService", "mMediaRecorder onInfo what: MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
            screenRecorderService.finishWithAction("com.welsaro.screenlock.action.FINISH_RECORD");
        } else {
            // Any other code returns without logging.
            if (what != 801) {
                return;
            }
            DebugLog.log("ScreenRecorderService", "mMediaRecorder onInfo what: MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
            screenRecorderService.finishWithAction("com.welsaro.screenlock.action.FINISH_RECORD");
        }
    }
}
