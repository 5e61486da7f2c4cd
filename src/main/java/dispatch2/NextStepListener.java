package dispatch2;

import com.welsaro.screenlock.AccessibilitySetupActivity;

import app.base.BaseDialogFragment;

/**
 * "Next step" button callback of the app's dialogs; {@code kind} selects what runs with
 * {@code owner} and {@code arg}.
 */
public final class NextStepListener implements BaseDialogFragment.NegativeListener {
    public final Object owner;
    public final int kind;
    public final Object arg;

    public NextStepListener(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void onNegative() {
        switch (kind) {
            case 10:
                // After the permission rows, the accessibility setup goes on with its service
                // dialog.
                ((AccessibilitySetupActivity) arg).showServiceDialog();
                break;
            default:
                break;
        }
    }
}
