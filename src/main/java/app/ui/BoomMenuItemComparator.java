/*
 * Orders boom menu items by label with the supplied collator, ignoring case.
 */
package app.ui;

import android.text.TextUtils;

import com.welsaro.screenlock.item.BoomMenuItem;

import java.text.Collator;
import java.util.Comparator;

public final class BoomMenuItemComparator implements Comparator {

    public final Collator collator;

    public BoomMenuItemComparator(final Collator collator) {
        this.collator = collator;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        final BoomMenuItem menuItem1 = (BoomMenuItem) o1;
        final BoomMenuItem menuItem2 = (BoomMenuItem) o2;

        // A null or empty label becomes "", so toLowerCase never runs on null.
        final String label1 = !TextUtils.isEmpty(menuItem1.getLabel()) ? menuItem1.getLabel() : "";
        final String label2 = !TextUtils.isEmpty(menuItem2.getLabel()) ? menuItem2.getLabel() : "";

        final String lowerCaseLabel1 = label1.toLowerCase();
        final String lowerCaseLabel2 = label2.toLowerCase();

        // Both labels are lowercased first, so labels that differ only in case become identical
        // strings and compare as 0 whatever the collator's strength.
        return collator.compare(lowerCaseLabel1, lowerCaseLabel2);
    }
}
