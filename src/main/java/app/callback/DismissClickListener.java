package app.callback;

import app.base.BaseDialogFragment;

/**
 * Negative button that only closes its dialog (BaseDialogFragment dismisses the dialog after any
 * negative click), e.g. "keep editing" in BaseActivity's discard dialog.
 */
public final class DismissClickListener implements BaseDialogFragment.NegativeListener {
    public final int kind;

    public DismissClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onNegative() {
    }
}
