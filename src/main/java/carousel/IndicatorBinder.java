/*
 * Holds the carousel it was created for and serves as a PageIndicator build listener.
 */
package carousel;

public final class IndicatorBinder implements PageIndicator.IndicatorBuildListener {
    public final BoomMenuPager carousel;

    public IndicatorBinder(BoomMenuPager carousel) {
        this.carousel = carousel;
    }
}
