package app.ui.input;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listener of the clear-text icon's hide animation: the icon is made invisible when it ends.
 */
public final class HideAnimatorListener extends AnimatorListenerAdapter {
    public final ClearTextEndIconDelegate delegate;

    public HideAnimatorListener(ClearTextEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        delegate.inputLayout.setEndIconVisible(false);
    }
}
