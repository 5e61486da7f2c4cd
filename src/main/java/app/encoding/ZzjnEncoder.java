/*
 * Stateless writer for zzjn values, exposed as INSTANCE. Its static initializer runs four zzdf
 * builders in sequence with a set to 1, 2, 3 and 4. Each builder's a() result, wrapped in a map
 * keyed by zzdj.class, feeds the next step.
 */
package app.encoding;

import com.google.android.gms.internal.mlkit_vision_barcode.zzdf;
import com.google.android.gms.internal.mlkit_vision_barcode.zzdj;
import com.google.android.gms.internal.mlkit_vision_barcode.zzjn;

import java.io.IOException;

public final class ZzjnEncoder implements encoding.ObjectWriter {
    public static final ZzjnEncoder INSTANCE;

    static {
        ZzjnEncoder zzjnEncoder = new ZzjnEncoder();
        INSTANCE = zzjnEncoder;
        // Field descriptors with their tags
        zzdf builder1 = new zzdf();
        builder1.a = 1;
        // The previous builder's map goes to DescriptorHelper.nextBuilder, which yields the
        // builder whose a is assigned on the following line.
        zzdf builder2 = helpers.DescriptorHelper.nextBuilder(android.support.v4.media.Builders.singletonMap(zzdj.class, builder1.a()));
        builder2.a = 2;
        zzdf builder3 = helpers.DescriptorHelper.nextBuilder(android.support.v4.media.Builders.singletonMap(zzdj.class, builder2.a()));
        builder3.a = 3;
        zzdf builder4 = helpers.DescriptorHelper.nextBuilder(android.support.v4.media.Builders.singletonMap(zzdj.class, builder3.a()));
        builder4.a = 4;
        // The chain ends by passing the fourth map to DescriptorHelper.finish.
        helpers.DescriptorHelper.finish(android.support.v4.media.Builders.singletonMap(zzdj.class, builder4.a()));
    }

    @Override // encoding.ObjectWriter
    public final void encode(Object obj, Object ctx) throws IOException {
        // These casts throw ClassCastException for a non-null argument of another type.
        zzjn value = (zzjn) obj;
        encoding.ObjectContext context = (encoding.ObjectContext) ctx;
        throw null;
    }
}
