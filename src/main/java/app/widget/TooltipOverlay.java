package app.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * A full-size overlay, added to a window's root, that plays a ripple from an anchor view: a
 * translucent circle grows from the anchor's centre over the overlay and fades out. The floating
 * button shows it when it locks the screen with the lock animation on, and the block screen when
 * it is unblocked.
 */
@SuppressLint("ViewConstructor")
public final class TooltipOverlay extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float centerX;
    public float centerY;
    public float radius;
    public ValueAnimator animator;

    public TooltipOverlay(Context context) {
        super(context);
        paint.setColor(0x80FFFFFF);
    }

    /**
     * Starts the ripple at the centre of anchor once this overlay has been laid out.
     */
    public final void show(final View anchor) {
        setVisibility(View.VISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                int[] anchorPos = new int[2];
                int[] ownPos = new int[2];
                anchor.getLocationInWindow(anchorPos);
                getLocationInWindow(ownPos);
                centerX = anchorPos[0] - ownPos[0] + anchor.getWidth() / 2f;
                centerY = anchorPos[1] - ownPos[1] + anchor.getHeight() / 2f;
                float maxRadius = (float) Math.hypot(Math.max(centerX, getWidth() - centerX),
                        Math.max(centerY, getHeight() - centerY));
                if (animator != null) {
                    animator.cancel();
                }
                animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(400L);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = (float) animation.getAnimatedValue();
                        radius = maxRadius * fraction;
                        paint.setAlpha((int) (0x80 * (1f - fraction)));
                        invalidate();
                    }
                });
                animator.start();
            }
        });
    }

    /**
     * Stops the ripple and removes the overlay from its parent.
     */
    public final void dismiss() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius > 0f) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
