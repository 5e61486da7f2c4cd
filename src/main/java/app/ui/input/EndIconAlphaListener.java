/*
 * Sets the clear-text end icon's alpha to each animated value. ClearTextEndIconDelegate attaches
 * one instance to its 0-to-1 show fade and another to its 1-to-0 hide fade. The animator must
 * produce Float values, or the cast fails.
 */
package app.ui.input;

import android.animation.ValueAnimator;

public final class EndIconAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    public final ClearTextEndIconDelegate delegate;

    public EndIconAlphaListener(ClearTextEndIconDelegate clearTextEndIconDelegate) {
        this.delegate = clearTextEndIconDelegate;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        ClearTextEndIconDelegate clearTextEndIconDelegate = this.delegate;
        float animatedFraction = (Float) valueAnimator.getAnimatedValue();
        clearTextEndIconDelegate.endIconView.setAlpha(animatedFraction);
    }
}
