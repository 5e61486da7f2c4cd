/*
 * Matches camera output sizes against aspect ratios and ranks candidate ratios against a view's
 * ratio. fitsAspectRatio accepts an exact ratio match. Otherwise it allows sizes padded to a
 * multiple of 16 pixels, but only when the size is at least as large as CameraSizes.target.
 * RatioComparator maps each ratio to a rectangle inside the target ratio's box and prefers
 * rectangles that cover the view.
 */
package media.imaging;

import android.graphics.RectF;
import android.util.Rational;
import android.util.Size;

import java.util.Comparator;

import appupdate.Helpers;
import camera.CameraSizes;

public final class AspectRatios {
    public static final Rational RATIO_4_3 = new Rational(4, 3);
    public static final Rational RATIO_3_4 = new Rational(3, 4);
    public static final Rational RATIO_16_9 = new Rational(16, 9);
    public static final Rational RATIO_9_16 = new Rational(9, 16);

    public static boolean fitsAspectRatio(Size size, Rational aspectRatio) {
        Size targetSize = CameraSizes.target;
        if (aspectRatio == null) {
            return false;
        }

        // An exact ratio match is accepted before the area check, so small sizes can still pass
        // this way.
        if (aspectRatio.equals(new Rational(size.getWidth(), size.getHeight()))) {
            return true;
        }

        // Only sizes whose area is at least the target's reach the 16-pixel tolerance matching.
        if (CameraSizes.area(size) < CameraSizes.area(targetSize)) {
            return false;
        }

        // Dimensions aligned to 16 pixels are matched with a tolerance of 16 pixels
        int H = 16;

        int width = size.getWidth();
        int height = size.getHeight();
        Rational transpose = new Rational(aspectRatio.getDenominator(), aspectRatio.getNumerator());
        // With both sides aligned, either side may be the padded one. For 1920x1088 at 16:9,
        // 16*1072/9 is about 1905.8, inside (1904, 1936), so the size is accepted.
        if (width % H == 0 && height % H == 0) {
            if (isCloseToRatio(Math.max(0, height - H), width, aspectRatio)) {
                return true;
            }
            return isCloseToRatio(Math.max(0, width - H), height, transpose);
        } else if (width % H == 0) {
            return isCloseToRatio(height, width, aspectRatio);
        } else if (height % H == 0) {
            return isCloseToRatio(width, height, transpose);
        } else {
            return false;
        }
    }

    /**
     * Requires dimensionMax to be a multiple of 16. It scales size by numerator/denominator and
     * accepts results strictly inside (dimensionMax-16, dimensionMax+16), with the lower bound
     * clamped at 0.
     */
    public static boolean isCloseToRatio(int size, int dimensionMax, Rational ratio) {
        Helpers.checkArgument(dimensionMax % 16 == 0);
        double resultInDoubles = (double) (ratio.getNumerator() * size) / ratio.getDenominator();
        int low = Math.max(0, dimensionMax - 16);
        int high = dimensionMax + 16;
        return (resultInDoubles > low) && (resultInDoubles < high);
    }

    public static final class RatioComparator implements Comparator<Rational> {
        public final Rational target;
        public final RectF viewRect;

        public RatioComparator(Rational viewRatio, Rational target) {
            // A null target falls back to 4:3.
            this.target = (target == null) ? new Rational(4, 3) : target;
            viewRect = toRectF(viewRatio);
        }

        /**
         * Both rectangles start at the origin, so their overlap is the smaller width times the
         * smaller height.
         */
        public static float overlapArea(RectF v1, RectF v2) {
            float w = Math.min(v1.width(), v2.width());
            float h = Math.min(v1.height(), v2.height());
            return w * h;
        }

        /**
         * A wider ratio keeps the target's width and shrinks the height; a narrower one keeps the
         * target's height. With target 4:3, 16:9 gives 4x2.25 and 1:1 gives 3x3.
         */
        public final RectF toRectF(Rational ratio) {
            if (ratio.floatValue() == target.floatValue()) {
                return new RectF(0, 0, target.getNumerator(), target.getDenominator());
            } else if (ratio.floatValue() > target.floatValue()) {
                return new RectF(0, 0, target.getNumerator(),
                        (target.getNumerator() * (float) ratio.getDenominator())
                                / ratio.getNumerator());
            } else {
                return new RectF(0, 0,
                        (target.getDenominator() * (float) ratio.getNumerator())
                                / ratio.getDenominator(),
                        target.getDenominator());
            }
        }

        @Override
        public final int compare(Rational left, Rational right) {
            if (left.equals(right)) {
                return 0;
            }

            RectF leftRect = toRectF(left);
            RectF rightRect = toRectF(right);

            // A rectangle counts as covering the view when it is at least as wide and as tall as
            // viewRect.
            boolean leftLarger = leftRect.width() >= viewRect.width()
                    && leftRect.height() >= viewRect.height();
            boolean rightLarger = rightRect.width() >= viewRect.width()
                    && rightRect.height() >= viewRect.height();

            // Between two covering ratios, the smaller area sorts first. A covering ratio sorts
            // before a non-covering one, and among non-covering ratios the larger overlap with the
            // view sorts first.
            if (leftLarger && rightLarger) {
                float leftRes =
                        leftRect.width() * leftRect.height() - rightRect.width() * rightRect
                                .height();
                return (int) Math.signum(leftRes);
            } else if (leftLarger) {
                return -1;
            } else if (rightLarger) {
                return 1;
            } else {
                float leftOverlap = overlapArea(leftRect, viewRect);
                float rightOverlap = overlapArea(rightRect, viewRect);
                return -(int) Math.signum(leftOverlap - rightOverlap);
            }
        }
    }
}
