/*
 * Stateless writer for zzlz values, shared through INSTANCE. Its static initializer builds a
 * single zzdf with a set to 1 and passes a() to DescriptorHelper.finish, wrapped in a map keyed by
 * zzdj.class.
 */
package app.encoding;

import com.google.android.gms.internal.mlkit_vision_barcode.zzdf;
import com.google.android.gms.internal.mlkit_vision_barcode.zzdj;
import com.google.android.gms.internal.mlkit_vision_barcode.zzlz;

import java.io.IOException;

public final class ZzlzEncoder implements encoding.ObjectWriter {
    public static final ZzlzEncoder INSTANCE;

    static {
        ZzlzEncoder zzlzEncoder = new ZzlzEncoder();
        INSTANCE = zzlzEncoder;
        // Field descriptor with its tag
        zzdf builder1 = new zzdf();
        builder1.a = 1;
        // With only one builder there is no nextBuilder step; its map goes straight to finish.
        helpers.DescriptorHelper.finish(android.support.v4.media.Builders.singletonMap(zzdj.class, builder1.a()));
    }

    @Override // encoding.ObjectWriter
    public final void encode(Object obj, Object ctx) throws IOException {
        // A non-null argument of the wrong type throws ClassCastException.
        zzlz value = (zzlz) obj;
        encoding.ObjectContext context = (encoding.ObjectContext) ctx;
        throw null;
    }
}
