/*
 * Wraps another PagerAdapter so that a ViewPager can page through it endlessly and show pages
 * narrower than the screen. When infinite is set, the reported count is the real count times
 * loopMultiplier. In that case instantiateItem and destroyItem reduce each position modulo the
 * real count before calling the delegate. When slideRatio is below 1, each page view is moved into
 * a centred RelativeLayout sized to a fraction of the screen width, and destroyItem unwraps it
 * again. Most other calls, including observer registration and state saving, go straight to the
 * delegate.
 */
package carousel;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

public final class InfinitePagerAdapter extends PagerAdapter {
    public final PagerAdapter delegate;
    /**
     * Keys are real positions after the modulo, so looped positions that map to the same page
     * share one entry.
     */
    public final SparseArray childViews;
    /**
     * Display width in pixels, read on the first wrapped page; 0 means it has not been read yet.
     */
    public int screenWidth;
    public PagerHost pager;
    public boolean attached;
    public int loopMultiplier;
    public boolean infinite;
    /**
     * NaN, the default, disables wrapping. A value below 1 sets each page's width as that fraction
     * of the screen width.
     */
    public float slideRatio = Float.NaN;

    public InfinitePagerAdapter(PagerAdapter delegate) {
        this.childViews = new SparseArray();
        this.delegate = delegate;
        // With infinite on, getCount() reports delegate.getCount() * 400. For example, 5 real pages give 2000
        // positions.
        this.loopMultiplier = 400;
    }

    @Override
    public void notifyDataSetChanged() {
        // Notifies through the base implementation and then through the delegate, because
        // registerDataSetObserver stores observers on the delegate.
        super.notifyDataSetChanged();
        this.delegate.notifyDataSetChanged();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Only before the first finishUpdate call, the pager is moved to position 0 when the looped count
        // exceeds the real one.
        if (!this.attached && this.delegate.getCount()
                > 0 && this.getCount() > this.delegate.getCount()) {
            ((CaptureState) this.pager).setCurrentItem(0);
        }

        this.attached = true;
        this.delegate.finishUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // Maps a looped position to a real one; for example, position 1207 with 5 real pages
        // becomes 2.
        if (this.infinite && this.delegate.getCount() != 0) {
            position %= this.delegate.getCount();
        }

        Object realItem = this.delegate.instantiateItem(container, position);
        if (realItem instanceof View) {
            view = (View) realItem;
        }

        // The delegate may return either a View or a RecyclerView.ViewHolder; for a holder, the
        // page view is its itemView.
        if (realItem instanceof RecyclerView.ViewHolder) {
            view = ((RecyclerView.ViewHolder) realItem).itemView;
        }

        int childCount = container.getChildCount();

        int index;
        // Records the matching container child under its real position. destroyItem() removes it again.
        for (index = 0; index < childCount; ++index) {
            View child = container.getChildAt(index);
            if (this.isViewFromObject(child, realItem)) {
                this.childViews.put(position, child);
                break;
            }
        }

        Object result;
        if (this.shouldWrapChild()) {
            if (this.screenWidth == 0) {
                // Read only while the cached width is still 0, so the display metrics are queried
                // once per adapter.
                this.screenWidth = container.getResources().getDisplayMetrics().widthPixels;
            }

            // Wrap the page in a container so it can be narrower than the screen and centered
            result = new RelativeLayout(container.getContext());
            if (view.getLayoutParams() != null) {
                // The width is screenWidth times slideRatio, truncated; for example, 1080 × 0.75
                // gives 810 pixels.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((float) this.screenWidth
                        * this.slideRatio), -1);
                params.addRule(13, -1);
                view.setLayoutParams(params);
            }

            // A view can have only one parent, so the page leaves the pager container before
            // entering the wrapper, and the wrapper then takes its place.
            container.removeView(view);
            ((RelativeLayout) result).addView(view);
            container.addView((View) result);
        } else {
            result = realItem;
        }

        return result;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Applies the same modulo as instantiateItem, so the delegate and childViews see the real
        // position that was created.
        if (this.infinite && this.delegate.getCount() != 0) {
            position %= this.delegate.getCount();
        }

        // Unwraps a wrapper made in instantiateItem, so the delegate gets back its own page view rather than the
        // RelativeLayout.
        if (this.shouldWrapChild() && object instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) object;
            View child = layout.getChildAt(0);
            layout.removeAllViews();
            container.removeView(layout);
            this.delegate.destroyItem(container, position, child);
        } else {
            this.delegate.destroyItem(container, position, object);
        }

        // Drops the child recorded under this real position, which keeps childViews in step with
        // the live pages.
        this.childViews.remove(position);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return this.delegate.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        this.delegate.startUpdate(container);
    }

    @Override
    public Parcelable saveState() {
        return this.delegate.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        this.delegate.restoreState(state, loader);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        this.delegate.setPrimaryItem(container, position, object);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        this.delegate.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.delegate.unregisterDataSetObserver(observer);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reduces the position to a real one whether or not infinite is set; for example, position
        // 12 with 5 pages asks for title 2.
        return this.delegate.getPageTitle(position % this.delegate.getCount());
    }

    @Override
    public float getPageWidth(int position) {
        return this.delegate.getPageWidth(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return this.delegate.getItemPosition(object);
    }

    @Override
    public int getCount() {
        // An empty delegate reports 0 even when infinite is set, so no looped positions exist.
        // Without infinite, the real count is returned unchanged.
        return this.infinite ? (this.delegate.getCount() == 0 ? 0 : this.delegate.getCount()
                * this.loopMultiplier) : this.delegate.getCount();
    }

    public boolean shouldWrapChild() {
        // True only for a ratio that has been set and is below 1; NaN and ratios of 1 or more
        // leave pages unwrapped.
        return !Float.isNaN(this.slideRatio) && this.slideRatio < 1.0F;
    }

    public interface PagerHost {

    }
}
