/*
 * Multimap that keeps each key's values in a list stored in the backing map given to its
 * constructor. totalSize counts the values across all keys. b adds one value under a key and
 * creates that key's list on first use. createAsMap and createKeySet build views over the same
 * backing map.
 */
package app.encoding;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public abstract class MapBasedMultimap extends AbstractMultimap implements Serializable {
    public transient int totalSize;
    public final transient Map map;

    public MapBasedMultimap(BackingMap map) {
        // Only an empty backing map is accepted, so totalSize, which starts at 0, matches its
        // contents; a non-empty map throws IllegalArgumentException.
        if (map.isEmpty()) {
            this.map = map;
            return;
        }
        throw new IllegalArgumentException();
    }

    @Override // app.encoding.AbstractMultimap
    public final AsMap createAsMap() {
        return new AsMap(this, this.map);
    }

    @Override // app.encoding.AbstractMultimap
    public final KeySet createKeySet() {
        return new KeySet(this, this.map);
    }

    @Override
    public final boolean b(Object key, Long value) {
        Map map = this.map;
        Collection collection = (Collection) map.get(key);
        if (collection == null) {
            // For a key's first value, a list with capacity 3 is filled and is stored only after
            // add succeeds, so this path never puts an empty list in the map. Example: b(k, 5) on
            // a new key gives k -> [5] and totalSize 1; a second b(k, 7) appends to give [5, 7]
            // and totalSize 2.
            ArrayList arrayList = new ArrayList(3);
            if (arrayList.add(value)) {
                this.totalSize++;
                map.put(key, arrayList);
                return true;
            }
            throw new AssertionError("New Collection violated the Collection spec");
        } else if (!collection.add(value)) {
            return false;
        } else {
            this.totalSize++;
            return true;
        }
    }
}
