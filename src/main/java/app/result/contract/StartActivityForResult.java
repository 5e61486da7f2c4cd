/*
 * Launches a caller-built Intent unchanged and wraps the returned result code and Intent, which
 * may be null, in an ActivityResult. It keeps the inherited null synchronous result, so every
 * request launches.
 */
package app.result.contract;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("unused")
public final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {

    @NonNull
    @Override
    public final Intent createIntent(@NonNull final ComponentActivity context, final Object input) {
        // Input must be an Intent; anything else throws ClassCastException at this cast.
        final Intent intent = (Intent) input;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "input");

        return intent;
    }

    @NonNull
    @Override
    public final Object parseResult(@Nullable final Intent intent, final int resultCode) {
        return new ActivityResult(resultCode, intent);
    }
}
