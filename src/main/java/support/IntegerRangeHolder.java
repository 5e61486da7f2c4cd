package support;

import android.util.Range;

import quirks.RangeComponent;

/**
 * Holds the range of the {@link RangeComponent} found by a {@link CallbackAdapter}, or {@code null}.
 */
public final class IntegerRangeHolder {
    public final Range<Integer> range;
    /**
     * Read once at construction. It is null unless a component of exactly the RangeComponent class
     * is present, because findComponent ignores subclasses.
     */
    public IntegerRangeHolder(CallbackAdapter adapter) {
        RangeComponent rc = (RangeComponent) adapter.findComponent(RangeComponent.class);
        if(rc == null) {
            range = null;
        } else {
            range = rc.range;
        }
    }
}
