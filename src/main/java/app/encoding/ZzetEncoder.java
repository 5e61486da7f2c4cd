/*
 * Stateless writer for zzet values, reached through the shared INSTANCE. At class load a chain of
 * four zzdf builders is run, with a set to 1 through 4. Each builder's a() result is wrapped in a
 * one-entry map keyed by zzdj.class and passed to DescriptorHelper.
 */
package app.encoding;

import com.google.android.gms.internal.mlkit_vision_barcode.zzdf;
import com.google.android.gms.internal.mlkit_vision_barcode.zzdj;
import com.google.android.gms.internal.mlkit_vision_barcode.zzet;

import java.io.IOException;

public final class ZzetEncoder implements encoding.ObjectWriter {
    public static final ZzetEncoder INSTANCE;

    static {
        ZzetEncoder zzetEncoder = new ZzetEncoder();
        INSTANCE = zzetEncoder;
        // Field descriptors with their tags
        zzdf builder1 = new zzdf();
        builder1.a = 1;
        // nextBuilder takes the previous builder's map and returns the next builder, so each
        // builder's a is set before its a() is read.
        zzdf builder2 = helpers.DescriptorHelper.nextBuilder(android.support.v4.media.Builders.singletonMap(zzdj.class, builder1.a()));
        builder2.a = 2;
        zzdf builder3 = helpers.DescriptorHelper.nextBuilder(android.support.v4.media.Builders.singletonMap(zzdj.class, builder2.a()));
        builder3.a = 3;
        zzdf builder4 = helpers.DescriptorHelper.nextBuilder(android.support.v4.media.Builders.singletonMap(zzdj.class, builder3.a()));
        builder4.a = 4;
        // The fourth map is handed to DescriptorHelper.finish rather than nextBuilder.
        helpers.DescriptorHelper.finish(android.support.v4.media.Builders.singletonMap(zzdj.class, builder4.a()));
    }

    @Override // encoding.ObjectWriter
    public final void encode(Object obj, Object ctx) throws IOException {
        // Arguments of the wrong type cause a ClassCastException on these casts.
        zzet value = (zzet) obj;
        encoding.ObjectContext context = (encoding.ObjectContext) ctx;
        throw null;
    }
}
