/*
 * Base for contracts that turn an input into a launch Intent, and the returned code and Intent
 * into an output. Inputs and outputs are typed Object, so subclasses cast them.
 * getSynchronousResult lets a subclass answer without launching; this default checks that context
 * is non-null and returns null, meaning a launch is needed.
 */
package app.result.contract;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("unused")
public abstract class ActivityResultContract<I, O> {

    @NonNull
    public abstract Intent createIntent(@NonNull ComponentActivity context, Object input);

    @Nullable
    public SynchronousResult getSynchronousResult(@NonNull final ComponentActivity context, final Object input) {
        Intrinsics.checkNotNullParameter(context, "context");

        return null;
    }

    public abstract Object parseResult(@Nullable Intent intent, int resultCode);

    public static final class SynchronousResult<T> {

        public final T value;

        public SynchronousResult(T value) {
            this.value = value;
        }
    }
}
