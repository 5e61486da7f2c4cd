/*
 * Animation listener that hides a view once its animation ends. It first passes each start, repeat
 * and end event on to wrappedListener whenever that is non-null.
 */
package app.util;

import android.view.View;
import android.view.animation.Animation;

public final class HideOnAnimationEnd implements Animation.AnimationListener {
    public final Animation.AnimationListener wrappedListener = null;
    public final View view;

    public HideOnAnimationEnd(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        Animation.AnimationListener animationListener = this.wrappedListener;
        if (animationListener != null) {
            animationListener.onAnimationEnd(animation);
        }
        // Visibility 8 is View.GONE, so the view also stops taking layout space. This runs after
        // the end event has been passed on.
        this.view.setVisibility(8);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        Animation.AnimationListener animationListener = this.wrappedListener;
        if (animationListener != null) {
            animationListener.onAnimationRepeat(animation);
        }
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        Animation.AnimationListener animationListener = this.wrappedListener;
        if (animationListener != null) {
            animationListener.onAnimationStart(animation);
        }
    }
}
