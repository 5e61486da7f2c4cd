package android.support.v4.media;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Small builders the compiler outlined from their callers.
 */
public final class Builders {

    /**
     * A builder that already holds the two strings, for the caller to go on appending.
     */
    public static StringBuilder stringBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    /**
     * A one-entry map from the annotation type to its value, as a field descriptor's properties.
     */
    public static HashMap singletonMap(Class type, Object value) {
        HashMap map = new HashMap();
        map.put(type, value);
        return map;
    }

    /**
     * An explicit intent for the given component with the given action.
     */
    public static Intent actionIntent(Context context, Class component, String action) {
        Intent intent = new Intent(context, component);
        intent.setAction(action);
        return intent;
    }
}
