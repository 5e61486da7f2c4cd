package androidx.activity;

import androidx.activity.result.e_2;

public final class f_2 implements Runnable {
    public final ComponentActivity$b registry;
    public final int requestCode;
    public final c.a_2.a_3 result;

    public f_2(ComponentActivity$b registry, int requestCode, c.a_2.a_3 result) {
        this.registry = registry;
        this.requestCode = requestCode;
        this.result = result;
    }

    @Override
    public final void run() {
        Object obj = this.result.a;
        e_2 registry = this.registry;
        String str = (String) registry.b.get(this.requestCode);
        // A request code with no mapped key drops the result.
        if (str != null) {
            e_2.a_2 entry = (e_2.a_2) registry.f.get(str);
            if (entry != null) {
                androidx.activity.result.a_2 callback = entry.a;
                if (callback != null) {
                    // Delivered at most once: the key must still be in e, and a later result for
                    // that key is dropped.
                    if (registry.e.remove(str)) {
                        callback.d(obj);
                    }
                    return;
                }
            }
            // With no entry or callback, the value is kept in g instead.
            registry.h.remove(str);
            registry.g.put(str, obj);
        }
    }
}
