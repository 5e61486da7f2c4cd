package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.welsaro.screenlock.FloatingShortcutService;

/** On each global layout, reads the hider view's screen location and updates
 * the auto-hide state. */
public final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FloatingShortcutService service;

    public LayoutChangeListener(FloatingShortcutService service) {
        this.service = service;
    }

    @Override
    public final void onGlobalLayout() {
        // Runs on every global layout pass, so updateAutoHide runs repeatedly. It runs even when
        // the hider view is null.
        FloatingShortcutService s = service;
        View view = s.fullscreenHider;
        if (view != null) {
            view.getLocationOnScreen(new int[2]);
        }
        s.updateAutoHide();
    }
}
