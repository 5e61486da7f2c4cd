/*
 * Draws an analog clock from up to five drawable resources: a face, a center cap, and hour, minute
 * and second hands. Once the view has a size, loadBitmaps decodes each bitmap a single time,
 * scales them down when the face is larger than the view, and stores each one's top-left offset
 * relative to the view center. onSizeChanged, onAttachedToWindow and a one-shot pre-draw listener
 * each try to trigger that load. draw then rotates the canvas about the center for each hand,
 * using the time fields that updateTime or the setters refresh.
 */
package com.welsaro.screenlock.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.activity.h_2;

import java.util.Calendar;
import java.util.TimerTask;

public class AnalogClockView extends View {
    public Paint paint;

    /**
     * True only when the face had to shrink to fit. Then every bitmap is pre-scaled by
     * scaleX/scaleY and drawn as is; otherwise draw scales the canvas by the same factors instead.
     */
    public boolean scaledDown;
    /**
     * Ratio of the padded content size to the face bitmap's size, set when the face loads; stays 1
     * when there is no face.
     */
    public float scaleX = 1.0f, scaleY = 1.0f;

    public Bitmap faceBitmap;
    public Bitmap centerBitmap;
    public Bitmap hourHandBitmap;
    public Bitmap minuteHandBitmap;
    public Bitmap secondHandBitmap;

    /**
     * -1 means no resource, so the matching bitmap is skipped in loadBitmaps and draw.
     */
    public int secondHandResId = -1;
    public int minuteHandResId = -1;
    public int hourHandResId = -1;
    public int centerResId = -1;
    public int faceResId = -1;

    public float hour, minute, second;

    /**
     * Pivot as a fraction of the hand bitmap's width or height; -1 selects the default placement
     * in loadBitmaps.
     */
    public float hourHandPivotX = -1;
    public float hourHandPivotY = -1;
    public float minuteHandPivotX = -1;
    public float minuteHandPivotY = -1;
    public final float secondHandPivotX = -1;
    public final float secondHandPivotY = -1;

    public Resources resources;
    public TimerTask timerTask;

    /**
     * Also the default horizontal offset of every hand, so a hand's left edge lines up with the
     * cap's left edge; 0 when no cap is loaded.
     */
    public float centerHalfWidth;
    public float minuteHandLeft = -1;
    public float minuteHandTop = -1;
    public float hourHandLeft = -1;
    public float hourHandTop = -1;
    public float secondHandLeft = -1;
    public float secondHandTop = -1;
    public float faceLeft = -1;
    public float faceTop = -1;
    public float centerLeft = -1;
    public float centerTop = -1;

    public float centerX = -1;
    public float centerY = -1;

    /**
     * Set on the first loadBitmaps call and never cleared, so resource ids set afterwards are
     * never decoded.
     */
    public boolean initialized;


    public AnalogClockView(Context context) {
        super(context);
        init(context);
    }

    public AnalogClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Needs centerX/centerY first, since every offset is measured from them. The face goes first
     * because it sets scaledDown and the scales the others reuse, and the cap goes before the
     * hands because their default offset uses centerHalfWidth.
     */
    public final void loadBitmaps() {
        if (initialized) {
            return;
        }
        this.initialized = true;

        if (faceResId != -1 && faceBitmap == null) {
            Bitmap orig = BitmapFactory.decodeResource(resources, faceResId);
            float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
            float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
            // Example: a 400x400 content area with an 800x800 face gives 0.5, so the face becomes
            // 400x400 and later bitmaps are halved. A 200x200 face gives 2, and draw enlarges it
            // instead.
            scaleX = viewW / orig.getWidth();
            scaleY = viewH / orig.getHeight();
            if (scaleX < 1.0f || scaleY < 1.0f) {
                scaledDown = true;
                faceBitmap = Bitmap.createScaledBitmap(orig, (int) viewW, (int) viewH, true);
                // The scaled copy replaces the original, so the original's pixel memory is
                // released at once.
                orig.recycle();
            } else {
                faceBitmap = orig;
            }
            // Centers the face. In the unscaled case these are screen coordinates, which draw
            // divides by the scale.
            faceLeft = centerX - viewW / 2.0f;
            faceTop = centerY - viewH / 2.0f;
        }

        if (centerResId != -1 && centerBitmap == null) {
            Bitmap orig = BitmapFactory.decodeResource(resources, centerResId);
            if (scaledDown) {
                int width = (int) (orig.getWidth() * scaleX);
                // createScaledBitmap rejects a zero size, which truncation can produce; e.g. 1px
                // times 0.5 gives 0, clamped to 1.
                width = width > 0 ? width : 1;
                int height = (int) (orig.getHeight() * scaleY);
                height = height > 0 ? height : 1;
                centerBitmap = Bitmap.createScaledBitmap(orig, width, height, true);
                orig.recycle();
            } else {
                centerBitmap = orig;
            }

            centerHalfWidth = centerBitmap.getWidth() / 2.0f;
            float centerHalfHeight = centerBitmap.getHeight() / 2.0f;
            centerLeft = centerX - centerHalfWidth;
            centerTop = centerY - centerHalfHeight;
        }

        if (secondHandResId != -1 && secondHandBitmap == null) {
            Bitmap orig = BitmapFactory.decodeResource(resources, secondHandResId);
            if (scaledDown) {
                int width = (int) (orig.getWidth() * scaleX);
                width = width > 0 ? width : 1;
                int height = (int) (orig.getHeight() * scaleY);
                height = height > 0 ? height : 1;
                secondHandBitmap = Bitmap.createScaledBitmap(orig, width, height, true);
                orig.recycle();
            } else {
                secondHandBitmap = orig;
            }

            // By default the bitmap extends right from the cap's left edge and is vertically
            // centered, so draw's -90 degree base turns it to point at 12.
            float secondHandHalfHeight = secondHandBitmap.getHeight() / 2.0f;
            if (secondHandPivotX == -1) {
                secondHandLeft = centerX - centerHalfWidth;
            } else {
                // With a pivot fraction, that point of the bitmap is placed on the center, so the
                // rotation in draw turns about it.
                secondHandLeft = centerX - secondHandPivotX * secondHandBitmap.getWidth();
            }
            if (secondHandPivotY == -1) {
                secondHandTop = centerY - secondHandHalfHeight;
            } else {
                secondHandTop = centerY - secondHandPivotY * secondHandBitmap.getHeight();
            }
        }

        if (minuteHandResId != -1 && minuteHandBitmap == null) {
            Bitmap orig = BitmapFactory.decodeResource(resources, minuteHandResId);
            if (scaledDown) {
                int width = (int) (orig.getWidth() * scaleX);
                width = width > 0 ? width : 1;
                int height = (int) (orig.getHeight() * scaleY);
                height = height > 0 ? height : 1;
                minuteHandBitmap = Bitmap.createScaledBitmap(orig, width, height, true);
                orig.recycle();
            } else {
                minuteHandBitmap = orig;
            }

            float minuteHandHalfHeight = minuteHandBitmap.getHeight() / 2.0f;
            if (minuteHandPivotX == -1) {
                minuteHandLeft = centerX - centerHalfWidth;
            } else {
                minuteHandLeft = centerX - minuteHandPivotX * minuteHandBitmap.getWidth();
            }
            if (minuteHandPivotY == -1) {
                minuteHandTop = centerY - minuteHandHalfHeight;
            } else {
                minuteHandTop = centerY - minuteHandPivotY * minuteHandBitmap.getHeight();
            }
        }

        if (hourHandResId != -1 && hourHandBitmap == null) {
            Bitmap orig = BitmapFactory.decodeResource(resources, hourHandResId);
            if (scaledDown) {
                int width = (int) (orig.getWidth() * scaleX);
                width = width > 0 ? width : 1;
                int height = (int) (orig.getHeight() * scaleY);
                height = height > 0 ? height : 1;
                hourHandBitmap = Bitmap.createScaledBitmap(orig, width, height, true);
                orig.recycle();
            } else {
                hourHandBitmap = orig;
            }

            float hourHandHalfHeight = hourHandBitmap.getHeight() / 2.0f;
            if (hourHandPivotX == -1) {
                hourHandLeft = centerX - centerHalfWidth;
            } else {
                hourHandLeft = centerX - hourHandPivotX * hourHandBitmap.getWidth();
            }
            if (hourHandPivotY == -1) {
                hourHandTop = centerY - hourHandHalfHeight;
            } else {
                hourHandTop = centerY - hourHandPivotY * hourHandBitmap.getHeight();
            }
        }
    }

    public final void init(Context context) {
        resources = context.getResources();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        Calendar calendar = Calendar.getInstance();
        // Seeds the fields with the current local time so the first frame shows it.
        setHour(calendar.get(Calendar.HOUR_OF_DAY));
        setMinute(calendar.get(Calendar.MINUTE));
        setSecond(calendar.get(Calendar.SECOND));

        try {
            // A failure to register is ignored, which leaves loading to the size and attach
            // callbacks.
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        } catch (Exception ignore) {
        }
    }

    /**
     * HOUR_OF_DAY runs from 0 to 23; hour 15 and hour 3 draw alike because their angles differ by
     * 360 degrees.
     */
    public final void updateTime() {
        Calendar calendar = Calendar.getInstance();
        setHour(calendar.get(Calendar.HOUR_OF_DAY));
        setMinute(calendar.get(Calendar.MINUTE));
        setSecond(calendar.get(Calendar.SECOND));
    }

    /**
     * Layers go face, second, minute, hour, then cap, each inside save/restore so that one layer's
     * scale and rotation do not leak into the next.
     */
    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        try {
            if (faceBitmap != null) {
                canvas.save();
                if (!scaledDown) {
                    // Scales about the origin, so the position is divided by the scale to land at
                    // faceLeft, faceTop on screen.
                    canvas.scale(scaleX, scaleY);
                }
                canvas.drawBitmap(faceBitmap, scaledDown ? faceLeft : faceLeft / scaleX,
                        scaledDown ? faceTop : faceTop / scaleY, paint);
                canvas.restore();
            }

            if (secondHandBitmap != null) {
                canvas.save();
                if (!scaledDown) {
                    // Hands scale about the center, so their center-relative offsets, which are in
                    // unscaled bitmap pixels, grow outward from it.
                    canvas.scale(scaleX, scaleY, centerX, centerY);
                }
                // 6 degrees per second; second 15 gives 0 degrees, pointing at 3.
                canvas.rotate(-90.0f + second * 6.0f, centerX, centerY);
                canvas.drawBitmap(secondHandBitmap, secondHandLeft, secondHandTop, paint);
                canvas.restore();
            }

            if (minuteHandBitmap != null) {
                canvas.save();
                if (!scaledDown) {
                    canvas.scale(scaleX, scaleY, centerX, centerY);
                }
                // Seconds add a fraction so the hand moves between marks; 30 min 30 s gives -90 +
                // 180 + 3 = 93 degrees.
                canvas.rotate(-90.0f + minute * 6.0f + second / 60.0f * 6.0f, centerX, centerY);
                canvas.drawBitmap(minuteHandBitmap, minuteHandLeft, minuteHandTop, paint);
                canvas.restore();
            }

            if (hourHandBitmap != null) {
                canvas.save();
                if (!scaledDown) {
                    canvas.scale(scaleX, scaleY, centerX, centerY);
                }
                // 30 degrees per hour plus half a degree per minute; 3:30 gives -90 + 90 + 15 = 15
                // degrees.
                canvas.rotate(-90.0f + hour * 30.0f + minute / 60.0f * 30.0f, centerX, centerY);
                canvas.drawBitmap(hourHandBitmap, hourHandLeft, hourHandTop, paint);
                canvas.restore();
            }

            // draw the center point on top of the hands
            if (centerBitmap != null) {
                canvas.save();
                if (!scaledDown) {
                    canvas.scale(scaleX, scaleY, centerX, centerY);
                }
                canvas.drawBitmap(centerBitmap, centerLeft, centerTop, paint);
                canvas.restore();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Cancels the previously returned task so only the newest one stays live; the caller schedules
     * it on a Timer.
     */
    public TimerTask getTimerTask() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // run executes on the Timer's thread, so the work is posted to the view's UI
                // thread.
                Runnable runnable = new h_2(13, AnalogClockView.this);
                post(runnable);
            }
        };
        return timerTask;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.centerX != -1 && getWidth() > 0) {
            loadBitmaps();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops further posts to the detached view; nulling lets the next getTimerTask start
        // fresh.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A 400x300 view gives a center of 200, 150. Because loadBitmaps runs only once, later
        // size changes do not move the stored offsets.
        this.centerX = w / 2.0f;
        this.centerY = h / 2.0f;

        if (this.centerX != -1 && getWidth() > 0) {
            loadBitmaps();
        }
    }

    /**
     * Like the other resource setters, it takes effect only if called before the bitmaps load.
     */
    public void setBackgroundFace(int faceId) {
        this.faceResId = faceId;
        postInvalidate();
    }

    public void setCenterPoint(int centerId) {
        this.centerResId = centerId;
        postInvalidate();
    }

    /**
     * postInvalidate lets these setters run from any thread, including a timer thread.
     */
    public void setHour(int hour) {
        this.hour = hour;
        postInvalidate();
    }

    public void setHourHand(int handId) {
        this.hourHandResId = handId;
        postInvalidate();
    }

    public void setMinute(int minute) {
        this.minute = minute;
        postInvalidate();
    }

    public void setMinuteHand(int handId) {
        this.minuteHandResId = handId;
        postInvalidate();
    }

    public void setSecond(int second) {
        this.second = second;
        postInvalidate();
    }

    public void setSecondHand(int handId) {
        this.secondHandResId = handId;
        postInvalidate();
    }

    /**
     * Runs once: it loads the bitmaps if the size is known, then removes itself. Returning true
     * lets the pending draw continue.
     */
    public final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (centerX != -1 && getWidth() > 0) {
                loadBitmaps();
            }
            try {
                getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            } catch (Exception ignore) {
            }
            return true;
        }
    };
}
