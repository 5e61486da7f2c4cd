/*
 * Adapts camera2 capture events to a CameraX CameraCaptureCallback. Each completed capture is
 * wrapped, together with its request's tag bundle, into a Camera2CameraCaptureResult. Each failure
 * is reported as a generic ERROR, and both kinds of event are forwarded under the default capture
 * config id.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import androidx.core.util.Preconditions;
import androidx.camera.camera2.internal.Camera2CameraCaptureResult;
import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.CameraCaptureFailure;
import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.TagBundle;

/**
 * Camera2 capture callback that forwards completed and failed captures to a
 * {@link CameraCaptureCallback}.
 */
final public class ResultForwardCallback extends CameraCaptureSession.CaptureCallback {

    public final CameraCaptureCallback callback;

    public ResultForwardCallback(CameraCaptureCallback callback) {
        if (callback == null) {
            throw new NullPointerException("cameraCaptureCallback is null");
        }
        this.callback = callback;
    }

    @Override
    public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                         TotalCaptureResult result) {
        super.onCaptureCompleted(session, request, result);

        // The request tag must be a TagBundle or null. A null tag becomes an empty bundle, and any
        // other type fails the precondition with IllegalArgumentException.
        Object tag = request.getTag();
        TagBundle tagBundle;
        if (tag != null) {
            Preconditions.checkArgument(tag instanceof TagBundle,
                    "The tagBundle object from the CaptureResult is " + "not a TagBundle object.");
            tagBundle = (TagBundle) tag;
        } else {
            tagBundle = TagBundle.emptyBundle();
        }
        Camera2CameraCaptureResult captureResult = new Camera2CameraCaptureResult(tagBundle, result);
        // Always reports CaptureConfig.DEFAULT_ID, so the receiver cannot tell which capture
        // config produced the result.
        callback.onCaptureCompleted(CaptureConfig.DEFAULT_ID, captureResult);
    }

    @Override
    public final void onCaptureFailed(CameraCaptureSession session, CaptureRequest request,
                                      CaptureFailure failure) {
        super.onCaptureFailed(session, request, failure);
        // The camera2 failure's reason is not carried over; every failure is reported as
        // Reason.ERROR.
        CameraCaptureFailure captureFailure = new CameraCaptureFailure(CameraCaptureFailure.Reason.ERROR);
        callback.onCaptureFailed(CaptureConfig.DEFAULT_ID, captureFailure);
    }
}
