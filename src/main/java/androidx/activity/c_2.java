package androidx.activity;

import database.cursor.Invokable;

/**
 * Each invoke() calls ComponentActivity.e afresh. This class caches nothing.
 */
public final class c_2 implements Invokable {
    public final ComponentActivity activity;

    public c_2(ComponentActivity componentActivity) {
        this.activity = componentActivity;
    }

    @Override
    public final Object invoke() {
        return ComponentActivity.e(this.activity);
    }
}
