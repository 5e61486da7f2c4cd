package app.camera;

import com.welsaro.screenlock.SimiLabActivity;

/**
 * A Runnable that carries a target and an argument, with kind picking the action. Every kind
 * reaches the default branch: a settings row was handed to its list (target the list's adapter,
 * argument the row key), and SimiLabActivity's list has no per-row work.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default:
                ((SimiLabActivity.ItemListAdapter) this.target).getClass();
                return;
        }
    }
}
