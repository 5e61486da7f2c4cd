/*
 * Advances a carousel automatically. Each message carrying the private scroll code moves the
 * host's pager one page forward, wrapping from the last page to page 0, and then reposts the same
 * code after delayMillis so the cycle repeats. Messages with any other code are ignored. Once host
 * is null, nothing is reposted and the cycle ends.
 */
package carousel;

import android.os.Handler;
import android.os.Message;

import androidx.viewpager.widget.ViewPager;

public final class AutoScrollHandler extends Handler {
    /**
     * The handler checks for this code and reposts it, so only messages carrying it drive
     * scrolling.
     */
    private static final int SCROLL_WHAT = 87108;
    public final long delayMillis;
    public AutoScrollHost host;
    public boolean running = true;

    public AutoScrollHandler(BoomMenuPager.CarouselHost carousel, long autoScrollDelay) {
        this.host = carousel;
        this.delayMillis = autoScrollDelay;
    }

    @Override
    public void handleMessage(Message msg) {
        if (SCROLL_WHAT == msg.what) {
            if (host != null) {
                ((BoomMenuPager.CarouselHost) host).this$0.getNextItem();
                // Move to the next page, wrapping around to the first one
                BoomMenuPager carousel = ((BoomMenuPager.CarouselHost) host).this$0;
                ViewPager viewPager = carousel.viewPager;
                if (viewPager != null && viewPager.getAdapter() != null
                        && carousel.viewPager.getAdapter().getCount() > 0) {
                    int currentItemFake = carousel.viewPager.getCurrentItemFake();
                    // With a count of 4, fake item 2 becomes 3, while fake item 3 wraps back to 0.
                    if (currentItemFake < carousel.viewPager.getAdapter().getCount() - 1) {
                        currentItemFake++;
                    } else {
                        currentItemFake = 0;
                    }
                    carousel.viewPager.setCurrentItemFake(currentItemFake);
                }
                sendEmptyMessageDelayed(SCROLL_WHAT, delayMillis);
            }
        }
    }

    public interface AutoScrollHost {

    }
}
