/*
 * Click listener whose kind code picks among three actions, with up to three untyped arguments
 * cast to the types that action needs. Callers must pair each kind with the matching argument
 * types, or the casts throw ClassCastException at click time.
 */
package app.ui;

import android.net.Uri;
import android.view.View;

import com.android.billingclient.api.ProductDetails;
import com.welsaro.screenlock.SubscribeActivity;
import com.welsaro.screenlock.item.BoomMenuItem;

public final class MultiClickListener implements View.OnClickListener {
    public final int kind;
    public final Object arg1, arg2, arg3;

    public MultiClickListener(int kind, Object arg1, Object arg2, Object arg3) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object arg3 = this.arg3;
        Object arg2 = this.arg2;
        Object arg1 = this.arg1;
        switch (kind) {
            case 0:
                // Kind 0 edits a BoomMenuChooserActivity's selection. Nothing happens if
                // activityRef.get() returns null. In multi-select mode a checked row is unchecked,
                // its matching selected item is removed, and the count and header are refreshed.
                // An unchecked row is checked and goes to handleItemClick. In single-select mode
                // every click goes to handleItemClick.
                BoomMenuChooserActivity.ActionListAdapter adapter = (BoomMenuChooserActivity.ActionListAdapter) arg1;
                BoomMenuChooserActivity.ActionViewHolder holder = (BoomMenuChooserActivity.ActionViewHolder) arg2;
                BoomMenuItem item = (BoomMenuItem) arg3;
                BoomMenuChooserActivity chooser = adapter.activityRef.get();
                if (chooser != null) {
                    if (adapter.multiSelect) {
                        if (holder.checkBox.isChecked()) {
                            holder.checkBox.setChecked(false);
                            BoomMenuItem selectedItem = chooser.findSelectedItem(item);
                            if (selectedItem != null) {
                                chooser.selectedItems.remove(selectedItem);
                                chooser.selectedCount = chooser.selectedItems.size();
                                chooser.refreshHeader();
                            }
                        } else {
                            holder.checkBox.setChecked(true);
                            chooser.handleItemClick(item);
                        }
                    } else {
                        chooser.handleItemClick(item);
                    }
                }
                break;
            case 1:
                ((IconPickerActivity) arg1).iconShapeDialog.dismissSafely();
                ((IconPickerActivity) arg1).cropImage((Uri) arg2, (Uri) arg3, 1);
                break;
            // Every kind other than 0 and 1 starts billing for the ProductDetails in arg2 with the
            // string in arg3.
            default:
                ((SubscribeActivity) arg1).billingSession.launchBillingFlow(((SubscribeActivity) arg1), (ProductDetails) arg2, (String) arg3);
        }
    }
}
