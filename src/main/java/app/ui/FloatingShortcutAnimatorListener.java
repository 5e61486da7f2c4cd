/*
 * Finishes a floating-shortcut animation. When the animator ends, it clears the drawer panel's
 * path, ends dragging, hides the layout, saves the icon position, and copies the icon window's x
 * and y into the service's iconX and iconY fields. Cancel, repeat and start do nothing.
 */
package app.ui;

import android.animation.Animator;
import android.view.WindowManager;

import com.welsaro.screenlock.FloatingShortcutService;

public final class FloatingShortcutAnimatorListener implements Animator.AnimatorListener {
    public final FloatingShortcutService service;

    public FloatingShortcutAnimatorListener(final FloatingShortcutService service) {
        this.service = service;
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        service.drawerPanel.setPath(null);
        service.dragging = false;
        service.setLayoutVisible(false);
        service.saveIconPosition();
        WindowManager.LayoutParams params = service.iconParams;
        service.iconX = params.x;
        service.iconY = params.y;
    }

    @Override
    public final void onAnimationCancel(final Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(final Animator animator) {
    }

    @Override
    public final void onAnimationStart(final Animator animator) {
    }
}
