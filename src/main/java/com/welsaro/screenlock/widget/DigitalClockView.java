/*
 * Draws a digital clock as text laid over a background bitmap chosen by theme. Once the view has a
 * size, loadBackground decodes the bitmap for the current theme and works out how it maps onto the
 * padded content area. It then calls updateTime and buildLayouts, which format the current time
 * and lay it out in bitmap coordinates, and draw scales those coordinates onto the view. A
 * TimerTask from getTimerTask repeats the time refresh on the view's thread. setTheme is the only
 * call that lets the background load again.
 */
package com.welsaro.screenlock.widget;


import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import app.util.AppUtils;

import com.welsaro.floatingbutton.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;

import androidx.core.content.res.ResourcesCompat;

public class DigitalClockView extends View {
    public Bitmap background;
    /**
     * True when loadBackground shrank the background to the content size. draw then draws it
     * unscaled; otherwise draw scales the canvas instead.
     */
    public boolean scaledBackground;
    public Paint paint;
    /**
     * Set by the first onSizeChanged. Until then the pre-draw listener, onAttachedToWindow and
     * setTheme skip loading.
     */
    public boolean sizeKnown;
    /**
     * Selects the background, text colour and sizes. Only 0, 1 and 2 are handled, and the initial
     * -1 shows nothing.
     */
    public int theme;
    /**
     * Content size divided by bitmap size on each axis. It stays 0 until the first background
     * load, and buildLayouts checks for that before dividing padding by it.
     */
    public float scaleX;
    public float scaleY;
    public StaticLayout timeLayout;
    public StaticLayout amPmLayout;
    /**
     * Width of the unscaled background bitmap. It is used as the layout width for both text lines
     * and as the reference for vertical centring.
     */
    public int textWidth;
    /**
     * Text offset in bitmap coordinates, including padding divided by the scale; it is applied
     * after the canvas is scaled.
     */
    public float timeX;
    public float timeY;
    /**
     * Offset of the AM/PM line relative to the top of the time line; negative values place it
     * above.
     */
    public float amPmY;
    public String timeText;
    public String amPmText;
    public boolean is24Hour;
    /**
     * Set by updateTime and cleared once the layouts are rebuilt; buildLayouts does nothing while
     * it is false.
     */
    public boolean textDirty;
    public Resources resources;
    public boolean showAmPm;
    /**
     * Set by the first loadBackground and cleared only by setTheme, so the background is decoded
     * once per theme. Later size changes return early without reloading.
     */
    public boolean loading;
    /**
     * The task most recently handed out by getTimerTask; it is cancelled on detach.
     */
    public TimerTask tickTask;

    public DigitalClockView(Context context) {
        super(context);
        theme = -1;
        sizeKnown = false;
        timeX = 0F;
        timeY = 0F;
        amPmY = 0F;
        timeText = "00:00";
        amPmText = "";
        is24Hour = true;
        textDirty = true;
        showAmPm = false;
        init(context);
    }

    public DigitalClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        theme = -1;
        sizeKnown = false;
        timeX = 0F;
        timeY = 0F;
        amPmY = 0F;
        timeText = "00:00";
        amPmText = "";
        is24Hour = true;
        textDirty = true;
        showAmPm = false;
        init(context);
    }

    /**
     * Shared by both constructors after they set defaults. Bitmap filtering smooths the
     * background, which is drawn through a scaled canvas or as a resized copy.
     */
    public final void init(Context context) {
        resources = context.getResources();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Load the background before the first draw once the size is known.
        try {
            // Any exception here is swallowed, which leaves the first load to onSizeChanged or
            // onAttachedToWindow.
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        } catch (Exception exception) {

        }
    }

    /**
     * Reads the system 12/24-hour setting on each call, so a change takes effect on the next tick.
     * At 14:05 it yields "14:05" in 24-hour mode, or "02:05" plus the locale's afternoon marker in
     * 12-hour mode.
     */
    public final void updateTime() {
        is24Hour = android.text.format.DateFormat.is24HourFormat(AppUtils.appContext);
        Date currentTime = Calendar.getInstance().getTime();
        if (is24Hour) {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            timeText = format.format(currentTime);
        } else {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("hh:mm", Locale.getDefault());
            timeText = format.format(currentTime);
            // amPmText keeps its last value in 24-hour mode, and buildLayouts ignores it then.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat amPmFormat = new SimpleDateFormat("a", Locale.getDefault());
            amPmText = amPmFormat.format(currentTime);
        }
        // Only marks the text for the next buildLayouts; nothing is redrawn until that runs.
        textDirty = true;
    }

    /**
     * Rebuilds the time layout and the optional AM/PM StaticLayout for the current theme,
     * positions them, and requests a redraw. Sizes given in dp are in bitmap coordinates and get
     * multiplied by scaleX and scaleY when drawn. The three theme branches differ only in colour,
     * time size (26, 27.5 or 28 dp) and AM/PM offset.
     */
    public final void buildLayouts() {
        if (!textDirty) { // Skip invalidation if text didn't change
            return;
        }

        // Cleared first so that no AM/PM line remains whenever the branch below does not rebuild
        // it, as in 24-hour mode or with an unknown theme.
        amPmLayout = null;
        if (theme == 0) {
            TextPaint tPaint = new TextPaint();
            tPaint.setColor(0xff000000);
            tPaint.setAntiAlias(true);
            tPaint.setStyle(Paint.Style.FILL);
            tPaint.setTextSize(AppUtils.dpToPx(26));
            tPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.ubuntu_mono_bold));
            if (Build.VERSION.SDK_INT >= 23) {
                // The layout is as wide as the bitmap and centred, which is why timeX stays 0.
                StaticLayout.Builder builder = StaticLayout.Builder.obtain(timeText, 0, timeText.length(), tPaint, textWidth);
                builder.setAlignment(Layout.Alignment.ALIGN_CENTER);
                timeLayout = builder.setLineSpacing(0F, 1F).setIncludePad(false).build();
            } else {
                timeLayout = new StaticLayout(timeText, tPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            }
            timeX = 0;
            // Centres the line on half of textWidth. With a 200-pixel bitmap and a 40-pixel
            // layout, timeY = 100 - 20 = 80.
            timeY = (textWidth / 2F) - (timeLayout.getHeight() / 2F);
            // 加上字母 PM AM
            if (showAmPm && !is24Hour) {
                TextPaint aPaint = new TextPaint();
                aPaint.setColor(0xff000000);
                aPaint.setAntiAlias(true);
                aPaint.setFakeBoldText(true);
                aPaint.setStyle(Paint.Style.FILL);
                aPaint.setTextSize(AppUtils.dpToPx(10));
                aPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.ubuntu_mono_bold));
                if (Build.VERSION.SDK_INT >= 23) {
                    StaticLayout.Builder builder = StaticLayout.Builder.obtain(amPmText, 0, amPmText.length(), aPaint, textWidth);
                    builder.setAlignment(Layout.Alignment.ALIGN_CENTER);
                    amPmLayout = builder.setLineSpacing(0F, 1F).setIncludePad(false).build();
                } else {
                    amPmLayout = new StaticLayout(amPmText, aPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                }
                // draw translates by this after timeY, so the top of the AM/PM line sits 5 dp
                // above the top of the time line.
                amPmY = -AppUtils.dpToPx(5);
                timeX = 0;
                // Moves the time down 2 dp to make room for the marker above it.
                timeY += AppUtils.dpToPx(2);
            }
        } else if (theme == 1) {
            TextPaint tPaint = new TextPaint();
            tPaint.setColor(Color.parseColor("#e6ffff"));
            tPaint.setAntiAlias(true);
            tPaint.setStyle(Paint.Style.FILL);
            tPaint.setTextSize(AppUtils.dpToPx(27.5f));
            tPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.ubuntu_mono_bold));
            if (Build.VERSION.SDK_INT >= 23) {
                StaticLayout.Builder builder = StaticLayout.Builder.obtain(timeText, 0, timeText.length(), tPaint, textWidth);
                builder.setAlignment(Layout.Alignment.ALIGN_CENTER);
                timeLayout = builder.setLineSpacing(0F, 1F).setIncludePad(false).build();
            } else {
                timeLayout = new StaticLayout(timeText, tPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            }
            timeX = 0;
            timeY = (textWidth / 2F) - (timeLayout.getHeight() / 2F);
            // 加上字母 PM AM
            if (showAmPm && !is24Hour) {
                TextPaint aPaint = new TextPaint();
                aPaint.setColor(Color.parseColor("#e6ffff"));
                aPaint.setAntiAlias(true);
                aPaint.setFakeBoldText(true);
                aPaint.setStyle(Paint.Style.FILL);
                aPaint.setTextSize(AppUtils.dpToPx(10));
                aPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.ubuntu_mono_bold));
                if (Build.VERSION.SDK_INT >= 23) {
                    StaticLayout.Builder builder = StaticLayout.Builder.obtain(amPmText, 0, amPmText.length(), aPaint, textWidth);
                    builder.setAlignment(Layout.Alignment.ALIGN_CENTER);
                    amPmLayout = builder.setLineSpacing(0F, 1F).setIncludePad(false).build();
                } else {
                    amPmLayout = new StaticLayout(amPmText, aPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                }
                amPmY = -AppUtils.dpToPx(5);
                timeX = 0;
                timeY += AppUtils.dpToPx(2);
            }
        } else if (theme == 2) {
            TextPaint tPaint = new TextPaint();
            tPaint.setColor(0xff000000);
            tPaint.setAntiAlias(true);
            tPaint.setStyle(Paint.Style.FILL);
            tPaint.setTextSize(AppUtils.dpToPx(28));
            tPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.ubuntu_mono_bold));
            if (Build.VERSION.SDK_INT >= 23) {
                StaticLayout.Builder builder = StaticLayout.Builder.obtain(timeText, 0, timeText.length(), tPaint, textWidth);
                builder.setAlignment(Layout.Alignment.ALIGN_CENTER);
                timeLayout = builder.setLineSpacing(0F, 1F).setIncludePad(false).build();
            } else {
                timeLayout = new StaticLayout(timeText, tPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            }
            timeX = 0;
            timeY = (textWidth / 2F) - (timeLayout.getHeight() / 2F);
            // 加上字母 PM AM
            if (showAmPm && !is24Hour) {
                TextPaint amFont = new TextPaint();
                amFont.setColor(0xff000000);
                amFont.setAntiAlias(true);
                amFont.setFakeBoldText(true);
                amFont.setStyle(Paint.Style.FILL);
                amFont.setTextSize(AppUtils.dpToPx(10));
                amFont.setTypeface(ResourcesCompat.getFont(getContext(), R.font.ubuntu_mono_bold));
                if (Build.VERSION.SDK_INT >= 23) {
                    StaticLayout.Builder builder = StaticLayout.Builder.obtain(amPmText, 0, amPmText.length(), amFont, textWidth);
                    builder.setAlignment(Layout.Alignment.ALIGN_CENTER);
                    amPmLayout = builder.setLineSpacing(0F, 1F).setIncludePad(false).build();
                } else {
                    amPmLayout = new StaticLayout(amPmText, amFont, textWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                }
                amPmY = -AppUtils.dpToPx(4.5f);
                timeX = 0;
                timeY += AppUtils.dpToPx(2);
            }
        }
        // Padding is in view pixels, so dividing by the scale converts it to bitmap units. This is
        // skipped while the scale is still 0 before any background load.
        if (scaleX != 0F) {
            timeX += getPaddingLeft() / scaleX;
            timeY += getPaddingTop() / scaleY;
        }
        textDirty = false;

        invalidate();
    }

    /**
     * Decodes the background for the current theme, fits it to the padded content area, then
     * refreshes the text. It runs at most once until setTheme clears the loading flag.
     */
    public final void loadBackground() {
        if (loading) {
            return;
        }
        loading = true;
        // The old bitmap is recycled before the new one is decoded, so an unknown theme leaves no
        // background.
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
        Bitmap bitmap = null;
        if (background == null) {
            if (theme == 0) {
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.clock_7_background);
            } else if (theme == 1) {
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.clock_8_background);
            } else if (theme == 2) {
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.clock_9_background);
            } else {
                return;
            }
            // Text is laid out against the original width, before any shrinking below.
            textWidth = bitmap.getWidth();
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // Clamped to 1 so the scale is never zero or negative when padding fills the view.
            if (width <= 0) width = 1;
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            if (height <= 0) height = 1;
            scaleX = (float) width / bitmap.getWidth();
            scaleY = (float) height / bitmap.getHeight();
            // Only shrinks. With a 200x200 bitmap, a 100x100 area gives scale 0.5 and a 100x100
            // copy. A 300x300 area gives 1.5, keeps the original bitmap and lets draw scale the
            // canvas.
            if (scaleX < 1 || scaleY < 1) {
                scaledBackground = true;
                background = Bitmap.createScaledBitmap(bitmap, width, height, true);
                bitmap.recycle();
            } else {
                scaledBackground = false;
                background = bitmap;
            }
        }
        updateTime();
        buildLayouts();

    }

    public final ViewTreeObserver.OnPreDrawListener preDrawListener =
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Loads if the size was already known before this frame; the loading flag
                    // stops it from repeating a load onSizeChanged already did.
                    if (sizeKnown) {
                        if (getWidth() > 0) {
                            loadBackground();
                        }
                    }
                    try {
                        // Removed on its first call, so this listener runs at most once. Returning
                        // true lets the frame draw.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                    } catch (Exception e) {

                    }
                    return true;
                }
            };

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sizeKnown = true;
        if (getWidth() > 0) {
            loadBackground();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (sizeKnown) {
            if (getWidth() > 0) {
                loadBackground();
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling stops any further runs of this task on the Timer it was given to.
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
    }

    @Override
    public final void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        try {
            if (background != null) {
                canvas.save();
                // A shrunk bitmap already matches the content size and is drawn in view pixels. An
                // unshrunk one is drawn through the scaled canvas, so its padding offset is
                // divided by the scale.
                if (!scaledBackground) {
                    canvas.scale(scaleX, scaleY);
                }
                canvas.drawBitmap(background,
                        scaledBackground ? getPaddingLeft() : getPaddingLeft() / scaleX,
                        scaledBackground ? getPaddingTop() : getPaddingTop() / scaleY, paint);
                canvas.restore();
            }
            if (timeLayout != null) {
                canvas.save();
                // Text is always drawn in bitmap coordinates under the scale, whether or not the
                // background was shrunk.
                canvas.scale(scaleX, scaleY);
                canvas.translate(timeX, timeY);
                if (textDirty) {
                    textDirty = false;
                }
                timeLayout.draw(canvas);
                if (amPmLayout != null) {
                    // Translations add up, so the AM/PM line is placed at timeY plus amPmY.
                    canvas.translate(0, amPmY);
                    amPmLayout.draw(canvas);
                }
                canvas.restore();
            }
        } catch (Exception exception) {

        }

    }

    /**
     * Shows AM/PM indicator if set.
     *
     * @param enabled True to show AM/PM, false to hide it.
     */
    public void setAmPmVisibility(boolean enabled) {
        // Does not mark the text dirty, so the change shows only after the next updateTime and
        // buildLayouts.
        showAmPm = enabled;
    }

    /**
     * Sets the theme of which the background will show.
     *
     * @param theme The theme (0, 1, or 2) of background to show.
     */
    public void setTheme(int theme) {
        // Setting the same theme again is ignored. Clearing loading lets loadBackground run again;
        // if the size is not known yet, the load waits for onSizeChanged.
        if (this.theme != theme) {
            this.theme = theme;
            loading = false;
            if (sizeKnown) {
                if (getWidth() > 0) {
                    loadBackground();
                }
            }
            postInvalidate();
        }
    }

    /**
     * Cancels the previously handed-out task and returns a new one without scheduling it. Its run
     * is called on the timer's thread, so it posts updateTime and buildLayouts to the view's
     * thread.
     */
    public TimerTask getTimerTask() {
        if (tickTask != null) {
            tickTask.cancel();
        }
        tickTask = new TimerTask() {
            @Override
            public void run() {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        updateTime();
                        buildLayouts();
                    }
                };
                DigitalClockView.this.post(runnable);
            }
        };
        return tickTask;
    }
}
