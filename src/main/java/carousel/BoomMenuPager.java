package carousel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A page carousel: a ViewPager (CaptureState) whose adapter is wrapped in an InfinitePagerAdapter,
 * with an optional PageIndicator laid over it. Used for the boom menu pages and the media browser
 * gallery.
 */
public final class BoomMenuPager extends RelativeLayout {

    public enum ScrollMode {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * Handle given to the AutoScrollHandler; this$0 is the carousel it scrolls.
     */
    public static final class CarouselHost implements AutoScrollHandler.AutoScrollHost {
        public final BoomMenuPager this$0;

        public CarouselHost(BoomMenuPager carousel) {
            this.this$0 = carousel;
        }
    }

    public final CaptureState viewPager;
    public PageIndicator indicator;
    public InfinitePagerAdapter adapter;
    public ViewPager.OnPageChangeListener pageChangeListener;
    public ScrollMode scrollMode = ScrollMode.HORIZONTAL;
    /**
     * Part of the width one page takes (NaN: the full width).
     */
    public float pageRatio = Float.NaN;
    /**
     * Largest height in pixels, or 0 for none.
     */
    public int maxHeight;

    public BoomMenuPager(Context context) {
        super(context);
        viewPager = new CaptureState(context);
        addView(viewPager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the pages of pagerAdapter; null detaches the current ones.
     */
    public void setAdapter(PagerAdapter pagerAdapter) {
        if (pagerAdapter == null) {
            adapter = null;
            viewPager.setAdapter(null);
            return;
        }
        adapter = new InfinitePagerAdapter(pagerAdapter);
        adapter.pager = viewPager;
        adapter.slideRatio = pageRatio;
        viewPager.setAdapter(adapter);
    }

    /**
     * The listener gets the page changes; with an indicator shown, they pass through it.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
        if (indicator != null) {
            indicator.setPageChangeListener(listener);
        } else {
            viewPager.setOnPageChangeListener(listener);
        }
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item, false);
    }

    public void setHomeItem(int item) {
        viewPager.homeItem = item;
    }

    public void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    public void setScrollMode(ScrollMode mode) {
        scrollMode = mode;
    }

    /**
     * Each page takes ratio of the width, so the neighbours show beside it.
     */
    public void setMultiScreen(float ratio) {
        pageRatio = ratio;
        setClipChildren(false);
        viewPager.setClipChildren(false);
        if (adapter != null) {
            adapter.slideRatio = ratio;
        }
    }

    public void setMaxHeight(int height) {
        maxHeight = height;
        requestLayout();
    }

    /**
     * The adapter position after the current one, wrapping to 0 after the last.
     */
    public int getNextItem() {
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        int count = pagerAdapter == null ? 0 : pagerAdapter.getCount();
        int next = viewPager.getCurrentItemFake() + 1;
        return next < count ? next : 0;
    }

    /**
     * Adds the page indicator over the pager if it is not there yet.
     */
    public void ensureIndicator() {
        if (indicator != null) {
            return;
        }
        indicator = new PageIndicator(getContext());
        indicator.setViewPager(viewPager);
        indicator.setPageChangeListener(pageChangeListener);
        indicator.setIndicatorBuildListener(new IndicatorBinder(this));
        addView(indicator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Indicator getIndicator() {

        return indicator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
