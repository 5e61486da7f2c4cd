package com.welsaro.screenlock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that recovers from an IllegalArgumentException thrown while
 * resizing when the previously focused view is no longer its direct child.
 */
public class DebugScrollView extends ScrollView {
    public DebugScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Focus is read before super, which is the call that may throw.
        View focused = findFocus();
        try {
            super.onSizeChanged(w, h, oldw, oldh);
        } catch (IllegalArgumentException ex) {
            // With no focused view, or one that is a direct child, the exception is swallowed and
            // there is no retry. An exception from the retry is not caught.
            if (focused != null) {
                if (focused.getParent() != this) {
                    // Focused view is not a direct child, clear focus and retry
                    clearFocus();
                    super.onSizeChanged(w, h, oldw, oldh);
                }
            }
        }
    }
}
