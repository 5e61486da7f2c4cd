package app.ui.input;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listener of the clear-text icon's show animation: the icon is made visible when it starts.
 */
public final class ShowAnimatorListener extends AnimatorListenerAdapter {
    public final ClearTextEndIconDelegate delegate;

    public ShowAnimatorListener(ClearTextEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        delegate.inputLayout.setEndIconVisible(true);
    }
}
