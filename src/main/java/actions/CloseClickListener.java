package actions;

import app.base.BaseDialogFragment;
import app.ui.AnimationSettingFragment;

/**
 * Positive-button listener that closes a dialog. The id names the caller: 10 is the cancel button
 * of the lock-animation dialog while the animation is off.
 */
public final class CloseClickListener implements BaseDialogFragment.PositiveListener {
    public final int id;
    public final Object target;

    public CloseClickListener(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onPositive() {
        ((AnimationSettingFragment) this.target).dismissSafely();
    }
}
