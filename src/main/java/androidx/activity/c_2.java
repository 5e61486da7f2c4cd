/*
 * Wraps ComponentActivity.reportFullyDrawn as a Kotlin Function0, so code that takes a no-argument
 * function can trigger that report and receive Unit.
 */
package androidx.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Each invoke() calls ComponentActivity.reportFullyDrawn afresh. This class caches nothing.
 */
public final class c_2 implements Function0<Unit> {
    public final ComponentActivity activity;

    public c_2(ComponentActivity componentActivity) {
        this.activity = componentActivity;
    }

    @Override
    public final Unit invoke() {
        this.activity.reportFullyDrawn();
        return Unit.INSTANCE;
    }
}
