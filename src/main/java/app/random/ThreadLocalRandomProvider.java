/*
 * Returns the calling thread's ThreadLocalRandom from b() after Kotlin's Intrinsics confirms that
 * current() gave a non-null value, so each thread gets its own generator.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import app.source.a_2;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class ThreadLocalRandomProvider extends a_2 {

    @NotNull
    @Override
    public final Random b() {
        //noinspection NewApi
        final ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "current()");
        return current;
    }
}
