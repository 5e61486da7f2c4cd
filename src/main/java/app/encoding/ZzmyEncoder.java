/*
 * Stateless writer for zzmy values, exposed as INSTANCE. Its static initializer runs three zzdf
 * builders, each built from the previous one's a() result wrapped in a map keyed by zzdj.class.
 * Unlike the chains that start at 1, the values given to a here are 3, 4 and 5.
 */
package app.encoding;

import com.google.android.gms.internal.mlkit_vision_barcode.zzdf;
import com.google.android.gms.internal.mlkit_vision_barcode.zzdj;
import com.google.android.gms.internal.mlkit_vision_barcode.zzmy;

import java.io.IOException;

public final class ZzmyEncoder implements encoding.ObjectWriter {
    public static final ZzmyEncoder INSTANCE;

    static {
        ZzmyEncoder zzmyEncoder = new ZzmyEncoder();
        INSTANCE = zzmyEncoder;
        // Field descriptors with their tags
        zzdf builder1 = new zzdf();
        // The chain starts at 3, so no builder in this class gets a set to 1 or 2.
        builder1.a = 3;
        // DescriptorHelper.nextBuilder takes the previous map and returns the builder configured
        // on the following line.
        zzdf builder2 = helpers.DescriptorHelper.nextBuilder(android.support.v4.media.Builders.singletonMap(zzdj.class, builder1.a()));
        builder2.a = 4;
        zzdf builder3 = helpers.DescriptorHelper.nextBuilder(android.support.v4.media.Builders.singletonMap(zzdj.class, builder2.a()));
        builder3.a = 5;
        // The builder with a set to 5 ends the chain through DescriptorHelper.finish.
        helpers.DescriptorHelper.finish(android.support.v4.media.Builders.singletonMap(zzdj.class, builder3.a()));
    }

    @Override // encoding.ObjectWriter
    public final void encode(Object obj, Object ctx) throws IOException {
        // A non-null argument of the wrong type throws ClassCastException.
        zzmy value = (zzmy) obj;
        encoding.ObjectContext context = (encoding.ObjectContext) ctx;
        throw null;
    }
}
