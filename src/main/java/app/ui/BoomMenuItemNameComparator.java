/*
 * Orders boom menu items by label with the supplied collator after lower-casing both labels, so
 * letter case never changes the order; a null or empty label is compared as an empty string.
 */
package app.ui;

import android.text.TextUtils;

import com.welsaro.screenlock.item.BoomMenuItem;

import java.text.Collator;
import java.util.Comparator;

/** Sorts boom menu items case-insensitively by their label. */
public final class BoomMenuItemNameComparator implements Comparator<BoomMenuItem> {
    public final Collator collator;

    public BoomMenuItemNameComparator(Collator collator) {
        this.collator = collator;
    }

    @Override
    public final int compare(BoomMenuItem o1, BoomMenuItem o2) {
        String name1 = TextUtils.isEmpty(o1.getLabel()) ? "" : o1.getLabel();
        String name2 = TextUtils.isEmpty(o2.getLabel()) ? "" : o2.getLabel();
        return collator.compare(name1.toLowerCase(), name2.toLowerCase());
    }
}
