/*
 * Click handler for the boom menu item editor; the action value fixed at construction picks what a
 * click does.
 */
package app.ui;

import android.net.Uri;
import android.view.View;

public final class ActionClickListener3 implements View.OnClickListener {
    public final int action;
    public final BoomMenuItemEditActivity target;

    public ActionClickListener3(final BoomMenuItemEditActivity target, final int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        // Action 0 starts the icon picker with the item's resource keys; every other value takes
        // the default branch.
        switch (action) {
            case 0:
                IconPickerActivity.startIconPicker(target, 1000, 5, target.boomMenuItem.getResourceKeys());
                break;
            default:
                // Puts the item's packageName back into the field after URI decoding, and
                // END_ICON_NONE removes the field's trailing icon.
                target.webAddressEditText.setText(Uri.decode(target.boomMenuItem.packageName));

                target.webAddressInputLayout.setEndIconMode(com.google.android.material.textfield.TextInputLayout.END_ICON_NONE);
                break;
        }


    }
}
