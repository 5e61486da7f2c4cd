/*
 * Hosts a tooltip as a ViewGroup that measures its first child and builds show or hide animations
 * from a RevealSpec. createAnimator picks a fade, a circular reveal, a translation, or a
 * translation with a fade by the spec's type, and mirrors the start and end values so one spec
 * serves both directions. Public boolean fields record whether the view has been dismissed, laid
 * out and attached to a window.
 */
package ui.tooltip;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import reveal.RevealSpec;

@SuppressLint("ViewConstructor")
public final class RevealTooltipView extends ViewGroup {
    /**
     * Set before the view is removed, so a repeated dismiss() call finds it true and does nothing.
     */
    public boolean dismissed;
    public boolean laidOut;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow.
     */
    public boolean attached;

    protected RevealTooltipView() {
        super(null);
    }

    public final void dismiss() {
        if (!this.dismissed) {
            this.dismissed = true;
            removeView(null);
            ((ViewGroup) getParent()).removeView(this);
            throw new NullPointerException();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = getChildAt(0);
        // Only the child at index 0 is measured, using the same specs this view received.
        measureChild(child, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.laidOut = true;
        getChildAt(0);
        throw new NullPointerException();
    }

    private int[] getTooltipSize() {
        return null;
    }

    private Point getAnchorPoint() {
        return null;
    }

    // show == true animates the tooltip in, false animates it out.
    public final Animator createAnimator(RevealSpec revealSpec, Point anchorPoint, int[] tooltipWH, boolean show) {
        // tooltipWH holds width then height, and the larger of the two is the full reveal radius;
        // for example {200, 80} gives 200, so showing grows the circle from 0 to 200 and hiding
        // shrinks it from 200 to 0.
        int maxCR = Math.max(tooltipWH[0], tooltipWH[1]);
        int startCR = show ? 0 : maxCR;
        int endCR = show ? maxCR : 0;
        // Alpha follows the same pattern as the radius: 0 to 1 when showing and 1 to 0 when
        // hiding.
        float startAlpha = show ? 0.0f : 1.0f;
        float endAlpha = show ? 1.0f : 0.0f;
        Animator animator = null;
        // A type outside 1 to 4 leaves animator null, and that null is returned.
        switch (revealSpec.type) {
            case 1:
                int fadeDuration = revealSpec.duration;
                animator = ObjectAnimator.ofFloat(this, "alpha", new float[]{startAlpha, endAlpha});
                animator.setDuration((long) fadeDuration);
                break;
            case 2:
                int centerX = anchorPoint.x;
                int centerY = anchorPoint.y;
                int revealDuration = revealSpec.duration;
                // The circle is centred on anchorPoint in this view's coordinates, and the view
                // stays clipped to it while the animation runs.
                animator = ViewAnimationUtils.createCircularReveal(this, centerX, centerY, (float) startCR, (float) endCR);
                animator.setDuration((long) revealDuration);
                break;
            case 3:
                animator = createTranslationAnimator(revealSpec, tooltipWH, startAlpha, endAlpha);
                break;
            case 4:
                Animator translationAnimator = createTranslationAnimator(revealSpec, tooltipWH, startAlpha, endAlpha);
                int combinedDuration = revealSpec.duration;
                Animator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{startAlpha, endAlpha});
                alphaAnimator.setDuration((long) combinedDuration);
                // Without a translation animator, type 4 falls back to the fade alone.
                if (translationAnimator == null) {
                    animator = alphaAnimator;
                    break;
                } else {
                    final AnimatorSet animatorSet = new AnimatorSet();
                    // playTogether starts the slide and the fade at the same moment.
                    animatorSet.playTogether(new Animator[]{translationAnimator, alphaAnimator});
                    animator = animatorSet;
                    break;
                }
        }
        return animator;
    }

    public final ObjectAnimator createTranslationAnimator(RevealSpec revealSpec, int[] tooltipWH, float from, float to) {
        int width = tooltipWH[0];
        int height = tooltipWH[1] / 2;
        int duration = revealSpec.duration;
        throw new NullPointerException();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * A single no-argument callback for dismissal, implemented by NoopDismissListener.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
