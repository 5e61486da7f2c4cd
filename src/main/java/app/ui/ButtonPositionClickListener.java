/*
 * Handles two buttons on the icon chooser screen by kind: kind 0 builds and shows a dialog listing
 * floating button positions, and any other kind turns editing mode off.
 */
package app.ui;

import android.view.View;
import android.widget.ListView;

import app.base.BaseDialogFragment;
import app.camera.ActionDispatcher;
import app.camera.DispatchCallback;

import com.welsaro.floatingbutton.R;

/**
 * Click listener shared by two buttons.
 *
 * kind=0: opens the list dialog for choosing the floating button position.
 * kind=1: leaves editing mode.
 */
public final class ButtonPositionClickListener implements View.OnClickListener {
    public final int kind;
    public final IconChooserActivity owner;

    public ButtonPositionClickListener(IconChooserActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0: {
                IconChooserActivity activity = this.owner;
                // The dialog is set up by assigning its fields, and it is shown only after all of
                // them are set.
                BaseDialogFragment dialog = new BaseDialogFragment();
                dialog.setCancelable(true);
                View layout = activity.getLayoutInflater().inflate(R.layout.dialog_main_listview, null, false);
                ListView listview = (ListView) layout.findViewById(R.id.listview);
                // The list adapter gets the dialog, the activity's current positionMode and an
                // ActionDispatcher of kind 14 bound to the activity.
                listview.setAdapter(new IconChooserActivity.PositionAdapter(activity, dialog, activity.positionMode, new ActionDispatcher(14, activity)));
                dialog.contentView = layout;
                dialog.titleResId = R.string.floating_button_position_label;
                // The positive button uses the close label with a DispatchCallback of kind 8.
                dialog.positiveListener = new DispatchCallback(8);
                dialog.positiveTextResId = R.string.dlg_nv_btn_close;
                dialog.showSafely(activity.getSupportFragmentManager(), "button position chooser");
                return;
            }
            // Every kind other than 0 leaves editing mode.
            default: {
                IconChooserActivity activity = this.owner;
                activity.setEditing(false);
                return;
            }
        }
    }
}
