package androidx.activity;

import java.util.concurrent.CopyOnWriteArrayList;

import functions.Action;
import results.Empty;

public abstract class m_2 {

    public Action<Empty> c;
    public boolean a = false;
    /**
     * Copy-on-write, so iterating while entries are added or removed never throws.
     */
    public final CopyOnWriteArrayList<a_2> b;

    public m_2() {
        this.b = new CopyOnWriteArrayList<a_2>();
    }

    public abstract void a();

}
