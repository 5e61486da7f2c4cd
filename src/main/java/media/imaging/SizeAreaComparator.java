/*
 * Orders sizes by pixel area, ascending or descending according to the flag.
 */
package media.imaging;

import android.util.Size;

import java.util.Comparator;

public final class SizeAreaComparator implements Comparator<Size> {
    public boolean descending = false;

    public SizeAreaComparator(boolean descending) {
        this.descending = descending;
    }

    @Override
    public int compare(Size left, Size right) {
        // Long products avoid int overflow: 50000x50000 would overflow as an int.
        int signum = Long.signum(((long) left.getWidth() * left.getHeight()) - ((long) right.getWidth() * right.getHeight()));
        if (descending) {
            signum *= -1;
        }
        return signum;
    }
}
