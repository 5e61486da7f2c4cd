package app.click;

import android.content.DialogInterface;

import app.base.BaseDialogFragment;

/**
 * Button listener of BaseDialogFragment's dialog. Kind 1 is the positive button: it runs the
 * owner's positive callback, if one is set, and then dismisses the dialog (a dialog whose
 * positive button is set with cancelable false gets its own click listener in onStart instead).
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BaseDialogFragment owner;

    public DialogActionListener(int kind, BaseDialogFragment owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            BaseDialogFragment.PositiveListener listener = owner.positiveListener;
            if (listener != null) {
                listener.onPositive();
            }
            owner.dismissSafely();
        }
    }
}
