package carousel;

import android.content.Context;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager inside a BoomMenuPager. Its adapter is an InfinitePagerAdapter, which may repeat
 * the real pages; getCurrentItem and setCurrentItem speak of real pages, getCurrentItemFake of the
 * adapter position. The home item is the real page the PageIndicator marks as home.
 */
public final class CaptureState extends ViewPager implements InfinitePagerAdapter.PagerHost {
    public int homeItem;

    public CaptureState(Context context) {
        super(context);
    }

    /**
     * The number of real pages: the wrapped adapter's count.
     */
    private int getRealCount() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof InfinitePagerAdapter) {
            return ((InfinitePagerAdapter) adapter).delegate.getCount();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public int getCurrentItem() {
        int fake = super.getCurrentItem();
        int count = getRealCount();
        return count > 0 ? fake % count : fake;
    }

    public int getCurrentItemFake() {
        return super.getCurrentItem();
    }

    /**
     * Moves to the adapter position item, smoothly.
     */
    public void setCurrentItemFake(int item) {
        super.setCurrentItem(item, true);
    }


    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * Moves to the real page item; in a looping adapter the nearest copy in the current loop is
     * used.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int count = getRealCount();
        PagerAdapter adapter = getAdapter();
        if (count > 0 && adapter != null && adapter.getCount() > count) {
            int fake = super.getCurrentItem();
            item = fake - fake % count + item % count;
        }
        super.setCurrentItem(item, smoothScroll);
    }

    public void setPage(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    public int getHomeItem() {
        return homeItem;
    }
}
