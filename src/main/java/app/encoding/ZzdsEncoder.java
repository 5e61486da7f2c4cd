/*
 * Stateless writer for zzds values, shared through INSTANCE. Class loading runs a three-step chain
 * of zzdf builders with a set to 1, 2 and 3. Each builder's a() is wrapped in a map keyed by
 * zzdj.class before the next step.
 */
package app.encoding;

import com.google.android.gms.internal.mlkit_vision_barcode.zzdf;
import com.google.android.gms.internal.mlkit_vision_barcode.zzdj;
import com.google.android.gms.internal.mlkit_vision_barcode.zzds;

import java.io.IOException;

public final class ZzdsEncoder implements encoding.ObjectWriter {
    public static final ZzdsEncoder INSTANCE;

    static {
        ZzdsEncoder zzdsEncoder = new ZzdsEncoder();
        INSTANCE = zzdsEncoder;
        // Field descriptors with their tags
        zzdf builder1 = new zzdf();
        builder1.a = 1;
        // Each builder's map is passed to DescriptorHelper.nextBuilder to get the following
        // builder, so a is set in increasing order.
        zzdf builder2 = helpers.DescriptorHelper.nextBuilder(android.support.v4.media.Builders.singletonMap(zzdj.class, builder1.a()));
        builder2.a = 2;
        zzdf builder3 = helpers.DescriptorHelper.nextBuilder(android.support.v4.media.Builders.singletonMap(zzdj.class, builder2.a()));
        builder3.a = 3;
        // The third map goes to DescriptorHelper.finish, which closes the chain.
        helpers.DescriptorHelper.finish(android.support.v4.media.Builders.singletonMap(zzdj.class, builder3.a()));
    }

    @Override // encoding.ObjectWriter
    public final void encode(Object obj, Object ctx) throws IOException {
        // A non-null argument of the wrong type fails here with ClassCastException.
        zzds value = (zzds) obj;
        encoding.ObjectContext context = (encoding.ObjectContext) ctx;
        throw null;
    }
}
