/*
 * Animator listener for the floating shortcut service that resets the drawer panel's path and
 * hides the service layout when an animation ends. The service's dragging flag is cleared only
 * when the animation was not cancelled; cancelled is reset at every start.
 */
package app.ui;

import android.animation.Animator;

import com.welsaro.screenlock.FloatingShortcutService;

public final class ShortcutAnimatorListener2 implements Animator.AnimatorListener {

    public final FloatingShortcutService service;
    public boolean cancelled;

    public ShortcutAnimatorListener2(final FloatingShortcutService service) {
        this.service = service;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        cancelled = false;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        final FloatingShortcutService service = this.service;
        service.drawerPanel.setPath(null);

        if (!cancelled) {
            service.dragging = false;
        }

        // Runs for cancelled animations as well, because an Animator calls onAnimationEnd after
        // onAnimationCancel.
        service.setLayoutVisible(false);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
