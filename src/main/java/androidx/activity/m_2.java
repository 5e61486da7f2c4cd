/*
 * Abstract base with a boolean a that starts false, a settable callback c, and a copy-on-write
 * list b of Cancellable entries.
 */
package androidx.activity;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class m_2 {

    public Function0<Unit> c;
    public boolean a = false;
    public final CopyOnWriteArrayList<Cancellable> b;

    public m_2() {
        this.b = new CopyOnWriteArrayList<Cancellable>();
    }

    public abstract void a();

}
