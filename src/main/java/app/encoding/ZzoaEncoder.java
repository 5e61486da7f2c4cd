/*
 * Shared writer for zzoa values that outputs one field. Its static initializer builds a zzdf with
 * a set to 1 and wraps the a() result in a one-entry HashMap keyed by zzdj.class. That map, passed
 * through MapHelper.wrap, goes into FORMAT_DESCRIPTOR under the name "format". encode writes the
 * value's field a to the context under that descriptor.
 */
package app.encoding;

import com.google.android.gms.internal.mlkit_vision_barcode.zzdf;
import com.google.android.gms.internal.mlkit_vision_barcode.zzdj;
import com.google.android.gms.internal.mlkit_vision_barcode.zzoa;

import java.io.IOException;
import java.util.HashMap;

public final class ZzoaEncoder implements encoding.ObjectWriter {
    public static final ZzoaEncoder INSTANCE;
    /**
     * Built once at class load and reused by every encode call.
     */
    public static final encoding.FieldSpec FORMAT_DESCRIPTOR;

    static {
        ZzoaEncoder zzoaEncoder = new ZzoaEncoder();
        INSTANCE = zzoaEncoder;
        zzdf builder1 = new zzdf();
        builder1.a = 1;
        HashMap map = android.support.v4.media.Builders.singletonMap(zzdj.class, builder1.a());
        // Unlike the chained encoders, this single descriptor is kept in a static field and
        // carries the name "format".
        FORMAT_DESCRIPTOR = new encoding.FieldSpec("format", helpers.MapHelper.wrap(map));
    }

    @Override // encoding.ObjectWriter
    public final void encode(Object obj, Object ctx) throws IOException {
        // A non-null argument of another type throws ClassCastException before anything is
        // written.
        zzoa value = (zzoa) obj;
        encoding.ObjectContext context = (encoding.ObjectContext) ctx;
        // The only output: the value's field a, added under FORMAT_DESCRIPTOR.
        context.add(FORMAT_DESCRIPTOR, value.a);
    }
}
