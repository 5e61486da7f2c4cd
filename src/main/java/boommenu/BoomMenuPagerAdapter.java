/*
 * Serves each page's prebuilt root view to a ViewPager; the view itself is the object the pager
 * tracks, so isViewFromObject is an identity check and destroyItem only removes the view, which
 * the page keeps.
 */
package boommenu;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public final class BoomMenuPagerAdapter extends PagerAdapter
{
    public final ArrayList<BoomMenuPage> pages;

    public BoomMenuPagerAdapter(ArrayList<BoomMenuPage> pages)
    {
        this.pages = pages;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object view)
    {
        container.removeView((ViewGroup) view);
    }

    @Override
    public final int getCount()
    {
        return this.pages.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
        ViewGroup page = pages.get(position).rootView;
        // A view can have only one parent, so it is added only when not already in the container.
        if (container.indexOfChild(page) == -1)
        {
            container.addView(page);
        }
        return page;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object)
    {
        return (view == object);
    }
}
