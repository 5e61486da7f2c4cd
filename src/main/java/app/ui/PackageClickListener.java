/*
 * Dispatches one click to one of three handlers chosen by kind, casting the three stored objects
 * to the types that branch needs. Kind 0 syncs a chooser row's checkbox with the activity's
 * selection. Kind 1 closes the icon shape dialog and starts a crop that takes both stored URIs.
 * Any other kind starts a billing flow for a subscription product.
 */
package app.ui;

import android.net.Uri;
import android.view.View;

import com.welsaro.screenlock.SubscribeActivity;
import com.welsaro.screenlock.item.BoomMenuItem;

import com.android.billingclient.api.ProductDetails;

public final class PackageClickListener implements View.OnClickListener {


    public final int kind;
    public final Object lhs;
    public final Object rhs;
    public final Object p4;

    // kind: 0 = BoomMenuChooserActivity, 1 = IconPickerActivity, otherwise SubscribeActivity
    public PackageClickListener(int which, Object lhs, Object rhs, Object p4) {
        this.kind = which;
        this.lhs = lhs;
        this.rhs = rhs;
        this.p4 = p4;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                BoomMenuChooserActivity.ActionListAdapter obj = (BoomMenuChooserActivity.ActionListAdapter) lhs;
                BoomMenuChooserActivity.ActionViewHolder holder = (BoomMenuChooserActivity.ActionViewHolder) rhs;
                BoomMenuItem item = (BoomMenuItem) p4;

                // The weak reference may have been cleared, and then the click does nothing.
                BoomMenuChooserActivity activity = obj.activityRef.get();

                if (activity != null) {
                    // A checked box goes to handleItemClick. An unchecked box removes the matching
                    // selected item, if there is one, then recounts selectedCount from the list
                    // size and refreshes the header.
                    if (holder.checkBox.isChecked()) {
                        activity.handleItemClick(item);
                    } else {
                        BoomMenuItem selectedItem = activity.findSelectedItem(item);
                        if (selectedItem != null) {
                            activity.selectedItems.remove(selectedItem);
                            activity.selectedCount = activity.selectedItems.size();
                            activity.refreshHeader();
                        }
                    }
                }
                break;
            }
            case 1: {
                IconPickerActivity obj = (IconPickerActivity) lhs;
                Uri p2 = (Uri) rhs;
                Uri p3 = (Uri) p4;
                obj.iconShapeDialog.dismiss();

                obj.cropImage(p2, p3, 2);
                break;
            }
            default: {
                SubscribeActivity obj = (SubscribeActivity) lhs;
                ProductDetails subscriptionProduct = (ProductDetails) rhs;
                String productId = (String) p4;

                obj.billingSession.launchBillingFlow(obj, subscriptionProduct, productId);
                break;
            }
        }
    }
}
