/*
 * Turns an image-analysis request into work on an executor. b bundles the analyzer, images,
 * matrix, crop rect, callback and the given completer into an ImageAnalysisTask, queues it, and
 * returns a fixed string. The task settles the completer.
 */
package app.dispatch2;

import android.graphics.Matrix;
import android.graphics.Rect;

import java.util.concurrent.Executor;

public final class ImageAnalysisResolver implements n0.b_2.c_2 {
    public final androidx.camera.core.f_2 analyzer;
    public final androidx.camera.core.e_2.a_2 callback;
    public final Rect cropRect;
    public final Executor executor;
    public final androidx.camera.core.j_2 imageProxy;
    public final Matrix sensorMatrix;
    public final androidx.camera.core.j_2 outputImage;

    public ImageAnalysisResolver(
            androidx.camera.core.f_2 analyzer,
            Executor executor,
            androidx.camera.core.j_2 imageProxy,
            Matrix sensorMatrix,
            androidx.camera.core.j_2 outputImage,
            Rect cropRect,
            androidx.camera.core.e_2.a_2 callback) {
        this.analyzer = analyzer;
        this.executor = executor;
        this.imageProxy = imageProxy;
        this.sensorMatrix = sensorMatrix;
        this.outputImage = outputImage;
        this.cropRect = cropRect;
        this.callback = callback;
    }

    /**
     * This returns right after queueing. The task runs whenever the executor runs it, which may be
     * later and on another thread, so the completer may still be unsettled here.
     */
    @Override
    public Object b(n0.b_2.a_2 completer) {
        ImageAnalysisTask task = new ImageAnalysisTask(analyzer, imageProxy, sensorMatrix, outputImage, cropRect,
                callback, completer);
        executor.execute(task);
        return "analyzeImage";
    }
}
