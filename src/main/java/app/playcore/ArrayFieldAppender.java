/*
 * Builds a larger array from the current one, taken from a(), plus new items, and passes it to
 * b(). appendList puts the new items after the old ones, while appendCollection puts them before.
 */
package app.playcore;

import com.google.android.gms.internal.ads.ka_2;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

public final class ArrayFieldAppender extends ka_2 {

    public ArrayFieldAppender(Object instance, Field field, Class fieldNewType) {
        // Array.newInstance(fieldNewType, 0).getClass() turns an element type into its array type,
        // so String becomes String[].
        super(instance, field, Array.newInstance(fieldNewType, 0).getClass());
    }

    public final void appendList(List list) {
        Object oldArray = a();
        int oldLength = 0;
        if (oldArray != null) {
            oldLength = ((Object[]) oldArray).length;
        }
        // A null old array counts as length 0. The element type comes from the array type of the
        // Field cast from q, so an item not assignable to it throws ArrayStoreException.
        Object[] newArray = (Object[]) Array.newInstance(((Field) q).getType().getComponentType(), list.size() + oldLength);
        if (oldArray != null) {
            System.arraycopy(oldArray, 0, newArray, 0, ((Object[]) oldArray).length);
        }
        for (Object item: list) {
            // oldLength also serves as the write index, so items land right after the copied ones:
            // old [a, b] plus [c] gives [a, b, c].
            newArray[oldLength] = item;
            oldLength++;
        }
        b(newArray);
    }

    public final void appendCollection(Collection collection) {
        Object oldArray = a();
        int oldLength = oldArray == null ? 0 : ((Object[]) oldArray).length;
        Object[] newMultidexElements = (Object[]) Array.newInstance(((Field) q).getType().getComponentType(), collection.size() + oldLength);
        if (oldArray != null) {
            // Old elements move to start at collection.size(), which leaves the front free: old
            // [a, b] plus [c] gives [c, a, b].
            System.arraycopy(oldArray, 0, newMultidexElements, collection.size(), oldLength);
        }
        int index = 0;
        for (Object obj : collection) {
            newMultidexElements[index] = obj;
            index++;
        }
        b(newMultidexElements);
    }
}
