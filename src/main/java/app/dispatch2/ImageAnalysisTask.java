/*
 * A runnable that settles one completer. When the analyzer's H flag is set, it builds a new image
 * from outputImage with info taken from imageProxy, passes it to callback, then completes the
 * completer with null. When H is false, it fails the completer with an OperationCanceledException
 * instead.
 */
package app.dispatch2;

import android.graphics.Matrix;
import android.graphics.Rect;

import androidx.core.os.OperationCanceledException;

public final class ImageAnalysisTask implements Runnable {
    public final androidx.camera.core.f_2 analyzer;
    public final androidx.camera.core.e_2.a_2 callback;
    public final Rect cropRect;
    public final androidx.camera.core.j_2 imageProxy;
    public final n0.b_2.a_2 completer;
    public final Matrix sensorMatrix;
    public final androidx.camera.core.j_2 outputImage;

    public ImageAnalysisTask(
            androidx.camera.core.f_2 analyzer,
            androidx.camera.core.j_2 imageProxy,
            Matrix sensorMatrix,
            androidx.camera.core.j_2 outputImage,
            Rect cropRect,
            androidx.camera.core.e_2.a_2 callback,
            n0.b_2.a_2 completer) {
        this.analyzer = analyzer;
        this.imageProxy = imageProxy;
        this.sensorMatrix = sensorMatrix;
        this.outputImage = outputImage;
        this.cropRect = cropRect;
        this.callback = callback;
        this.completer = completer;
    }

    @Override
    public void run() {
        if (analyzer.H) {
            y.u0_2 tag = imageProxy.Q().a();
            long timestamp = imageProxy.Q().c();
            // Rotation is 0 when the analyzer's t is set; otherwise it is the analyzer's q value.
            int rotationDegrees = analyzer.t ? 0 : analyzer.q;
            w.f_2 imageInfo = new w.f_2(tag, timestamp, rotationDegrees, sensorMatrix);
            w.s0_2 image = new w.s0_2(outputImage, null, imageInfo);
            // Only a non-empty crop rect is passed to b; an empty one leaves b uncalled.
            if (!cropRect.isEmpty()) {
                image.b(cropRect);
            }
            // The callback runs before the completer is settled, so if callback throws, the
            // completer is never settled.
            callback.f(image);
            completer.a(null);
        } else {
            completer.b(new OperationCanceledException("ImageAnalysis is detached"));
        }
    }
}
