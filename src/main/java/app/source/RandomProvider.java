/*
 * Supplies a Random read from a holder field; the stored value is checked against null, labelled
 * with its expression text, then cast.
 */
package app.source;

import java.util.Random;

import checks.Preconditions2;

public final class RandomProvider extends RandomSourceBase {
    public final ThreadLocalHolder storage = new ThreadLocalHolder();

    @Override
    public final Random getRandom() {
        final Object value = storage.get();
        Preconditions2.checkExpressionValue(value, "implStorage.get()");
        return (Random) value;
    }

}
