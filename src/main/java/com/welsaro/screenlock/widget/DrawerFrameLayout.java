/*
 * Draws fading white dots over the children at positions taken from a list of ClockHandStyle
 * entries. setPath installs the list and starts DecayHandler. Every frameDelay milliseconds the
 * handler multiplies each entry's scale by 0.8 and redraws, so the dots fade; the loop runs until
 * setPath(null). draw turns each entry's position, size and scale into a dot and its alpha. The
 * list is stored, not copied, so decay changes the caller's objects.
 */
package com.welsaro.screenlock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.base.ClockHandStyle;

import com.welsaro.floatingbutton.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DrawerFrameLayout extends FrameLayout {

    public Paint paint;
    /**
     * Added to every dot's x and y in draw.
     */
    public int offsetX;
    public int offsetY = 0;
    public final RectF rect = new RectF();
    public ArrayList<ClockHandStyle> ripples;
    /**
     * Milliseconds between decay steps: 40 on API 31 and later, 80 before.
     */
    public int frameDelay = 80;
    /**
     * The handler holds this layout only weakly, so queued messages do not keep it alive.
     */
    public DecayHandler handler = new DecayHandler(this);
    /**
     * Smallest dot size in pixels on the pre-API-31 path, read from a dimension resource.
     */
    public int minDiameter;

    public DrawerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        minDiameter = getResources().getDimensionPixelSize(R.dimen.min_diameter);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        // Clears the will-not-draw flag so the overlay in draw gets painted.
        setWillNotDraw(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            frameDelay = 40;
        } else {
            frameDelay = 80;
        }
    }

    /**
     * Draws an oval of width w and height h centred on (x, y), reusing the rect field instead of
     * allocating one per dot.
     */
    public final void drawOval(Canvas canvas, float x, float y, float h, float w, Paint paint) {
        canvas.save();
        rect.left = x - w / 2;
        rect.right = x + w / 2;

        rect.top = y - h / 2;
        rect.bottom = y + h / 2;

        canvas.drawOval(rect, paint);

        canvas.restore();
    }

    @Override
    public final void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        if (canvas == null) {
            return;
        }
        if (ripples != null) {
            for (ClockHandStyle ripple : ripples) {
                if (ripple == null) continue;
                // faceAlpha and tickCount serve as the dot's x and y before the offsets are added.
                final int draw_x = (int) (ripple.faceAlpha + offsetX);
                final int draw_y = (int) (ripple.tickCount + offsetY);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    float scale = 0.3f;
                    // A fixed 20-pixel dot. Alpha is 12750 times scale, capped at 255, so the dot
                    // stays opaque until scale drops below about 0.02; a scale of 0.01 gives 127.
                    int alpha = (int) (42500 * scale * ripple.scale);
                    paint.setAlpha(Math.min(alpha, 255));
                    drawOval(canvas, draw_x, draw_y, 20, 20, paint);
                } else {
                    float scale = 0.3f;
                    final float ripple_width = ripple.handWidth * scale;
                    final float ripple_height = ripple.pivotRadius * scale;
                    float strength = ripple.handLength * scale;
                    float w = ripple_width;
                    // Both sides come from handWidth, so the dot is a circle. If either scaled
                    // size is at most minDiameter, the dot is drawn at minDiameter.
                    float h = ripple_width;
                    if (ripple_width <= minDiameter || ripple_height <= minDiameter) {
                        w = h = minDiameter;
                    }
                    // Before the cap, alpha is 255 times handLength times scale. With handLength 1
                    // it is 255 at scale 1 and 130 after three decay steps (scale 0.512).
                    int alpha = (int) (850 * strength * ripple.scale);
                    paint.setAlpha(Math.min(alpha, 255));
                    drawOval(canvas, draw_x, draw_y, h, w, paint);

                }
            }

        }
    }

    /**
     * Replaces the list and starts the decay loop if no step is pending; passing null stops it.
     * The handler reads scale from every element without a null check.
     */
    public void setPath(ArrayList<ClockHandStyle> moorings) {
        ripples = moorings;
        if (handler != null) {
            if (moorings == null) {
                handler.removeMessages(0);
            } else if (!handler.hasMessages(0)) {
                handler.sendEmptyMessageDelayed(0, frameDelay);
            }
        }
        invalidate();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Handles message 0 as one decay step. After n steps scale is 0.8 to the power n, which first
     * falls to 0.001 or below at n = 31 and is then set to 0; at 80 ms per step that takes about
     * 2.5 seconds.
     */
    public static final class DecayHandler extends Handler {

        public final WeakReference<DrawerFrameLayout> layoutRef;

        public DecayHandler(DrawerFrameLayout layout) {
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public final void handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                DrawerFrameLayout layout = layoutRef.get();
                if (layout != null && layout.handler != null) {
                    if (layout.handler.hasMessages(0)) {
                        // Drops any duplicate pending step so that only one is queued after
                        // rescheduling below.
                        layout.handler.removeMessages(0);
                    }
                    if (layout.ripples != null) {
                        for (ClockHandStyle ripple : layout.ripples) {
                            ripple.scale *= 0.8f;
                            if (ripple.scale <= 0.001f) {
                                ripple.scale = 0f;
                            }
                        }
                        layout.invalidate();
                        // Reschedules itself while a list is present, even after every scale has
                        // reached 0.
                        layout.handler.sendEmptyMessageDelayed(0, layout.frameDelay);
                    }
                }

            }
        }
    }

}
