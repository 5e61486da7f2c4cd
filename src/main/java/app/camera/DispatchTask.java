package app.camera;

import com.welsaro.screenlock.PhoneShakingSettingActivity;
import com.welsaro.screenlock.SimiLabActivity;

/**
 * A Runnable that carries a target and an argument, with kind picking the action: a settings row
 * was handed to its list (argument the row key). Kind 13: the target is PhoneShakingSettingActivity,
 * whose row hook gets the key. Every other kind reaches the default branch: the target is
 * SimiLabActivity's list adapter, and that list has no per-row work.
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
            case 13:
                ((PhoneShakingSettingActivity) this.target).onActionSelected((String) this.argument);
                return;
            default:
                ((SimiLabActivity.ItemListAdapter) this.target).getClass();
                return;
        }
    }
}
