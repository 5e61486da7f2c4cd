/*
 * Stand-in for the tour-guide overlay library the app calls under the renamed package "guide"
 * (an overlay that dims the screen, cuts a hole around a target view and shows a tool tip next to
 * it), which no served package has. Only the members the app calls.
 */
package guide;

import android.view.ViewTreeObserver;

/** Shows the overlay once its activity's layout has been laid out, then stops listening. */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final OverlayHolder overlay;

    public LayoutListener(OverlayHolder overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onGlobalLayout() {
        overlay.getRootLayout().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        overlay.show();
    }
}
