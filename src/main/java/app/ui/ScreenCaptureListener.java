/*
 * On a new image, schedules message 0 on the capture service's handler once: after 1000 ms when
 * `longDelay` is set, otherwise after 500 ms.
 */
package app.ui;

import android.media.ImageReader;

import com.welsaro.screenlock.ScreenCaptureService;

/**
 * ImageReader listener that schedules the capture once the first image is available.
 */
public final class ScreenCaptureListener implements ImageReader.OnImageAvailableListener {
    public final ScreenCaptureService service;
    public final boolean longDelay;

    public ScreenCaptureListener(ScreenCaptureService service, boolean longDelay) {
        this.service = service;
        this.longDelay = longDelay;
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        boolean z = ScreenCaptureService.isCapturing;
        ScreenCaptureService s = this.service;
        s.getClass();
        // The static `isCapturing` flag is set before scheduling, so later images are ignored
        // while it stays true. A null reader schedules nothing.
        if (!ScreenCaptureService.isCapturing && reader != null) {
            ScreenCaptureService.isCapturing = true;
            if (this.longDelay) {
                s.handler.sendEmptyMessageDelayed(0, 1000L);
            } else {
                s.handler.sendEmptyMessageDelayed(0, 500L);
            }
        }
    }
}
