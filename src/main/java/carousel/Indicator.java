package carousel;

/**
 * The page indicator a BoomMenuPager shows (see {@link BoomMenuPager#getIndicator()}); the one
 * kind is PageIndicator, which callers configure through its fields.
 */
public interface Indicator {
}
