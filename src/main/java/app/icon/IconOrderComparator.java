/*
 * Sorts IconInfo entries so that entries fixed on top come before all others, and entries within
 * each group go in ascending mOrder.
 */
package app.icon;

import com.welsaro.base.icon.IconInfo;

import java.util.Comparator;

public final class IconOrderComparator implements Comparator {
    public final int sortMode;

    public IconOrderComparator(int sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public final int compare(final Object obj, final Object obj2) {
        IconInfo iconInfo = (IconInfo) obj;
        IconInfo iconInfo2 = (IconInfo) obj2;
        int order;
        int otherOrder;
        if (iconInfo.mIsFixedOnTop && iconInfo2.mIsFixedOnTop) {
            order = iconInfo.mOrder;
            otherOrder = iconInfo2.mOrder;
        } else {
            if (iconInfo.mIsFixedOnTop) {
                return -1;
            }
            if (iconInfo2.mIsFixedOnTop) {
                return 1;
            }
            if (this.sortMode == 17) {
                order = iconInfo.mOrder;
                otherOrder = iconInfo2.mOrder;
            } else {
                order = iconInfo.mOrder;
                otherOrder = iconInfo2.mOrder;
            }
        }
        return order - otherOrder;
    }
}
