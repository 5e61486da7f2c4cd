/*
 * Runs when an animation ends: it refreshes the dropdown delegate's state and then starts that
 * delegate's drop animator, in that order.
 */
package app.ui.input;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final DropdownMenuEndIconDelegate dropdown;

    public AnimationEndListener(DropdownMenuEndIconDelegate dropdown) {
        this.dropdown = dropdown;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.dropdown.refreshState();
        this.dropdown.dropAnimator.start();
    }
}
