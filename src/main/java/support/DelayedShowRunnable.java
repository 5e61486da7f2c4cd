package support;

import app.ui.MediaBrowserResultActivity;
import app.ui.ProximitySettingDialogFragment;

import com.welsaro.screenlock.MediaBrowserVariantActivity;

import com.welsaro.screenlock.PreviewAnimationActivity;

/**
 * Delayed steps that screens post on a Handler; kind picks the step and target is the screen it
 * acts on.
 */
public final class DelayedShowRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedShowRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 10:
                // The capture browser's placeholder is laid out and its wait is over: the entry
                // animation runs.
                ((MediaBrowserResultActivity) target).playEntryAnimation();
                return;
            case 11: {
                // The ad wait of the capture result screen ran out: the media is shown without
                // the ad, unless the ad settled in the meantime.
                MediaBrowserVariantActivity activity = (MediaBrowserVariantActivity) target;
                if (activity.adLoading) {
                    activity.adLoading = false;
                    activity.showMediaContent();
                }
                return;
            }
            case 12:
                // The exit animation has been previewed: the preview screen closes.
                ((PreviewAnimationActivity) target).finish();
                return;
            case 13:
                // The proximity dialog's gesture picture moves on to its next frame.
                ((ProximitySettingDialogFragment) target).showNextGestureFrame();
                return;
            default:
        }
    }
}
