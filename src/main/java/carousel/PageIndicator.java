/*
 * Draws one dot or bitmap per real carousel page and marks the current one. The real page count
 * comes from the InfinitePagerAdapter delegate behind the host pager, so looping never multiplies
 * the dots. Items are laid out along the width when orientation is 1 and along the height
 * otherwise, placed by padding, margins, spacing and gravity bits. The row is painted first and
 * the selected item over it. setViewPager makes this view the pager's page change listener; those
 * callbacks trigger repaints and are passed on to an optional outer listener.
 */
package carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class PageIndicator extends View implements ViewPager.OnPageChangeListener, Indicator {
    public CaptureState viewPager;
    public ViewPager.OnPageChangeListener pageListener;
    public IndicatorBuildListener buildListener;
    /**
     * Latest scroll state from the pager; onPageSelected reads it to decide whether to repaint.
     */
    public int scrollState;
    /**
     * At the pager's home item, this bitmap replaces unselectedBitmap when home is not current.
     * selectedHomeBitmap likewise replaces selectedBitmap when home is current.
     */
    public Bitmap homeBitmap;
    public Bitmap selectedBitmap;
    public Bitmap unselectedBitmap;
    public Bitmap selectedHomeBitmap;
    /**
     * Applied to the fill paint before bitmaps are drawn: the unselected filter inside the item
     * loop, the selected filter for the final item.
     */
    public PorterDuffColorFilter selectedFilter;
    public PorterDuffColorFilter unselectedFilter;
    /**
     * onDraw splits these bits with masks 7 and 112 into main-axis and cross-axis placement.
     */
    public int gravity;
    public int orientation;
    /**
     * Used as the circle radius and item size; 0 falls back to defaultSize.
     */
    public int radius;
    public int unselectedColor;
    public int selectedColor;
    /**
     * Gap between items. A value of 0 is replaced on the first draw by the item width and kept
     * from then on.
     */
    public int spacing;
    public int leftMargin;
    public int topMargin;
    public int rightMargin;
    public int bottomMargin;
    public Paint fillPaint;
    public Paint strokePaint;
    public float defaultSize;

    public PageIndicator(Context context) {
        super(context);
        this.orientation = 1;
        this.strokePaint = new Paint(1);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.fillPaint = new Paint(1);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.defaultSize = TypedValue.applyDimension(1, 3.0F, this.getResources()
                .getDisplayMetrics());
    }

    /**
     * With bitmaps, returns the tallest of the selected, unselected and optional selected-home
     * bitmaps. Otherwise returns the radius, or defaultSize when the radius is 0.
     */
    private float getItemHeight() {
        float height;
        if (this.hasBitmaps()) {
            int homeHeight = 0;
            if (this.selectedHomeBitmap != null) {
                homeHeight = this.selectedHomeBitmap.getHeight();
            }

            height = (float) Math.max(Math.max(this.selectedBitmap.getHeight(),
                    this.unselectedBitmap.getHeight()),
                    homeHeight);
        } else {
            height = this.radius == 0 ? this.defaultSize : (float) this.radius;
        }

        return height;
    }

    /**
     * Same rule as getItemHeight, but by width; onDraw uses the result as the radius and spacing
     * unit.
     */
    private float getItemWidth() {
        float width;
        if (this.hasBitmaps()) {
            int homeWidth = 0;
            if (this.selectedHomeBitmap != null) {
                homeWidth = this.selectedHomeBitmap.getWidth();
            }

            width = (float) Math.max(Math.max(this.selectedBitmap.getWidth(),
                    this.unselectedBitmap.getWidth()),
                    homeWidth);
        } else {
            width = this.radius == 0 ? this.defaultSize : (float) this.radius;
        }

        return width;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Repaints on every scroll step, so the indicator follows the pager while it moves.
        this.invalidate();
        if (this.pageListener != null) {
            this.pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored before forwarding, so a following onPageSelected sees the new state.
        this.scrollState = state;
        if (this.pageListener != null) {
            this.pageListener.onPageScrollStateChanged(state);
        }

    }

    /**
     * Repaints on selection only when idle (state 0). While scrolling, onPageScrolled already
     * invalidates.
     */
    @Override
    public void onPageSelected(int position) {
        if (this.scrollState == 0) {
            this.invalidate();
        }

        if (this.pageListener != null) {
            this.pageListener.onPageSelected(position);
        }

    }

    /**
     * Both bitmaps must be set; either one alone keeps circle drawing.
     */
    public boolean hasBitmaps() {
        boolean hasBoth;
        if (this.selectedBitmap != null && this.unselectedBitmap != null) {
            hasBoth = true;
        } else {
            hasBoth = false;
        }

        return hasBoth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without a pager, an adapter and at least one real page.
        if (this.viewPager != null) {
            if (this.viewPager.getAdapter() != null) {
                // The pager's adapter must be an InfinitePagerAdapter; any other type makes this
                // cast throw.
                InfinitePagerAdapter adapter = (InfinitePagerAdapter) this.viewPager.getAdapter();
                int count = adapter.delegate.getCount();
                if (count != 0) {
                    // Sizes and insets along the indicator's main axis and across it
                    int length;
                    int depth;
                    int mainStart;
                    int mainEnd;
                    int crossStart;
                    int crossEndInset;
                    int crossEndExtra;
                    // In the horizontal case the stroke width is added to the bottom inset. In the
                    // vertical case it is added to the main-axis end.
                    if (this.orientation == 1) {
                        length = this.viewPager.getWidth();
                        depth = this.viewPager.getHeight();
                        mainStart = this.getPaddingLeft() + this.leftMargin;
                        mainEnd = this.getPaddingRight() + this.rightMargin;
                        crossStart = this.getPaddingTop() + this.topMargin;
                        int strokeWidth = (int) this.strokePaint.getStrokeWidth();
                        crossEndInset = this.getPaddingBottom() + strokeWidth;
                        crossEndExtra = this.bottomMargin;
                    } else {
                        length = this.viewPager.getHeight();
                        depth = this.viewPager.getWidth();
                        mainStart = this.getPaddingTop() + this.topMargin;
                        int strokeWidth = (int) this.strokePaint.getStrokeWidth();
                        int bottomInset = this.getPaddingBottom() + strokeWidth;
                        mainEnd = this.bottomMargin + bottomInset;
                        crossStart = this.getPaddingLeft() + this.leftMargin;
                        crossEndExtra = this.getPaddingRight();
                        crossEndInset = this.rightMargin;
                    }
                    int crossEnd = crossEndInset + crossEndExtra;

                    // spaceForDots serves as the circle radius, so a circle takes twice it along
                    // the axis and a bitmap once. For example, radius 6 gives an itemSize of 12
                    // for circles.
                    float spaceForDots = this.getItemWidth();
                    float itemSize = (float) (this.hasBitmaps() ? 1 : 2) * spaceForDots;
                    if (this.spacing == 0) {
                        this.spacing = (int) spaceForDots;
                    }

                    float crossPos = (float) crossStart;
                    float mainPos = (float) mainStart;
                    // Distance from the first item to the last. With 4 circles of radius 6 and
                    // spacing 6, it is (6 + 12) × 3 = 54.
                    float totalSpan = ((float) this.spacing + itemSize) * (float) (count - 1);
                    int horizontalGravity = this.gravity & 7;
                    int verticalGravity = this.gravity & 112;
                    // Main-axis placement. Case 1 centres the row in the space left after the
                    // insets: for a length of 1080, no insets and a span of 54, that is (1080 −
                    // 54) / 2 = 513. Case 3 moves one radius in. Case 5 pins the row to the end,
                    // or for orientation 2 moves the cross position instead. Any other value keeps
                    // mainStart.
                    switch (horizontalGravity) {
                        case 1:
                            mainPos = (length - mainStart - mainEnd - totalSpan) / 2.0F;
                            break;
                        case 3:
                            mainPos += spaceForDots;
                            break;
                        case 5:
                            if (this.orientation == 1) {
                                mainPos = length - mainEnd - totalSpan - spaceForDots;
                            }

                            if (this.orientation == 2) {
                                crossPos = depth - crossEnd - spaceForDots;
                            }
                    }

                    // Cross-axis placement. Case 16 centres, case 48 moves one radius in, and case
                    // 80 pins to the far edge by the item height, or for orientation 2 pushes the
                    // row to the main-axis end.
                    switch (verticalGravity) {
                        case 16:
                            crossPos = (depth - crossEnd - crossStart - spaceForDots) / 2.0F;
                            break;
                        case 48:
                            crossPos += spaceForDots;
                            break;
                        case 80:
                            if (this.orientation == 1) {
                                crossPos = depth - crossEnd - this.getItemHeight();
                            }

                            if (this.orientation == 2) {
                                mainPos = length - mainEnd - totalSpan;
                            }
                    }

                    if (horizontalGravity == 1 && verticalGravity == 16) {
                        crossPos = (depth - crossEnd - crossStart - spaceForDots) / 2.0F;
                    }

                    // With a stroke, the fill shrinks by half the stroke width so the outline ring
                    // drawn at the full radius stays visible; radius 6 with stroke 2 fills at 5.
                    float dotSize = spaceForDots;
                    if (this.strokePaint.getStrokeWidth() > 0.0F) {
                        dotSize = spaceForDots - this.strokePaint.getStrokeWidth() / 2.0F;
                    }

                    // Each item advances by spacing plus itemSize. Outside orientation 1 the
                    // coordinates are swapped, so the row runs vertically.
                    for (int index = 0; index < count; ++index) {
                        float curXPos = ((float) this.spacing + itemSize) * (float) index + mainPos;
                        float curYPos;
                        if (this.orientation == 1) {
                            curYPos = crossPos;
                        } else {
                            curYPos = curXPos;
                            curXPos = crossPos;
                        }

                        if (this.hasBitmaps()) {
                            // In bitmap mode the current item is skipped here and drawn after the
                            // loop. Circles are drawn for every item, and the selected circle
                            // later covers the current one.
                            if (index != this.viewPager.getCurrentItem()) {
                                if (this.unselectedFilter != null) {
                                    this.fillPaint.setColorFilter(this.unselectedFilter);
                                } else {
                                    this.fillPaint.setColorFilter(null);
                                }

                                if (index == this.viewPager.getHomeItem()
                                        && this.homeBitmap != null) {
                                    canvas.drawBitmap(this.homeBitmap, curXPos, curYPos,
                                            this.fillPaint);
                                } else {
                                    canvas.drawBitmap(this.unselectedBitmap, curXPos, curYPos,
                                            this.fillPaint);
                                }
                            }
                        } else {
                            if (this.fillPaint.getAlpha() > 0) {
                                this.fillPaint.setColor(this.unselectedColor);
                                canvas.drawCircle(curXPos, curYPos, dotSize, this.fillPaint);
                            }

                            // The outline ring is drawn only when a stroke has shrunk the fill.
                            if (dotSize != spaceForDots) {
                                canvas.drawCircle(curXPos, curYPos, spaceForDots,
                                        this.strokePaint);
                            }
                        }
                    }

                    // The selected item lies getCurrentItem() steps from mainPos; item 2 with a
                    // step of 18 from 513 lands at 549.
                    float selectedPos = mainPos + (itemSize + (float) this.spacing)
                            * (float) this.viewPager.getCurrentItem();
                    float dx = this.orientation == 1 ? selectedPos : crossPos;
                    float dy = this.orientation == 1 ? crossPos : selectedPos;
                    // Bitmaps use these coordinates as their top-left corner, while circles use
                    // them as their centre.
                    if (this.hasBitmaps()) {
                        if (this.selectedFilter != null) {
                            this.fillPaint.setColorFilter(this.selectedFilter);
                        }

                        if (this.viewPager.getCurrentItem() == this.viewPager.getHomeItem()
                                && this.selectedHomeBitmap != null) {
                            canvas.drawBitmap(this.selectedHomeBitmap, dx, dy, this.fillPaint);
                        } else {
                            canvas.drawBitmap(this.selectedBitmap, dx, dy, this.fillPaint);
                        }
                    } else {
                        this.fillPaint.setColor(this.selectedColor);
                        canvas.drawCircle(dx, dy, spaceForDots, this.fillPaint);
                    }

                }
            }
        }
    }

    public void setIndicatorBuildListener(IndicatorBuildListener listener) {
        this.buildListener = listener;
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    /**
     * Makes this view the pager's page change listener so drawing follows paging; an outer
     * listener set with setPageChangeListener still receives each callback.
     */
    public void setViewPager(CaptureState viewPager) {
        this.viewPager = viewPager;
        viewPager.setOnPageChangeListener(this);
    }

    public interface IndicatorBuildListener {

    }
}
