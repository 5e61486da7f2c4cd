/*
 * Stateless writer for zzlx values, shared through INSTANCE. Its static initializer runs two zzdf
 * builders, with a set to 1 and then 2. Each builder's a() result is wrapped in a map keyed by
 * zzdj.class.
 */
package app.encoding;

import com.google.android.gms.internal.mlkit_vision_barcode.zzdf;
import com.google.android.gms.internal.mlkit_vision_barcode.zzdj;
import com.google.android.gms.internal.mlkit_vision_barcode.zzlx;

import java.io.IOException;

public final class ZzlxEncoder implements encoding.ObjectWriter {
    public static final ZzlxEncoder INSTANCE;

    static {
        ZzlxEncoder zzlxEncoder = new ZzlxEncoder();
        INSTANCE = zzlxEncoder;
        // Field descriptors with their tags
        zzdf builder1 = new zzdf();
        builder1.a = 1;
        // The first builder's map is passed to DescriptorHelper.nextBuilder, which returns the
        // second builder.
        zzdf builder2 = helpers.DescriptorHelper.nextBuilder(android.support.v4.media.Builders.singletonMap(zzdj.class, builder1.a()));
        builder2.a = 2;
        // The second map goes to DescriptorHelper.finish, ending the two-step chain.
        helpers.DescriptorHelper.finish(android.support.v4.media.Builders.singletonMap(zzdj.class, builder2.a()));
    }

    @Override // encoding.ObjectWriter
    public final void encode(Object obj, Object ctx) throws IOException {
        // ClassCastException results if a non-null argument has another type.
        zzlx value = (zzlx) obj;
        encoding.ObjectContext context = (encoding.ObjectContext) ctx;
        throw null;
    }
}
