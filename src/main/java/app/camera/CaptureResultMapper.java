/*
 * Maps a completed camera2 capture result through the owner's converter. It first switches the
 * owner to STATE_FLASH when Camera2Session.isFlashRequired reports, for the stored capture mode,
 * that the result needs flash.
 */
package app.camera;

import android.hardware.camera2.TotalCaptureResult;

import futures.MapFunction;
import concurrent.CaptureResult;

public final class CaptureResultMapper implements MapFunction {

    public final Camera2Session.Owner owner;
    public final int captureMode;

    public CaptureResultMapper(Camera2Session.Owner owner, int captureMode) {
        this.owner = owner;
        this.captureMode = captureMode;
    }

    @Override
    public final CaptureResult apply(Object object) {
        TotalCaptureResult totalCaptureResult = (TotalCaptureResult) object;
        Camera2Session.Owner owner = this.owner;
        // getClass() throws NullPointerException at once if owner is null.
        owner.getClass();
        if (Camera2Session.isFlashRequired(captureMode, totalCaptureResult)) {
            owner.state = Camera2Session.Owner.STATE_FLASH;
        }
        return owner.converter.apply(totalCaptureResult);
    }
}
