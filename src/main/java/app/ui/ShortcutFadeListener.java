package app.ui;

import android.animation.ValueAnimator;
import android.view.WindowManager;

import com.welsaro.screenlock.FloatingShortcutService;

/** Moves the floating view from its position toward half of
 * {@code iconWidth} horizontally and toward the top as the animation plays. */
public final class ShortcutFadeListener implements ValueAnimator.AnimatorUpdateListener {
    public final FloatingShortcutService service;

    public ShortcutFadeListener(FloatingShortcutService service) {
        this.service = service;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        FloatingShortcutService s = service;
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        // Works on a copy, so iconParams keeps the start position and each frame is computed from
        // it.
        param.copyFrom(s.iconParams);

        int value = (int) animation.getCurrentPlayTime();
        // Linear over the duration: x moves to iconWidth/2 and y to 0. For x 500, iconWidth 100,
        // at half time: 500 - 450/2 = 275.
        param.x = (int) (param.x - (param.x - s.iconWidth / 2) * value / animation.getDuration());
        int y = param.y;
        param.y = (int) (y - y * value / animation.getDuration());
        s.updateLayout(s.floatingRoot, param);
    }
}
