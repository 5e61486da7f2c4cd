/*
 * Stateless writer for zzly values, exposed as INSTANCE. At class load a chain of six zzdf
 * builders is run, with a set to 1 through 6 in order. Each builder's a() result is wrapped in a
 * one-entry map keyed by zzdj.class before it is handed on. encode casts its arguments to zzly and
 * encoding.ObjectContext.
 */
package app.encoding;

import com.google.android.gms.internal.mlkit_vision_barcode.zzdf;
import com.google.android.gms.internal.mlkit_vision_barcode.zzdj;
import com.google.android.gms.internal.mlkit_vision_barcode.zzly;

import java.io.IOException;

public final class ZzlyEncoder implements encoding.ObjectWriter {
    public static final ZzlyEncoder INSTANCE;

    static {
        ZzlyEncoder zzlyEncoder = new ZzlyEncoder();
        // Assigned before the builder chain runs.
        INSTANCE = zzlyEncoder;
        // Field descriptors with their tags
        zzdf builder1 = new zzdf();
        builder1.a = 1;
        // DescriptorHelper.nextBuilder receives the previous builder's map and returns the builder
        // whose a is set on the next line.
        zzdf builder2 = helpers.DescriptorHelper.nextBuilder(android.support.v4.media.Builders.singletonMap(zzdj.class, builder1.a()));
        builder2.a = 2;
        zzdf builder3 = helpers.DescriptorHelper.nextBuilder(android.support.v4.media.Builders.singletonMap(zzdj.class, builder2.a()));
        builder3.a = 3;
        zzdf builder4 = helpers.DescriptorHelper.nextBuilder(android.support.v4.media.Builders.singletonMap(zzdj.class, builder3.a()));
        builder4.a = 4;
        zzdf builder5 = helpers.DescriptorHelper.nextBuilder(android.support.v4.media.Builders.singletonMap(zzdj.class, builder4.a()));
        builder5.a = 5;
        zzdf builder6 = helpers.DescriptorHelper.nextBuilder(android.support.v4.media.Builders.singletonMap(zzdj.class, builder5.a()));
        builder6.a = 6;
        // The sixth builder's map is passed to DescriptorHelper.finish instead of building a
        // seventh.
        helpers.DescriptorHelper.finish(android.support.v4.media.Builders.singletonMap(zzdj.class, builder6.a()));
    }

    @Override // encoding.ObjectWriter
    public final void encode(Object obj, Object ctx) throws IOException {
        // Casting a non-null argument of another type throws ClassCastException.
        zzly value = (zzly) obj;
        encoding.ObjectContext context = (encoding.ObjectContext) ctx;
        throw null;
    }
}
