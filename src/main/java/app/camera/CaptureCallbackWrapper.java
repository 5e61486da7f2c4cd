/*
 * Wraps a camera2 capture callback as a CameraX CameraCaptureCallback so it can go into a CameraX
 * capture config.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;

import androidx.camera.core.impl.CameraCaptureCallback;

/**
 * Wraps a camera2 {@link CameraCaptureSession.CaptureCallback}.
 */
final public class CaptureCallbackWrapper extends CameraCaptureCallback {
    public final CameraCaptureSession.CaptureCallback callback;

    public CaptureCallbackWrapper(final CameraCaptureSession.CaptureCallback callback) {
        // A null callback fails here, at construction, rather than later when it is used.
        if (callback == null) {
            throw new NullPointerException("captureCallback is null");
        }
        this.callback = callback;
    }
}
