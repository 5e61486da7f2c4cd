/*
 * Draws a battery icon that follows the device's charge, with the percentage written over it in
 * outlined text. updateBattery is the one refresh path: it reads the latest battery broadcast,
 * maps level and charging state to one of six icon states, rebuilds the bitmap for the view's
 * content area, then calls layoutText to rebuild the two text layouts. The dirty flags let each
 * refresh redo only the parts whose inputs changed. Refreshes come from the first pre-draw,
 * attachment, size and theme changes, and a receiver registered for power and battery broadcasts
 * while the view is attached. Only theme 0 has an icon set and a text style.
 */
package app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.content.res.ResourcesCompat;

import com.welsaro.floatingbutton.R;

import app.util.AppUtils;
import db.BatteryStatus;

public final class BatteryView extends View {
    /**
     * Outline copy of the percentage text, drawn under fillLayout.
     */
    public StaticLayout strokeLayout;
    public StaticLayout fillLayout;
    /**
     * Text origin in bitmap coordinates, because draw applies scaleX and scaleY before translating
     * to it.
     */
    public float textX;
    public float textY;
    /**
     * Shift of the text in pixels: the layout width loses textOffsetX and textY gains textOffsetY.
     */
    public int textOffsetX;
    public int textOffsetY;
    public String text;
    /**
     * Last battery reading; null until one has been read, which also blocks text layout.
     */
    public BatteryStatus lastStatus;
    /**
     * Set when the level, size or theme changes; cleared by layoutText.
     */
    public boolean textDirty;
    /**
     * Set when the icon state, size or theme changes; cleared when updateBattery rebuilds the
     * bitmap.
     */
    public boolean iconDirty;
    public final BatteryReceiver batteryReceiver;
    public final PreDrawListener preDrawListener;
    /**
     * True when the bitmap was resized to the content area, so draw must not scale the canvas
     * again.
     */
    public boolean bitmapScaled;
    /**
     * Content size divided by the decoded bitmap size, per axis.
     */
    public float scaleX;
    public float scaleY;
    public boolean showPercentage;
    public Resources resources;
    public int theme;
    /**
     * One of six icon states derived from level and charging, or -1 before any has been picked.
     */
    public int iconState;
    /**
     * Set by the first onSizeChanged; the bitmap and text are not built before that.
     */
    public boolean sizeKnown;
    public Bitmap bitmap;
    public Paint paint;
    public int contentWidth;
    public int contentHeight;
    /**
     * Width of the decoded bitmap before any rescale; layoutText uses it for the text width and
     * the vertical centering.
     */
    public int bitmapWidth;

    /**
     * Each of the three handled actions triggers a fresh read of the battery state.
     */
    final class BatteryReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            BatteryView batteryView = BatteryView.this;
            if (intent == null)
                return;
            String action = intent.getAction();
            if ("android.intent.action.ACTION_POWER_CONNECTED".equalsIgnoreCase(action)) {
                batteryView.updateBattery(false);
            } else if ("android.intent.action.ACTION_POWER_DISCONNECTED".equalsIgnoreCase(action)) {
                batteryView.updateBattery(false);
            } else if ("android.intent.action.BATTERY_CHANGED".equalsIgnoreCase(action)) {
                batteryView.updateBattery(false);
            } else if ("android.intent.action.BATTERY_LOW".equalsIgnoreCase(action)) {
            }
            return;
        }
    }

    final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        @Override
        public final boolean onPreDraw() {
            BatteryView batteryView = BatteryView.this;
            batteryView.updateBattery(true);
            try {
                batteryView.getViewTreeObserver().removeOnPreDrawListener(batteryView.preDrawListener);
            } catch(Exception e) {}
            return true;
        }
    }

    public BatteryView(Context context) {
        super(context);
        theme = 0;
        textOffsetX = 0;
        textOffsetY = 0;
        textX = 0.0F;
        textY = 0.0F;
        sizeKnown = false;
        text = "100";
        textDirty = true;
        iconDirty = true;
        iconState = -1;
        showPercentage = true;
        batteryReceiver = new BatteryReceiver();
        preDrawListener = new PreDrawListener();
        resources = context.getResources();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        try {
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        } catch (Exception e) {}
    }

    /**
     * Rebuilds the fill and stroke layouts from text only when text is dirty, the percentage is
     * shown, a bitmap width exists and a reading is known. Otherwise it returns with textDirty
     * still set, so a later call can finish the work.
     */
    public final void layoutText() {
        if (!textDirty || !showPercentage)
            return;
        int bW = bitmapWidth;
        if (bW == 0 || lastStatus == null)
            return;

        if (theme == 0) {
            textOffsetX = (int) AppUtils.dpToPx(8.0F);
            textOffsetY = -(int) AppUtils.dpToPx(2.0F);
            TextPaint fillPaint = new TextPaint();
            fillPaint.setColor(Color.parseColor("#ffc107"));
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setTextSize(AppUtils.dpToPx(33.0F));
            fillPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.ubuntu_mono_bold));

            TextPaint strokePaint = new TextPaint();
            strokePaint.setColor(Color.parseColor("#0E0D0D"));
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(AppUtils.dpToPx(3.5F));
            strokePaint.setTextSize(AppUtils.dpToPx(33.0F));
            strokePaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.ubuntu_mono_bold));

            // StaticLayout.Builder exists from API 23; older versions use the constructor with the
            // same settings: spacing multiplier 1, no extra spacing and no padding.
            if (Build.VERSION.SDK_INT >= 23) {
                StaticLayout.Builder sbuilder = StaticLayout.Builder
                        .obtain(text, 0, text.length(), fillPaint,
                                bW + 0 - textOffsetX)
                        .setAlignment(Layout.Alignment.ALIGN_CENTER);
                fillLayout = sbuilder.setIncludePad(false).build();

                StaticLayout.Builder sbuilder$strokeLayout = StaticLayout.Builder
                        .obtain(text, 0, text.length(), strokePaint,
                                bW + 0 - textOffsetX)
                        .setAlignment(Layout.Alignment.ALIGN_CENTER);
                strokeLayout = sbuilder$strokeLayout.setIncludePad(false).build();
            } else {
                fillLayout = new StaticLayout(text, fillPaint,
                        bW + 0 - textOffsetX,
                        Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                strokeLayout = new StaticLayout(text, strokePaint,
                        bW + 0 - textOffsetX,
                        Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            }

            textX = getPaddingLeft() / scaleX + 0;
            // The text is centered on half the bitmap width, then moved by textOffsetY and by the
            // top padding converted into bitmap units. With a 100-pixel bitmap, a 40-pixel text
            // height and an offset of -4, textY is 50 - 20 - 4 = 26 before the padding.
            textY = bW / 2.0f - fillLayout.getHeight() / 2.0f + textOffsetY;
            textY += getPaddingTop() / scaleY;
        }

        // Cleared for other themes too, even though they build no layouts.
        textDirty = false;
        invalidate();
    }

    /**
     * With force false the battery is always re-read. With force true it is read only when there
     * is no reading yet, so forced calls mostly rebuild the bitmap and text from stored state.
     */
    public final void updateBattery(boolean force) {
        if (!force || lastStatus == null) {
            BatteryStatus s;
            // A null receiver registers nothing; the call only returns the current sticky battery
            // intent, or null.
            Intent batIntent = AppUtils.appContext.registerReceiver(null,
                    new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            if (batIntent == null) {
                s = null;
            } else {
                s = new BatteryStatus();
                int iStatus = batIntent.getIntExtra("status", -1);
                s.charging = iStatus == BatteryManager.BATTERY_STATUS_CHARGING;
                batIntent.getIntExtra(
                        "plugged",
                        0
                );
                s.level = batIntent.getIntExtra("level", -1);
                s.scale = batIntent.getIntExtra("scale", -1);
                batIntent.getIntExtra("temperature", 0);
                // Level scaled to a percentage: level 45 with scale 50 gives 90.0, and text
                // becomes "90".
                s.percent = (float) (s.level * 100) / s.scale;

                batIntent.getIntExtra("voltage", 0);

                if (Build.VERSION.SDK_INT >= 28) {
                    batIntent.getBooleanExtra("battery_low", false);
                }
            }
            if (s == null)
                return;

            // The text changes only when the raw level changes.
            if (lastStatus == null || lastStatus.level != s.level) {
                textDirty = true;
                text = String.valueOf((int) s.percent);
            }

            if (theme == 0) {
                // Each band pairs with charging. A level above 66 gives state 1 or 2, above 33
                // gives 3 or 4, and anything lower gives 5 or 6, the odd number when charging. A
                // level of 50 while discharging gives 4. The raw level is compared, not the
                // percentage.
                if (s.level > 66) {
                    if (s.charging) {
                        if (iconState != 1)
                            iconDirty = true;
                        iconState = 1;
                    } else {
                        if (iconState != 2)
                            iconDirty = true;
                        iconState = 2;
                    }
                } else if (s.level > 33) {
                    if (s.charging) {
                        if (iconState != 3)
                            iconDirty = true;
                        iconState = 3;
                    } else {
                        if (iconState != 4)
                            iconDirty = true;
                        iconState = 4;
                    }
                } else {
                    if (s.charging) {
                        if (iconState != 5)
                            iconDirty = true;
                        iconState = 5;
                    } else {
                        if (iconState != 6)
                            iconDirty = true;
                        iconState = 6;
                    }
                }
            }

            lastStatus = s;
        }
        // Until the view has a size, only the reading is kept; the bitmap and text wait for
        // onSizeChanged.
        if (!sizeKnown || getWidth() <= 0)
            return;

        if (iconDirty && lastStatus != null) {
            iconDirty = false;
            // The previous bitmap is recycled before a new one is decoded. With a theme other than
            // 0, nothing replaces it and no icon is drawn.
            Bitmap old = bitmap;
            if (old != null) {
                if (!old.isRecycled())
                    old.recycle();
                bitmap = null;
            }

            if (theme == 0) {
                Bitmap bitmap = null;

                switch (iconState) {
                    case 1:
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_battery_status_charging_full);
                        break;
                    case 2:
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_battery_status_full);
                        break;
                    case 3:
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_battery_status_charging_normal);
                        break;
                    case 4:
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_battery_status_normal);
                        break;
                    case 5:
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_battery_status_charging_low);
                        break;
                    case 6:
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_battery_status_low);
                        break;
                    // Reached while iconState is still -1, for instance when the reading was taken
                    // under another theme.
                    default:
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.question);
                        break;
                }

                bitmapWidth = bitmap.getWidth();
                contentWidth = getWidth() - getPaddingStart() - getPaddingEnd();
                // Padding larger than the view would give a negative size; 1 keeps the scale
                // positive.
                if (contentWidth < 0)
                    contentWidth = 1;
                contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                if (contentHeight < 0)
                    contentHeight = 1;
                scaleX = (float) contentWidth / bitmap.getWidth();
                scaleY = (float) contentHeight / bitmap.getHeight();

                // A bitmap larger than the content area on either axis is resampled to the content
                // size; a smaller one is kept and draw scales the canvas instead. A 100x50 bitmap
                // in a 200x100 area gives scales of 2 and 2 with no copy, while in a 50x50 area it
                // becomes a 50x50 copy.
                if (scaleX < 1 || scaleY < 1) {
                    bitmapScaled = true;
                    this.bitmap = Bitmap.createScaledBitmap(
                            bitmap,
                            contentWidth, contentHeight,
                            true
                    );
                    // The decoded original is no longer referenced once the scaled copy exists.
                    bitmap.recycle();
                } else {
                    bitmapScaled = false;
                    this.bitmap = bitmap;
                }

                invalidate();
            }
        }

        // Runs even when the icon did not change, so new text is laid out after every reading.
        layoutText();
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        try {
            if (bitmap != null) {
                canvas.save();
                canvas.translate(getPaddingStart(), getPaddingTop());
                if (!bitmapScaled)
                    canvas.scale(scaleX, scaleY);
                canvas.drawBitmap(bitmap, 0, 0, paint);
                canvas.restore();
            }

            if (showPercentage == true && fillLayout != null) {
                canvas.save();
                // Text is drawn in the same scaled space as an unscaled bitmap, which is why textX
                // and textY are in bitmap units.
                canvas.scale(scaleX, scaleY);
                canvas.translate(textX, textY);
                // Outline first, then the fill on top of it
                if (strokeLayout != null)
                    strokeLayout.draw(canvas);
                fillLayout.draw(canvas);
                canvas.restore();
            }
        } catch (Exception e) {}
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The forced refresh covers a size that is already known. Registering for BATTERY_CHANGED
        // then delivers the sticky broadcast to the receiver at once, which re-reads the state.
        updateBattery(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        try {
            getContext().registerReceiver(batteryReceiver, filter);
        } catch (Exception e) {}
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Unregistering a receiver that was never registered throws; the catch ignores that.
            getContext().unregisterReceiver(batteryReceiver);
        } catch (Exception e) {}
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size invalidates both the scaled bitmap and the text placement.
        sizeKnown = true;
        iconDirty = true;
        textDirty = true;
        updateBattery(true);
    }

    public void setPercentage(boolean showPercentage) {
        boolean changed = this.showPercentage != showPercentage;
        this.showPercentage = showPercentage;
        // Nothing is relaid out when the value is unchanged or the view has no size. Hiding the
        // text takes effect through draw, which checks showPercentage.
        if (!changed || !sizeKnown || getWidth() <= 0)
            return;
        layoutText();
        invalidate();
    }

    public void setTheme(int theme) {
        // Marks everything dirty so that a forced refresh rebuilds the icon and text for the new
        // theme.
        if (this.theme != theme) {
            this.theme = theme;
            iconDirty = true;
            textDirty = true;
            updateBattery(true);
            postInvalidate();
        }
    }
}
