package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the WaveLoadingView widget of the me.itangqi.waveloadingview library, which no
 * served package has. It keeps the members CleanMasterActivity and MemoryBooster call (the shape
 * type and a 0..100 progress value) and draws the shape filled from the bottom up to the progress
 * level, without the wave animation.
 */
public class WaveLoadingView extends View {

    public enum ShapeType {
        TRIANGLE,
        CIRCLE,
        SQUARE,
        RECTANGLE
    }

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private ShapeType shapeType = ShapeType.CIRCLE;
    private int progress;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4.0F);
        borderPaint.setColor(Color.parseColor("#00bcd4"));
        fillPaint.setColor(Color.parseColor("#8000bcd4"));
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    /**
     * progress is a percentage; values outside 0..100 are clamped.
     */
    public void setProgressValue(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        clip.reset();
        if (shapeType == ShapeType.CIRCLE) {
            clip.addCircle(w / 2.0F, h / 2.0F, Math.min(w, h) / 2.0F, Path.Direction.CW);
        } else {
            clip.addRect(0.0F, 0.0F, w, h, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawRect(0.0F, h - h * progress / 100.0F, w, h, fillPaint);
        canvas.restore();
        canvas.drawPath(clip, borderPaint);
    }
}
