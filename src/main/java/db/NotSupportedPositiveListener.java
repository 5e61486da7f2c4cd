package db;

import androidx.fragment.app.FragmentActivity;

import com.welsaro.screenlock.item.BoomMenuItem;

import app.base.BaseDialogFragment;

/**
 * OK button of the "not supported" dialog of BoomMenuItem.showNotSupported: dismisses the dialog
 * and closes the menus when the action asked for it.
 */
public final class NotSupportedPositiveListener implements BaseDialogFragment.PositiveListener {
    public final BaseDialogFragment dialog;
    public final boolean closeMenuAfterPerformAction;
    public final FragmentActivity activity;

    public NotSupportedPositiveListener(BaseDialogFragment dialog, boolean closeMenuAfterPerformAction,
                                        FragmentActivity activity) {
        this.dialog = dialog;
        this.closeMenuAfterPerformAction = closeMenuAfterPerformAction;
        this.activity = activity;
    }

    @Override
    public void onPositive() {
        dialog.dismissSafely();
        if (closeMenuAfterPerformAction) {
            BoomMenuItem.closeMenu(activity);
        }
    }
}
