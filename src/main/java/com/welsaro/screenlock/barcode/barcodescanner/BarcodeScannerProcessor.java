package com.welsaro.screenlock.barcode.barcodescanner;

import android.app.Activity;
import android.graphics.Rect;
import android.media.Image;

import androidx.activity.DebugLog;
import androidx.annotation.OptIn;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

import app.listener.BarcodeListener;

/**
 * Runs the camera frames of the scanner screen through the ML Kit barcode scanner. The codes of
 * each frame are outlined on the GraphicOverlay; the first frame that holds a code is handed to
 * barcodeListener and the processor stops, so one scan opens one result. BarcodeScanFragment makes
 * a new processor each time it binds the camera and stops the old one.
 */
public final class BarcodeScannerProcessor {
    public BarcodeListener barcodeListener;
    public final Activity activity;
    private final BarcodeScanner scanner = BarcodeScanning.getClient();
    private boolean stopped;

    public BarcodeScannerProcessor(Activity activity) {
        this.activity = activity;
    }

    /**
     * Scans one frame. The frame is closed when its scan has ended, which lets the analysis
     * deliver the next one; after stop, frames are closed unread.
     */
    @OptIn(markerClass = ExperimentalGetImage.class)
    public final void processImageProxy(final ImageProxy imageProxy, final GraphicOverlay graphicOverlay) {
        final Image mediaImage = imageProxy.getImage();
        if (stopped || mediaImage == null) {
            imageProxy.close();
            return;
        }
        final int rotation = imageProxy.getImageInfo().getRotationDegrees();
        // The boxes are in the upright frame, whose sides swap for a quarter turn.
        final boolean sideways = rotation == 90 || rotation == 270;
        final int width = sideways ? imageProxy.getHeight() : imageProxy.getWidth();
        final int height = sideways ? imageProxy.getWidth() : imageProxy.getHeight();

        scanner.process(InputImage.fromMediaImage(mediaImage, rotation))
                .addOnSuccessListener(barcodes -> {
                    // A result that arrives after stop belongs to a camera bind that has ended.
                    if (stopped) {
                        return;
                    }
                    List<Rect> boxes = new ArrayList<>();
                    for (Barcode barcode : barcodes) {
                        if (barcode.getBoundingBox() != null) {
                            boxes.add(barcode.getBoundingBox());
                        }
                    }
                    graphicOverlay.show(boxes, width, height);
                    if (!barcodes.isEmpty() && barcodeListener != null && !activity.isFinishing()) {
                        stop();
                        barcodeListener.onSuccess(barcodes);
                    }
                })
                .addOnFailureListener(e -> DebugLog.log("e", "barcode scan failed: " + e.getMessage()))
                .addOnCompleteListener(task -> imageProxy.close());
    }

    /**
     * Ends the scanning: later frames and results are dropped and the scanner is closed.
     */
    public final void stop() {
        stopped = true;
        scanner.close();
    }
}
