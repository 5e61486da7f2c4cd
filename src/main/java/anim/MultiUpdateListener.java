package anim;

import android.animation.ValueAnimator;

import app.ui.input.ClearTextEndIconDelegate;

/**
 * Animator update listener; {@code kind} selects what the animated value drives on
 * {@code target}. Kind 1: the scale of the clear-text end icon.
 */
public final class MultiUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public MultiUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            case 1: {
                ClearTextEndIconDelegate delegate = (ClearTextEndIconDelegate) target;
                float scale = (float) animation.getAnimatedValue();
                delegate.endIconView.setScaleX(scale);
                delegate.endIconView.setScaleY(scale);
                break;
            }
            default:
                break;
        }
    }
}
