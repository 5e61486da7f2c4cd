/*
 * Receives the banner ad callbacks for the scanner activity. When an ad opens and the value
 * returned by `android.support.v4.media.c_2.i()` is positive, it sets the activity's
 * `pendingResume` flag and releases and drops its ad controller. A loaded ad records a metric from
 * its network and size, and a failed load writes a debug log line. The other callbacks do nothing.
 */
package app.ui;

import ads.controller.AdController;
import app.compat.AppUtils;
import com.welsaro.screenlock.BarcodeScannerVariantActivity;

/**
 * Banner ad callbacks for BarcodeScannerVariantActivity.
 */
public final class ActivityAdListener implements AdController.AdControllerListener {
    public final BarcodeScannerVariantActivity activity;

    public ActivityAdListener(BarcodeScannerVariantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdOpened() {
        long cc = android.support.v4.media.c_2.i();
        if (cc > 0) {
            this.activity.pendingResume = true;
            if (this.activity.adController != null) {
                // The field is nulled after release, so a later open finds null and skips a second
                // release.
                this.activity.adController.release();
                this.activity.adController = null;
            }
        }
    }

    @Override
    public void onAdLoaded(int adnetwork, int adformat, int adsize, long loadtime) {
        // Only the network and size are passed on; the format and load time are not used.
        AppUtils.recordMetric(adnetwork, adsize);
    }

    @Override
    public void onAdRequested() {
    }

    @Override
    public void onLoadFailed() {
        int defaultCode = BarcodeScannerVariantActivity.DEFAULT_CODE;
        androidx.activity.DebugLog.log("BarcodeScannerVariantActivity", "mAdControllerBannerListener onFail");
    }

    @Override
    public void onHideAds() {
    }

    @Override
    public void onAdEvent(int adnetwork) {
    }

    @Override
    public void onAdClosed() {

    }
}
