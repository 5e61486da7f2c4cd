/*
 * Handles a BaseDialogFragment's negative button: it calls the owner's negativeListener if one is
 * still set, then always dismisses the owner, so the listener never has to close the dialog.
 */
package app.base;

import android.content.DialogInterface;

public final class NegativeClickListener implements DialogInterface.OnClickListener {
    public final BaseDialogFragment owner;

    public NegativeClickListener(BaseDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseDialogFragment.NegativeListener listener = owner.negativeListener;
        if (listener != null) {
            listener.onNegative();
        }
        owner.dismissSafely();
    }
}
