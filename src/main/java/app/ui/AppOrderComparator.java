/*
 * Orders picker entries so that the home app, the default dialer and the virtual keyboard
 * pseudo-entry lead the list, and sorts all other apps by lowercased label through a locale-aware
 * collator. The picker's loading task builds it with the resolved home and dialer package names
 * and hands it to Collections.sort.
 */
package app.ui;

import java.text.Collator;
import java.util.Comparator;

// Order: home app, dialer, virtual keyboard, then the rest by label
public final class AppOrderComparator implements Comparator<AppPickerDialog.AppItem> {

    public final Collator collator;
    public final String homePackage;
    public final String dialerPackage;

    public AppOrderComparator(String homePackageName, String dialerPackageName, Collator collator) {
        this.homePackage = homePackageName;
        this.dialerPackage = dialerPackageName;
        this.collator = collator;
    }

    @Override
    public int compare(AppPickerDialog.AppItem lhs, AppPickerDialog.AppItem rhs) {
        int result = 0;
        // Two entries with the same package, compared case-insensitively, fall back to a plain
        // lowercase label comparison, so two launcher activities from one package order by label.
        if (lhs.packageName.equalsIgnoreCase(rhs.packageName)) {
            result = lhs.label.toLowerCase().compareTo(rhs.label.toLowerCase());
        } else {
            // The checks run in a fixed priority order, so if lhs is the home app it comes first
            // even when rhs is the dialer.
            if (lhs.packageName.equalsIgnoreCase(homePackage)) {
                result = -1;
            } else if (rhs.packageName.equalsIgnoreCase(homePackage)) {
                result = 1;
            } else if (lhs.packageName.equalsIgnoreCase(dialerPackage)) {
                result = -1;
            } else if (rhs.packageName.equalsIgnoreCase(dialerPackage)) {
                result = 1;
            } else if (lhs.packageName.equalsIgnoreCase("pkg_name_virtual_keyboard")) {
                result = -1;
            } else if (rhs.packageName.equalsIgnoreCase("pkg_name_virtual_keyboard")) {
                result = 1;
            } else {
                String ls = lhs.label.toLowerCase();
                String rs = rhs.label.toLowerCase();
                result = this.collator.compare(ls, rs);
            }
        }
        return result;
    }
}
