/*
 * Completes the torch control's pending enable future once a capture result's request shows the
 * flash state the control is aiming for, then clears the completer so it fires only once.
 */
package app.camera;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import futures.CallbackToFutureAdapter;

public final class FlashResultListener implements CameraControlImpl.CaptureResultListener {

    public final TorchControl camera;

    public FlashResultListener(TorchControl cameraOpener) {
        camera = cameraOpener;
    }

    @Override
    public final boolean onCaptureResult(TotalCaptureResult result) {
        final TorchControl cameraOpener = camera;
        CallbackToFutureAdapter.Completer task = cameraOpener.enableTorchCompleter;
        if (task != null) {
            final CaptureRequest request = result.getRequest();
            Integer flashMode = request.get(CaptureRequest.FLASH_MODE);
            // A missing FLASH_MODE counts as torch off, so a pending disable also completes on
            // such results.
            if ((flashMode != null && flashMode == CaptureResult.FLASH_MODE_TORCH) == cameraOpener.targetTorchEnabled) {
                task.set(null);
                cameraOpener.enableTorchCompleter = null;
            }
        }
        return false;
    }
}
