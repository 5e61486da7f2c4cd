/*
 * Records the window's focus state on the layout and debounces its follow-up work. A change of
 * focus resets the retry count, and any pending message 1000 is replaced by one sent 200 ms later,
 * so rapid changes produce a single message.
 */
package app.base;

import android.view.ViewTreeObserver;

import com.welsaro.screenlock.widget.AutoFullscreenRelativeLayout;

public final class FullscreenFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final AutoFullscreenRelativeLayout layout;

    public FullscreenFocusListener(AutoFullscreenRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        AutoFullscreenRelativeLayout layout = this.layout;

        if (layout.dialogCloseSuppressed != hasFocus)
            layout.closeRetryCount = 0;
        layout.dialogCloseSuppressed = hasFocus;

        layout.handler.removeMessages(1000);
        layout.handler.sendEmptyMessageDelayed(1000, 200L);
    }
}
