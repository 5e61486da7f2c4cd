package app.ui.input;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * An extension of {@link MaterialShapeDrawable} which clips certain bounds of its shape.
 *
 */
public class ClipBoundsDrawable extends MaterialShapeDrawable {
  public static final int DEFAULT_CLIP_MODE = 0;
  public final RectF bounds = new RectF();

  public ClipBoundsDrawable(@Nullable ShapeAppearanceModel shapeState) {
    // A null shape state is replaced with a new ShapeAppearanceModel.
    super(shapeState != null ? shapeState : new ShapeAppearanceModel());
  }

  /**
   * Clip certain bounds of the shape.
   *
   * <p>The shape will be clipped so that the given bounds would not be drawn.
   */
  public final void setClipBounds(float left, float top, float right, float bottom) {
    // Invalidates only on a real change, which avoids redraws when the same bounds are set again.
    if (left != bounds.left || top != bounds.top || right != bounds.right || bottom != bounds.bottom) {
      bounds.set(left, top, right, bottom);
      invalidateSelf();
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  public static final class CanvasClipBoundsDrawable extends ClipBoundsDrawable {
    public CanvasClipBoundsDrawable(@Nullable ShapeAppearanceModel shapeState) {
      super(shapeState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void drawStrokeShape(@NonNull Canvas canvas) {
      // Empty bounds mean no clipping, and the whole shape is drawn.
      if (bounds.isEmpty()) {
        super.drawStrokeShape(canvas);
      } else {
        // save and restore limit the clip to this draw, so later drawing on the canvas is not
        // clipped.
        canvas.save();
        // API 26 and above clip out through clipOutRect instead of the deprecated DIFFERENCE
        // region op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          canvas.clipOutRect(bounds);
        } else {
          canvas.clipRect(bounds, Region.Op.DIFFERENCE);
        }
        super.drawStrokeShape(canvas);
        canvas.restore();
      }
    }
  }
}
