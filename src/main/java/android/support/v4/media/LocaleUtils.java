/*
 * Two thin wrappers: one builds a Spliterator over a whole array with a fixed characteristics
 * mask, and the other returns a LocaleList's entry at index 0.
 */
package android.support.v4.media;

import android.os.LocaleList;

import java.util.Locale;
import java.util.Spliterator;
import java.util.Spliterators;

public final class LocaleUtils {
    public static Spliterator spliteratorOf(Object[] array) {
        final Spliterator spliterator = Spliterators.spliterator(array, 1297);
        return spliterator;
    }

    public static Locale getFirstLocale(LocaleList localeList) {
        final Locale locale = localeList.get(0);
        return locale;
    }

}
