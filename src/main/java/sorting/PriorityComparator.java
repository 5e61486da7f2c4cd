package sorting;

import com.welsaro.base.ad.AdConfigDOBase;

import java.util.Comparator;

/**
 * Orders ad configs by priority, the highest first, so AdController tries them in that order. The
 * kind is the value the caller passes (2 for ad configs).
 */
public final class PriorityComparator implements Comparator<AdConfigDOBase> {
    public final int kind;

    public PriorityComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(AdConfigDOBase first, AdConfigDOBase second) {
        return Integer.compare(second.getPriority(), first.getPriority());
    }
}
