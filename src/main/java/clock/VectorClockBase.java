package clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

/**
 * Analog clock view drawn from four images: a face and the hour, minute and second hands, each
 * drawn over the whole view and turned about its centre to the time of calendar. Subclasses set the
 * image resource ids and then call applyStyle.
 */
public class VectorClockBase extends View {
    public int faceResId;
    public int hourHandResId;
    public int minuteHandResId;
    public int secondHandResId;
    public int currentStyle = 0;
    public Calendar calendar = Calendar.getInstance();
    /** Size in dp the view measures itself at. */
    public float defaultDiameter = 270.0F;
    public float diameter = 270.0F;
    public float diameterScale = 1.0F;
    public float sizeScale = 1.0F;
    public float opacity = 1.0F;
    public boolean showSeconds = true;
    /** 0 leaves the hands in their own colors; any other color tints the hour and minute hands. */
    public int handColor = 0;

    private Drawable faceDrawable;
    private Drawable hourHandDrawable;
    private Drawable minuteHandDrawable;
    private Drawable secondHandDrawable;

    public VectorClockBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the images of the current resource ids and applies the hand color, opacity and second
     * hand setting to them.
     */
    public void applyStyle(int style) {
        currentStyle = style;
        faceDrawable = loadDrawable(faceResId);
        hourHandDrawable = loadDrawable(hourHandResId);
        minuteHandDrawable = loadDrawable(minuteHandResId);
        secondHandDrawable = showSeconds ? loadDrawable(secondHandResId) : null;
        if (handColor != 0) {
            if (hourHandDrawable != null) {
                hourHandDrawable.setColorFilter(handColor, PorterDuff.Mode.SRC_IN);
            }
            if (minuteHandDrawable != null) {
                minuteHandDrawable.setColorFilter(handColor, PorterDuff.Mode.SRC_IN);
            }
        }
        setAlpha(opacity);
        invalidate();
    }

    /**
     * Redraws the hands for the time held in calendar.
     */
    public void updateClock() {
        invalidate();
    }

    private Drawable loadDrawable(int resId) {
        if (resId == 0) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        return drawable == null ? null : drawable.mutate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (defaultDiameter * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        float centerX = getWidth() / 2.0F;
        float centerY = getHeight() / 2.0F;
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        drawRotated(canvas, faceDrawable, 0.0F, left, top, size, centerX, centerY);
        drawRotated(canvas, hourHandDrawable, (hour + minute / 60.0F) * 30.0F, left, top, size, centerX, centerY);
        drawRotated(canvas, minuteHandDrawable, (minute + second / 60.0F) * 6.0F, left, top, size, centerX, centerY);
        if (showSeconds) {
            drawRotated(canvas, secondHandDrawable, second * 6.0F, left, top, size, centerX, centerY);
        }
    }

    private static void drawRotated(Canvas canvas, Drawable drawable, float degrees, int left, int top,
                                    int size, float centerX, float centerY) {
        if (drawable == null) {
            return;
        }
        canvas.save();
        canvas.rotate(degrees, centerX, centerY);
        drawable.setBounds(left, top, left + size, top + size);
        drawable.draw(canvas);
        canvas.restore();
    }
}
