/*
 * Ad callback bound to a barcode scan result screen: a failed load is logged, a loaded ad records
 * a metric from its first and third values, and an opened ad can mark the screen as clicked and
 * release its ad controller. The remaining events are ignored.
 */
package app.ui;

import ads.controller.AdController;
import metrics.AdMetrics;

import com.welsaro.screenlock.BarcodeScanResultVariantActivity;

public final class BarcodeAdListener implements AdController.AdControllerListener {
    public final BarcodeScanResultVariantActivity activity;

    public BarcodeAdListener(BarcodeScanResultVariantActivity barcodeScanResultVariantActivity) {
        this.activity = barcodeScanResultVariantActivity;
    }

    @Override
    public final void onAdClosed() {
    }

    @Override
    public final void onAdEvent(int i) {
    }

    @Override
    public final void onLoadFailed() {
        androidx.activity.DebugLog.log("BarcodeScanResultVariantActivity", "mAdControllerBannerListener onFail");
    }

    @Override
    public final void onHideAds() {
    }

    @Override
    public final void onAdLoaded(int i, int i2, int i3, long j) {
        AdMetrics.recordMetric(i, i3);
    }

    @Override
    public final void onAdOpened() {
        // Runs only when c_2.i() returns a positive value; the controller is released once and the
        // field is cleared, so later callbacks find null and skip the release.
        if (android.support.v4.media.c_2.i() > 0L) {
            this.activity.adClicked = true;

            final AdController ac = this.activity.adController;
            if (ac != null) {
                ac.release();
                this.activity.adController = null;
            }
        }
    }

    @Override
    public final void onAdRequested() {

    }
}
