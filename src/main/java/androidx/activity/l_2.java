/*
 * Lets callbacks wait for a one-time completion: a() sets d and drains the pending list e, both
 * while holding the lock object c.
 */
package androidx.activity;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class l_2 {

    public boolean d;
    public final Executor a;
    public final Function0<Unit> b;
    public final Object c;
    public final ArrayList e;

    public l_2(Executor executor, c_2 reportCallback) {
        this.a = executor;
        this.b = reportCallback;
        c = new Object();
        e = new ArrayList();
    }

    // Marks the report as done and runs every pending callback once.
    public final void a() {
        // Callbacks run while c is held, so any other thread locking c waits until every callback
        // returns.
        synchronized (c) {
            d = true;

            for (Function0 pendingCallback : (ArrayList<Function0>) e) {
                pendingCallback.invoke();
            }

            e.clear();
        }
    }

}
