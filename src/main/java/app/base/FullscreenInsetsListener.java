/*
 * Calls the layout's scheduleHide whenever insets are dispatched on API 30 or later while the
 * status bar or the navigation bar is visible; on earlier versions it does nothing.
 */
package app.base;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.welsaro.screenlock.widget.AutoFullscreenRelativeLayout;

public final class FullscreenInsetsListener implements View.OnApplyWindowInsetsListener {
    public final AutoFullscreenRelativeLayout layout;

    public FullscreenInsetsListener(AutoFullscreenRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        AutoFullscreenRelativeLayout layout = this.layout;

        if(Build.VERSION.SDK_INT >= 30){
            boolean isVisible  = insets.isVisible(WindowInsets.Type.statusBars());
            boolean isVisible2 = insets.isVisible(WindowInsets.Type.navigationBars());
            if (isVisible || isVisible2) {
                layout.scheduleHide();
            }
        }
        // The insets are returned unconsumed; because this listener replaces the view's own
        // handling, it only observes them.
        return insets;
    }
}
