/*
 * Shifts the floating icon's horizontal padding on each animator frame, keeping left plus right
 * padding equal to twice `totalPadding`.
 */
package app.ui;

import android.animation.ValueAnimator;

import com.welsaro.screenlock.FloatingShortcutService;

/**
 * Pads the floating shortcut icon while it snaps to the side.
 */
public final class ShortcutPaddingAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final FloatingShortcutService service;
    public final int totalPadding;

    public ShortcutPaddingAnimatorListener(FloatingShortcutService service, int totalPadding) {
        this.service = service;
        this.totalPadding = totalPadding;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int defaultArg = FloatingShortcutService.defaultArg;
        FloatingShortcutService s = this.service;
        s.getClass();
        if (animation != null) {
            Integer animatedValue = (Integer) animation.getAnimatedValue();
            // For example, `totalPadding` 10 with animated value 4 gives left 4 and right 16,
            // while value 10 gives 10 and 10. Top and bottom padding stay unchanged.
            s.iconView.setPadding(animatedValue, s.iconView.getPaddingTop(),
                    this.totalPadding * 2 - animatedValue, s.iconView.getPaddingBottom());
        }
    }
}
