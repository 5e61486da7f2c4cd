/*
 * Rounds the corners of an image view by clipping its content drawing to a rounded rectangle of
 * the view's size. The path is rebuilt on the first draw after each layout pass.
 */
package com.welsaro.screenlock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.welsaro.floatingbutton.R;

public class RoundedImageView extends androidx.appcompat.widget.AppCompatImageView {

    public float cornerRadius = 0;
    public Path clipPath;
    public final RectF bounds = new RectF();
    public boolean pathDirty = true;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.card_round_background_corner_radius);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // bounds is refreshed on every draw, but the path only takes it up when pathDirty is set.
        bounds.set(0, 0, getWidth(), getHeight());
        if (pathDirty) {
            pathDirty = false;
            clipPath = new Path();
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // The clip is set in onDraw, which View.draw calls after painting the background, so the
        // background keeps square corners.
        canvas.clipPath(clipPath);

        super.onDraw(canvas);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        pathDirty = true;
    }
}
