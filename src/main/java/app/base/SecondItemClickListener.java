/*
 * Handles a tap in a BaseDialogFragment's plain list (secondItems): it passes the tapped index to
 * the owner's secondItemListener if one is set, then always dismisses the dialog.
 */
package app.base;

import android.content.DialogInterface;

public final class SecondItemClickListener implements DialogInterface.OnClickListener {

    public final BaseDialogFragment owner;

    public SecondItemClickListener(BaseDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseDialogFragment.ItemSelectListener listener = owner.secondItemListener;
        if (listener != null) {
            listener.onItemSelected(which);
        }
        owner.dismissSafely();
    }
}
