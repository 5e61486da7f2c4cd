package com.welsaro.screenlock.barcode.barcodescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.color.MaterialColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent view laid over the camera preview (fragment_barcode_scanner) that outlines the codes
 * found in the latest analysed frame. The boxes come in the upright frame's pixels and are scaled
 * the way the preview fills the view (centre crop).
 */
public class GraphicOverlay extends View {
    private final List<Rect> boxes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int imageWidth;
    private int imageHeight;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(MaterialColors.getColor(context, android.R.attr.colorPrimary, Color.RED));
    }

    /**
     * Replaces the outlined boxes with those of a frame of imageWidth x imageHeight (upright). An
     * empty list clears the overlay.
     */
    public void show(List<Rect> frameBoxes, int imageWidth, int imageHeight) {
        boxes.clear();
        boxes.addAll(frameBoxes);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (boxes.isEmpty() || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        // Centre crop: the frame is scaled to cover the view and the overflow is cut equally on
        // both sides.
        float scale = Math.max((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
        float offsetX = (getWidth() - imageWidth * scale) / 2f;
        float offsetY = (getHeight() - imageHeight * scale) / 2f;
        for (Rect box : boxes) {
            canvas.drawRect(offsetX + box.left * scale, offsetY + box.top * scale,
                    offsetX + box.right * scale, offsetY + box.bottom * scale, paint);
        }
    }
}
