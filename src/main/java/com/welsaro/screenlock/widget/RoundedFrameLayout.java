/*
 * Clips the whole layout, background and children included, to a rounded rectangle the size of the
 * view, using a radius from a dimension resource. The path is rebuilt lazily on the first draw
 * after each layout pass.
 */
package com.welsaro.screenlock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.welsaro.floatingbutton.R;

public class RoundedFrameLayout extends FrameLayout {

    public float cornerRadius = 0;
    public Path clipPath;
    public final RectF bounds = new RectF();
    /**
     * Set by onLayout; draw rebuilds clipPath from the current size only when this is true.
     */
    public boolean pathDirty = true;

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.card_round_background_corner_radius);
    }

    @Override
    public final void draw(@NonNull Canvas canvas) {
        int saveCount = canvas.save();
        if (pathDirty) {
            pathDirty = false;
            clipPath = new Path();
            RectF rectF = bounds;
            rectF.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // Clipping before super.draw rounds the background as well as the children.
        canvas.clipPath(clipPath);

        super.draw(canvas);
        // remember to restore canvas state after drawing
        canvas.restoreToCount(saveCount);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        pathDirty = true;
    }
}
