/*
 * Takes the newest image from the reader and reads its capture result from the image metadata. It
 * then tests focus, exposure and white balance, and either passes the image to the owner's
 * ImageQueue or closes it. An IllegalStateException raised while acquiring is logged and not
 * rethrown.
 */
package app.camera;

import buffer.ImageQueue;
import camerautil.CameraLog;
import camerautil.ImageMeta;
import capture.ExposureState;
import capture.FocusState;
import capture.FrameResult;
import capture.ImageReaderHandle;
import capture.WhiteBalanceState;
import resultinfo.CaptureResultInfo;

/**
 * Image listener that queues frames with settled capture states in the
 * {@link ZslController}'s image queue and closes the others.
 */
public final class ZslImageListener implements ImageReaderHandle.ImageListener {
    public final ZslController owner;

    public ZslImageListener(ZslController owner) {
        this.owner = owner;
    }

    @Override
    public final void onImageAvailable(ImageReaderHandle imageReader) {
        try {
            // A null image is skipped without logging.
            androidx.camera.core.j_2 image = imageReader.acquireLatestImage();
            if (image != null) {
                ImageQueue zslControl = owner.imageQueue;
                ImageMeta imageInfo = image.Q();
                FrameResult result;
                // Metadata that is not a CaptureResultInfo leaves result null. A null result fails
                // both checks, so such an image is closed.
                if (imageInfo instanceof CaptureResultInfo) {
                    result = ((CaptureResultInfo) imageInfo).result;
                } else {
                    result = null;
                }
                // afOk combines the focus test (locked-focused or passive-focused) with converged
                // exposure, while aeOk holds the white balance test.
                boolean afOk = result != null &&
                        (result.getFocusState() == FocusState.LOCKED_FOCUSED
                                || result.getFocusState() == FocusState.PASSIVE_FOCUSED) &&
                        result.getExposureState() == ExposureState.CONVERGED;

                boolean aeOk = result != null && result.getWhiteBalanceState() == WhiteBalanceState.CONVERGED;

                boolean afAeOk = afOk && aeOk;

                if (afAeOk) {
                    zslControl.enqueue(image);
                } else {
                    // Each image that is not enqueued is closed here, so a rejected frame is not
                    // left open.
                    image.close();
                }
            }

        } catch (IllegalStateException ex) {
            // The method logs and returns, so a failed acquire skips only that frame, and later
            // callbacks still run.
            CameraLog.log("ZslControlImpl",
                    "Failed to acquire latest image IllegalStateException = " +
                            ex.getMessage());
        }
    }
}
