package tasks;

import app.ui.MediaBrowserResultActivity;

/**
 * Posted by a tap on a page of the capture browser that is not the current one: the pager
 * scrolls to that page. kind is 1, the only kind posted.
 */
public final class PageSelectRunnable implements Runnable {
    public final int position;
    public final Object target;
    public final int kind;

    public PageSelectRunnable(int position, Object target, int kind) {
        this.position = position;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MediaBrowserResultActivity.PageHolder holder = (MediaBrowserResultActivity.PageHolder) target;
        holder.activity.galleryPager.viewPager.setCurrentItem(position, true);
    }
}
