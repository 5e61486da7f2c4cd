package app.ui.sheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import shape.ShapeModelDrawable;

/**
 * Forwards each animated value to the drawable held in the behavior's i field as its
 * interpolation.
 */
public final class BottomSheetAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final BottomSheetBehavior bottomSheetBehavior;

    public BottomSheetAnimatorListener(BottomSheetBehavior bottomSheetBehavior) {
        this.bottomSheetBehavior = bottomSheetBehavior;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an animator built to produce Float values; any other type throws
        // ClassCastException.
        float cornerSize = (float) animation.getAnimatedValue();
        ShapeModelDrawable drawable = this.bottomSheetBehavior.i;
        // When i is null, the frame is skipped.
        if (drawable != null) {
            drawable.setInterpolation(cornerSize);
        }

    }
}
