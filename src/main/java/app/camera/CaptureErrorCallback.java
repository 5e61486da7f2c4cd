/*
 * Turns a capture request's outcome into the result of a waiting future: completion resolves the
 * completer with null, while cancellation or failure complete it exceptionally with an
 * ImageCaptureException.
 */
package app.camera;

import androidx.camera.core.ImageCaptureException;

import cameraimpl.CaptureResultInfo;
import cameraimpl.CaptureStatusCallback;
import failure.FailureReasons;
import futures.Resolver;

public final class CaptureErrorCallback extends CaptureStatusCallback {
    public final Resolver.Completer callback;

    public CaptureErrorCallback(Resolver.Completer completer) {
        this.callback = completer;
    }

    @Override
    public final void onCaptureCancelled() {
        ImageCaptureException e = new ImageCaptureException(3, "Capture request is cancelled because camera is closed", null);
        this.callback.setException(e);
    }

    @Override
    public final void onCaptureCompleted(CaptureResultInfo response) {
        this.callback.set(null);
    }

    @Override
    public final void onCaptureFailed(androidx.activity.p_2 response) {
        response.getClass();
        // The reason text always comes from FailureReasons.describe(1), whatever the response
        // holds; the getClass call above only makes a null response throw.
        ImageCaptureException e = new ImageCaptureException(2, "Capture request failed with reason " + FailureReasons.describe(1), null);
        this.callback.setException(e);
    }
}
