/*
 * On each animator frame, copies the animated `Integer` into the floating icon's window x and
 * pushes the layout through the service.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welsaro.screenlock.FloatingShortcutService;

/**
 * Updates the floating shortcut's x position while the snap-to-side animator
 * runs.
 */
public final class ShortcutAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final FloatingShortcutService service;

    public ShortcutAnimatorListener(FloatingShortcutService service) {
        this.service = service;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int defaultArg = FloatingShortcutService.defaultArg;
        FloatingShortcutService service = this.service;
        if (animation != null) {
            WindowManager.LayoutParams iconParams = service.iconParams;
            // The animator must produce `Integer` values, or the cast throws. The x value is
            // written to the shared `iconParams` even when `floatingRoot` is null, but the window
            // is updated only while `floatingRoot` is non-null.
            iconParams.x = (Integer) animation.getAnimatedValue();
            ViewGroup viewGroup = service.floatingRoot;
            if (viewGroup != null) {
                service.updateLayout(viewGroup, iconParams);
            }
        } else {
            service.getClass();
        }
    }
}
