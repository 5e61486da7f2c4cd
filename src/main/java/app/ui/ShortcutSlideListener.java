/*
 * Replays recorded touch positions on the floating view. The animated integer picks an entry in
 * the service's touchPoints, whose fields set the window position and the icon padding. The shared
 * pathPoints list is rebuilt from the earlier entries, and the drawer path is only updated when
 * updatePath is set.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.WindowManager;

import app.base.ClockHandStyle;

import com.welsaro.screenlock.FloatingShortcutService;

import java.util.ArrayList;

/** Moves the floating view to the recorded point at the animated index and,
 * if requested, redraws the path through the points before it. */
public final class ShortcutSlideListener implements ValueAnimator.AnimatorUpdateListener {
    public final FloatingShortcutService service;
    public final boolean updatePath;

    public ShortcutSlideListener(FloatingShortcutService service, boolean updatePath) {
        this.service = service;
        this.updatePath = updatePath;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        FloatingShortcutService s = service;
        if (animation != null) {
            Integer value = (Integer) animation.getAnimatedValue();
            // Indices outside touchPoints are skipped, so an animation range longer than the list
            // does nothing past its end.
            if (value >= 0 && value < s.touchPoints.size()) {
                ClockHandStyle visual = s.touchPoints.get(value);
                if (visual != null) {
                    WindowManager.LayoutParams params = s.iconParams;
                    // faceAlpha and tickCount give the window x and y; the four colour fields give
                    // the icon padding.
                    params.x = visual.faceAlpha;
                    params.y = visual.tickCount;
                    s.iconView.setPadding(visual.hourHandColor, visual.secondHandColor, visual.minuteHandColor, visual.ticksColor);
                    // iconParams is changed even when there is no root to update, so the stored
                    // position still follows the animation.
                    if (s.floatingRoot != null) {
                        s.updateLayout(s.floatingRoot, params);
                    }

                    // The shared list is cleared and refilled each frame with the entries before
                    // index value, skipping nulls; value 3 yields entries 0, 1 and 2, never the
                    // current one.
                    ArrayList<ClockHandStyle> path = s.pathPoints;
                    path.clear();
                    for (int i = 0; i < value; i++) {
                        ClockHandStyle point = s.touchPoints.get(i);
                        if (point != null) {
                            path.add(point);
                        }
                    }
                    // Without updatePath the list is still rebuilt, but the drawer panel keeps its
                    // old path.
                    if (updatePath) {
                        s.drawerPanel.setPath(path);
                    }
                }
            }
        }
    }
}
