package app.base;

import android.content.DialogInterface;

/**
 * Passes the chosen index to the owner's itemListener, if one is set, and then always dismisses
 * the dialog.
 */
public final class ItemClickListener implements DialogInterface.OnClickListener {
    public final BaseDialogFragment owner;

    public ItemClickListener(BaseDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseDialogFragment.ItemSelectListener itemListener = owner.itemListener;
        if (itemListener != null) {
            itemListener.onItemSelected(which);
        }
        owner.dismissSafely();
    }
}
