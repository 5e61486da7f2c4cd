package carousel;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps another adapter. When infinite is set, it repeats the delegate's pages loopMultiplier
 * times, and it can narrow each page to slideRatio of the screen width.
 */
public final class InfinitePagerAdapter extends m2.a_2 {
    public final m2.a_2 delegate;
    public final SparseArray childViews;
    public int screenWidth;
    public PagerHost pager;
    public boolean attached;
    public int loopMultiplier;
    public boolean infinite;
    public float slideRatio = Float.NaN;

    public InfinitePagerAdapter(m2.a_2 delegate) {
        this.childViews = new SparseArray();
        this.delegate = delegate;
        // With infinite on, c() reports delegate.c() * 400. For example, 5 real pages give 2000
        // positions.
        this.loopMultiplier = 400;
    }

    @Override
    public void i() {
        super.i();
        this.delegate.i();
    }

    @Override
    public void b(ViewGroup container) {
        // Only before the first b call, the pager is moved to position 0 when the looped count
        // exceeds the real one.
        if (!this.attached && this.delegate.c()
                > 0 && this.c() > this.delegate.c()) {
            ((CaptureState) this.pager).setCurrentItem(0);
        }

        this.attached = true;
        this.delegate.b(container);
    }

    @Override
    public Object g(ViewGroup container, int position) {
        View view = null;
        if (this.infinite && this.delegate.c() != 0) {
            // Maps a looped position onto a real page, so 1203 with 5 pages becomes 3. The zero
            // check avoids dividing by zero.
            position %= this.delegate.c();
        }

        Object realItem = this.delegate.g(container, position);
        if (realItem instanceof View) {
            view = (View) realItem;
        }

        if (realItem instanceof RecyclerView.a0_2) {
            view = ((RecyclerView.a0_2) realItem).a;
        }

        int childCount = container.getChildCount();

        int index;
        // Records the matching container child under its real position. a() removes it again.
        for (index = 0; index < childCount; ++index) {
            View child = container.getChildAt(index);
            if (this.h(child, realItem)) {
                this.childViews.put(position, child);
                break;
            }
        }

        Object result;
        if (this.shouldWrapChild()) {
            // The screen width is read once and reused for later pages.
            if (this.screenWidth == 0) {
                this.screenWidth = container.getResources().getDisplayMetrics().widthPixels;
            }

            // Wrap the page in a container so it can be narrower than the screen and centered
            result = new RelativeLayout(container.getContext());
            if (view.getLayoutParams() != null) {
                // The wrapper child is screenWidth * slideRatio wide (1080 * 0.8 = 864 px) and
                // full height. Rule 13 with -1 is CENTER_IN_PARENT set to true.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((float) this.screenWidth
                        * this.slideRatio), -1);
                params.addRule(13, -1);
                view.setLayoutParams(params);
            }

            // The page must leave the container before joining the wrapper, because a view can
            // have only one parent.
            container.removeView(view);
            ((RelativeLayout) result).addView(view);
            container.addView((View) result);
        } else {
            result = realItem;
        }

        return result;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        if (this.infinite && this.delegate.c() != 0) {
            position %= this.delegate.c();
        }

        // Unwraps a wrapper made in g, so the delegate gets back its own page view rather than the
        // RelativeLayout.
        if (this.shouldWrapChild() && object instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) object;
            View child = layout.getChildAt(0);
            layout.removeAllViews();
            this.delegate.a(container, position, child);
        } else {
            this.delegate.a(container, position, object);
        }

        this.childViews.remove(position);

    }

    @Override
    public boolean h(View view, Object object) {
        return this.delegate.h(view, object);
    }

    @Override
    public void o(ViewGroup container) {
        this.delegate.o(container);
    }

    @Override
    public Parcelable l() {
        return this.delegate.l();
    }

    @Override
    public void k(Parcelable state, ClassLoader loader) {
        this.delegate.k(state, loader);
    }

    @Override
    public void m(ViewGroup container, int position, Object object) {
        this.delegate.m(container, position, object);
    }

    @Override
    public void j(DataSetObserver observer) {
        this.delegate.j(observer);
    }

    @Override
    public void p(DataSetObserver observer) {
        this.delegate.p(observer);
    }

    @Override
    public CharSequence e(int position) {
        // The modulo maps looped positions to real titles. This expects a non-empty delegate.
        return this.delegate.e(position % this.delegate.c());
    }

    @Override
    public float f(int position) {
        return this.delegate.f(position);
    }

    @Override
    public int d(Object object) {
        return this.delegate.d(object);
    }

    @Override
    public int c() {
        // An empty delegate reports 0 even when infinite is set.
        return this.infinite ? (this.delegate.c() == 0 ? 0 : this.delegate.c()
                * this.loopMultiplier) : this.delegate.c();
    }

    public boolean shouldWrapChild() {
        // Both NaN (the initial value) and ratios of 1 or more leave pages unwrapped.
        return !Float.isNaN(this.slideRatio) && this.slideRatio < 1.0F;
    }

    public interface PagerHost {

    }
}
