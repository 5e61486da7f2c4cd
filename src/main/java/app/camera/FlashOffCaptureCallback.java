/*
 * A camera capture callback: each completed capture makes it read the session's current
 * configuration and submit one request built from that configuration's f field.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import java.util.Collections;

import androidx.camera.core.Logger;
import support.RequestBuilder;

/**
 * Submits a request with flash off once a capture completes, if the session still has a
 * configuration.
 */
public final class FlashOffCaptureCallback extends CameraCaptureSession.CaptureCallback {

    public final FlashCaptureSession session;

    public FlashOffCaptureCallback(FlashCaptureSession session) {
        this.session = session;
    }

    @Override
    public final void onCaptureCompleted(
            CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        // Holding the session lock keeps the configuration read and the submit together, so code
        // that takes the same lock cannot change currentConfig in between.
        synchronized (this.session.lock) {
            androidx.camera.core.impl.q_2 stageInfo = this.session.currentConfig;
            if (stageInfo == null) {
                // With no current configuration, the completed capture triggers nothing.
                return;
            }

            androidx.camera.core.impl.d_2 config = stageInfo.f;
            Logger.i("CaptureSession", "Submit FLASH_MODE_OFF request");

            FlashCaptureSession captureSession = this.session;
            // getClass() throws NullPointerException if owner is null, before anything is
            // submitted.
            captureSession.owner.getClass();
            captureSession.submit(Collections.singletonList(RequestBuilder.build(config)));
        }
    }
}
