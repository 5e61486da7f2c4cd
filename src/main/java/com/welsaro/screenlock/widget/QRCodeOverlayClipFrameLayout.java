/*
 * Frames a square scan window centred in the layout. Children are drawn everywhere except inside a
 * rounded rectangle, and a nine-patch border bitmap is then drawn into that rectangle on top. The
 * window geometry, clip path and a repeating animator are rebuilt on the first draw after each
 * layout pass. The animator only invalidates, so the layout redraws every frame while it runs;
 * detaching cancels it.
 */
package com.welsaro.screenlock.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.welsaro.floatingbutton.R;

import androidx.core.content.ContextCompat;

public class QRCodeOverlayClipFrameLayout extends FrameLayout {
    public float cornerRadius = 0;
    public Path clipPath;
    public final RectF scanRect = new RectF();
    public Bitmap scanAreaBitmap;
    public ValueAnimator pulseAnimator;
    /**
     * Set by onLayout so the next draw recomputes the geometry from the new size.
     */
    public boolean needsLayout = true;
    public final Rect bitmapSrcRect = new Rect();
    public final Rect bitmapDstRect = new Rect();
    public Paint bitmapPaint;

    public QRCodeOverlayClipFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.barcode_scan_region_corner_radius);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
    }

    @Override
    public final void draw(@NonNull Canvas canvas) {
        int saveCount = canvas.save();
        if (needsLayout) {
            needsLayout = false;
            clipPath = new Path();
            RectF rectF = scanRect;
            int w = getWidth();
            int h = getHeight();
            RectF newRect = new RectF();
            // The margin is a seventh of the width on each side and the window is square. For
            // 700x1400 this gives margin 100, side 500, top 450 and bottom 950.
            int deltaX = (int) (w / 7.0F); //w/7  margin  (w-2*margin)/1 ratio
            int centerH = w - deltaX * 2;
            int deltaY = (h - centerH);
            int top = deltaY / 2;
            // Derived from h so that an odd leftover puts the extra pixel below the window,
            // keeping its height equal to centerH.
            int bottom = h - (deltaY - top);
            newRect.set(deltaX, top, w - deltaX, bottom);
            rectF.set(newRect);
            rectF.round(bitmapDstRect);
            clipPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
            // The border bitmap is rendered only once, at the first window size. Later sizes reuse
            // it, stretched by drawBitmap from bitmapSrcRect to bitmapDstRect.
            if (scanAreaBitmap == null) {
                Context context = getContext();
                int bitmapWidth = (int) rectF.width();
                int bitmapHeight = (int) rectF.height();
                NinePatchDrawable drawable = (NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.ic_bs_scan_area_48);
                Bitmap bitmap;
                if (drawable == null) {
                    bitmap = null;
                } else {
                    // The nine-patch is drawn at full window size so its stretchable regions fill
                    // it.
                    bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    Canvas bitmapCanvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight());
                    drawable.draw(bitmapCanvas);
                }
                scanAreaBitmap = bitmap;
                if (scanAreaBitmap != null) {
                    bitmapSrcRect.set(0, 0, scanAreaBitmap.getWidth(), scanAreaBitmap.getHeight());
                }
            }
            // Any previous animator is cancelled so repeated layout passes do not stack running
            // animators.
            if (pulseAnimator != null) {
                pulseAnimator.cancel();
            }
            pulseAnimator = ValueAnimator.ofFloat(1f, 0.1f);
            pulseAnimator.addUpdateListener(valueAnimator -> invalidate());
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
            pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            pulseAnimator.setDuration(1000);
            pulseAnimator.start();
        }
        // Both branches exclude the window from the clip; clipOutPath is the API 26 form of a
        // DIFFERENCE clip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipOutPath(clipPath);
        } else {
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        }
        super.draw(canvas);
        // Restoring removes the clip so the border can be drawn inside the window.
        canvas.restoreToCount(saveCount);
        if (scanAreaBitmap != null) {
            canvas.save();
            canvas.drawBitmap(scanAreaBitmap, bitmapSrcRect, bitmapDstRect, bitmapPaint);
            canvas.restore();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        needsLayout = true;
    }
}
