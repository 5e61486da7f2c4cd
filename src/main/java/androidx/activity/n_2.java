package androidx.activity;

import android.window.OnBackInvokedCallback;

import kotlin.jvm.functions.Function0;

public final class n_2 implements OnBackInvokedCallback {

    public final int a;

    public final Object b;

    public n_2(final int kind, final Object callback) {
        this.a = kind;
        this.b = callback;
    }

    @Override
    public final void onBackInvoked() {
        // Kind 0 expects a Function0, and any other kind expects a Runnable. A mismatched b throws
        // ClassCastException on back.
        switch (a) {
            case 0:
                final Function0 onBackInvoked = (Function0) this.b;
                onBackInvoked.invoke();
                break;
            default:
                ((Runnable) this.b).run();
                break;
        }
    }
}
