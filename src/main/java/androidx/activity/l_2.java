package androidx.activity;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import functions.Action;
import results.Empty;

public final class l_2 {

    public boolean d;
    public final Executor a;
    public final Action<Empty> b;
    public final Object c;
    public final ArrayList e;

    public l_2(ComponentActivity.e_2 executor, c_2 reportCallback) {
        this.a = executor;
        this.b = reportCallback;
        c = new Object();
        e = new ArrayList();
    }

    // Marks the report as done and runs every pending callback once.
    public final void a() {
        // Callbacks run while holding c, so another thread locking c waits for the whole loop. d
        // is set before any callback runs.
        synchronized (c) {
            d = true;

            for (Action pendingCallback : (ArrayList<Action>) e) {
                pendingCallback.invoke();
            }

            e.clear();
        }
    }

}
