package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import appupdate.Helpers;
import core.CameraCaptureCallback;
import core.TagBundle;

/**
 * Camera2 capture callback that forwards completed and failed captures to a
 * {@link CameraCaptureCallback}.
 */
final public class ResultForwardCallback extends CameraCaptureSession.CaptureCallback {

    public final CameraCaptureCallback callback;

    /**
     * A null callback is rejected here, so both capture events can forward without a null check.
     */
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

        // An untagged request is forwarded with TagBundle.EMPTY. A tag of any other type fails the
        // argument check rather than the cast.
        Object tag = request.getTag();
        TagBundle tagBundle;
        if (tag != null) {
            Helpers.checkArgumentWithMessage("The tagBundle object from the CaptureResult is "
                    + "not a TagBundle object.", tag instanceof TagBundle);
            tagBundle = (TagBundle) tag;
        } else {
            tagBundle = TagBundle.EMPTY;
        }
        TaggedCaptureResult captureResult = new TaggedCaptureResult(tagBundle, result);
        callback.onCaptureCompleted(captureResult);
    }

    @Override
    public final void onCaptureFailed(CameraCaptureSession session, CaptureRequest request,
                                      CaptureFailure failure) {
        // The base method runs first. The callback then gets a newly built object, and this
        // failure's details are not passed on.
        super.onCaptureFailed(session, request, failure);
        androidx.activity.p_2 captureFailure = new androidx.activity.p_2();
        callback.onCaptureFailed(captureFailure);
    }
}
