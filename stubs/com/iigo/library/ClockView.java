package com.iigo.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welsaro.floatingbutton.R;

import java.util.Calendar;
import java.util.TimerTask;

/**
 * Stand-in for the third-party analog clock view com.iigo.library.ClockView, which no served
 * package has. Only the members the app calls: the color setters, the second-hand switch, the
 * per-second ticking (running / stop), setTime and a TimerTask that sets the current time; the
 * colors may also come from layout attributes (R.styleable.ClockView). It draws a round face with
 * an edge, twelve scale marks, three hands and a centre point.
 */
public class ClockView extends View {
    /** True while the view moves its hands every second by itself. */
    public boolean running;

    private int hourHandColor = Color.BLACK;
    private int minuteHandColor = Color.BLACK;
    private int secondHandColor = Color.RED;
    private int scaleColor = Color.BLACK;
    private int edgeColor = Color.BLACK;
    private int centerPointColor = Color.BLACK;
    private int centerPointBackgroundColor = Color.WHITE;
    private int faceColor = Color.WHITE;
    private boolean secondVisible = true;
    private int hour;
    private int minute;
    private int second;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TimerTask timerTask;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            setCurrentTime();
            if (running) {
                postDelayed(this, 1000L);
            }
        }
    };

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClockView);
        hourHandColor = a.getColor(R.styleable.ClockView_hourHandColor, hourHandColor);
        minuteHandColor = a.getColor(R.styleable.ClockView_minuteHandColor, minuteHandColor);
        secondHandColor = a.getColor(R.styleable.ClockView_secondHandColor, secondHandColor);
        scaleColor = a.getColor(R.styleable.ClockView_scaleColor, scaleColor);
        edgeColor = a.getColor(R.styleable.ClockView_edgeColor, edgeColor);
        centerPointColor = a.getColor(R.styleable.ClockView_centerPointColor, centerPointColor);
        centerPointBackgroundColor = a.getColor(R.styleable.ClockView_centerPointBackgroundColor, centerPointBackgroundColor);
        faceColor = a.getColor(R.styleable.ClockView_faceColor, faceColor);
        a.recycle();
        setCurrentTime();
        running = true;
        post(ticker);
    }

    public void setHourHandColor(int color) {
        hourHandColor = color;
        invalidate();
    }

    public void setMinuteHandColor(int color) {
        minuteHandColor = color;
        invalidate();
    }

    public void setSecondHandColor(int color) {
        secondHandColor = color;
        invalidate();
    }

    public void setScaleColor(int color) {
        scaleColor = color;
        invalidate();
    }

    public void setEdgeColor(int color) {
        edgeColor = color;
        invalidate();
    }

    public void setCenterPointColor(int color) {
        centerPointColor = color;
        invalidate();
    }

    public void setCenterPointBackgroundColor(int color) {
        centerPointBackgroundColor = color;
        invalidate();
    }

    /** The color of the round face; the corners outside it stay clear. */
    @Override
    public void setBackgroundColor(int color) {
        // Because super is never called, the background drawable that
        // android.view.View.setBackgroundColor would set is left unchanged, and the color reaches
        // only the drawn face.
        faceColor = color;
        invalidate();
    }

    public void setSecondVisibility(boolean visible) {
        secondVisible = visible;
        invalidate();
    }

    /** Stops the per-second ticking; the hands then move only through setTime. */
    public void stop() {
        running = false;
        removeCallbacks(ticker);
    }

    public void setTime(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        invalidate();
    }

    /**
     * A task for a Timer thread: each run sets the current time on the view's own thread. Cancels
     * the task given before, so that a caller's cancel through this getter stops the scheduled one.
     */
    public TimerTask getTimerTask() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        return timerTask = new TimerTask() {
            @Override
            public void run() {
                post(ClockView.this::setCurrentTime);
            }
        };
    }

    private void setCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(ticker);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2.0F;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2.0F;
        float cy = getPaddingTop() + height / 2.0F;
        float edgeWidth = radius * 0.08F;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(faceColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(edgeWidth);
        paint.setColor(edgeColor);
        canvas.drawCircle(cx, cy, radius - edgeWidth / 2.0F, paint);

        paint.setColor(scaleColor);
        paint.setStrokeWidth(radius * 0.04F);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (int i = 0; i < 12; i++) {
            double angle = Math.toRadians(i * 30);
            float outer = radius - edgeWidth * 1.8F;
            float inner = outer - radius * 0.1F;
            canvas.drawLine(cx + (float) (Math.sin(angle) * inner), cy - (float) (Math.cos(angle) * inner),
                    cx + (float) (Math.sin(angle) * outer), cy - (float) (Math.cos(angle) * outer), paint);
        }

        drawHand(canvas, cx, cy, ((hour % 12) + minute / 60.0F) * 30.0F, radius * 0.5F, radius * 0.07F, hourHandColor);
        drawHand(canvas, cx, cy, (minute + second / 60.0F) * 6.0F, radius * 0.7F, radius * 0.05F, minuteHandColor);
        if (secondVisible) {
            drawHand(canvas, cx, cy, second * 6.0F, radius * 0.78F, radius * 0.025F, secondHandColor);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(centerPointColor);
        canvas.drawCircle(cx, cy, radius * 0.07F, paint);
        paint.setColor(centerPointBackgroundColor);
        canvas.drawCircle(cx, cy, radius * 0.035F, paint);
    }

    private void drawHand(Canvas canvas, float cx, float cy, float degrees, float length, float strokeWidth, int color) {
        double angle = Math.toRadians(degrees);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        canvas.drawLine(cx, cy, cx + (float) (Math.sin(angle) * length), cy - (float) (Math.cos(angle) * length), paint);
    }
}
