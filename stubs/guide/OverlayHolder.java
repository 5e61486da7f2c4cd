/*
 * Stand-in for the tour-guide overlay library the app calls under the renamed package "guide"
 * (an overlay that dims the screen, cuts a hole around a target view and shows a tool tip next to
 * it), which no served package has. Only the members the app calls.
 */
package guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One tour step over an activity: the dimmed screen with a hole around targetView (a circle for
 * highlight mode 2, a rectangle otherwise), a pointer dot on the target and the tool tip above or
 * below it, right-aligned with the target.
 */
public final class OverlayHolder {
    public final Activity activity;
    public int position;
    public int highlightMode;
    public Point screenSize;
    public OverlayStyle overlayStyle;
    public PointerStyle pointerStyle;
    public ToolTipStyle toolTipStyle;
    public View targetView;
    private FrameLayout overlayView;

    public OverlayHolder(Activity activity) {
        this.activity = activity;
    }

    /** The activity's content layout the overlay is laid over. */
    public View getRootLayout() {
        return activity.findViewById(android.R.id.content);
    }

    public void show() {
        dismiss();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int[] decorPos = new int[2];
        int[] targetPos = new int[2];
        decor.getLocationOnScreen(decorPos);
        targetView.getLocationOnScreen(targetPos);
        RectF hole = new RectF(targetPos[0] - decorPos[0], targetPos[1] - decorPos[1],
                targetPos[0] - decorPos[0] + targetView.getWidth(),
                targetPos[1] - decorPos[1] + targetView.getHeight());
        overlayView = new FrameLayout(activity);
        overlayView.addView(new Shade(activity, this, hole), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View tip = toolTipStyle == null ? null : toolTipStyle.customView;
        if (tip != null) {
            if (tip.getParent() instanceof ViewGroup) {
                ((ViewGroup) tip.getParent()).removeView(tip);
            }
            tip.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.AT_MOST));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = Math.max(0, Math.min((int) hole.right - tip.getMeasuredWidth(),
                    decor.getWidth() - tip.getMeasuredWidth()));
            params.topMargin = toolTipStyle.gravity == 48
                    ? Math.max(0, (int) hole.top - tip.getMeasuredHeight())
                    : (int) hole.bottom;
            overlayView.addView(tip, params);
        }
        decor.addView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (overlayView != null) {
            if (overlayView.getParent() instanceof ViewGroup) {
                ((ViewGroup) overlayView.getParent()).removeView(overlayView);
            }
            overlayView.removeAllViews();
            overlayView = null;
        }
    }

    /** Draws the dimmed screen, the hole and the pointer. */
    private static final class Shade extends View {
        private final OverlayHolder owner;
        private final RectF hole;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Shade(Context context, OverlayHolder owner, RectF hole) {
            super(context);
            this.owner = owner;
            this.hole = hole;
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (owner.overlayStyle != null) {
                canvas.drawColor(owner.overlayStyle.backgroundColor);
            }
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            if (owner.highlightMode == 2) {
                float radius = Math.max(hole.width(), hole.height()) / 2.0F;
                canvas.drawCircle(hole.centerX(), hole.centerY(), radius, paint);
            } else if (owner.overlayStyle != null && owner.overlayStyle.style == 3) {
                float corner = Math.min(hole.width(), hole.height()) / 8.0F;
                canvas.drawRoundRect(hole, corner, corner, paint);
            } else {
                canvas.drawRect(hole, paint);
            }
            paint.setXfermode(null);
            if (owner.pointerStyle != null) {
                paint.setColor(owner.pointerStyle.color);
                float dot = getResources().getDisplayMetrics().density * 8.0F;
                canvas.drawCircle(hole.centerX(), hole.centerY(), dot, paint);
            }
        }
    }
}
