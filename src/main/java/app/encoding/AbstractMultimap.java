/*
 * Base for a multimap that implements zzcp through two lazily built views: zzp returns a map view
 * from createAsMap and zzq a key-set view from createKeySet. Each view is built on the first call
 * and then cached in a transient field. equals, hashCode and toString all go through the zzp map,
 * so two zzcp objects count as equal exactly when their map views are equal.
 */
package app.encoding;

import com.google.android.gms.internal.mlkit_vision_barcode.zzcp;

import java.util.Map;
import java.util.Set;

public abstract class AbstractMultimap implements zzcp {
    public transient Set keySet;
    public transient Map asMap;

    public abstract AsMap createAsMap();

    public abstract KeySet createKeySet();

    @Override
    public final boolean equals(Object other) {
        // Identity returns true at once; null or any object that is not a zzcp returns false.
        if (other != this) {
            if (other instanceof zzcp) {
                return zzp().equals(((zzcp) other).zzp());
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return zzp().hashCode();
    }

    @Override
    public final String toString() {
        // Prints the AsMap view's submap, so the text shows the same contents that equals and
        // hashCode compare.
        return ((AsMap) zzp()).submap.toString();
    }

    @Override // com.google.android.gms.internal.mlkit_vision_barcode.zzcp
    public final Map zzp() {
        // Later calls return the same cached view; createAsMap runs again only while the field is
        // still null.
        Map map = this.asMap;
        if (map == null) {
            AsMap createAsMap = createAsMap();
            this.asMap = createAsMap;
            return createAsMap;
        }
        return map;
    }

    @Override // com.google.android.gms.internal.mlkit_vision_barcode.zzcp
    public final Set zzq() {
        Set set = this.keySet;
        // Built at most once per cached field, the same way zzp builds the map view.
        if (set == null) {
            KeySet createKeySet = createKeySet();
            this.keySet = createKeySet;
            return createKeySet;
        }
        return set;
    }
}
