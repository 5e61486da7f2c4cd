package app.ui.sheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.shape.MaterialShapeDrawable;

import java.lang.reflect.Field;

/**
 * Forwards each animated value to the behavior's background drawable (its private
 * materialShapeDrawable field) as its interpolation.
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
        MaterialShapeDrawable drawable;
        try {
            // The library keeps the behavior's background drawable in a private field.
            Field field = BottomSheetBehavior.class.getDeclaredField("materialShapeDrawable");
            field.setAccessible(true);
            drawable = (MaterialShapeDrawable) field.get(this.bottomSheetBehavior);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // When the behavior has no drawable, the frame is skipped.
        if (drawable != null) {
            drawable.setInterpolation(cornerSize);
        }

    }
}
