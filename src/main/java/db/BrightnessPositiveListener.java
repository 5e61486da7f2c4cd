package db;

import androidx.fragment.app.FragmentActivity;

import com.welsaro.screenlock.item.BoomMenuItem;

import app.base.BaseDialogFragment;

/**
 * "Close" button of the brightness dialog opened by BoomMenuItem.showBrightnessControl: closes the
 * menus when the action asked for it (the dialog itself closes with the button).
 */
public final class BrightnessPositiveListener implements BaseDialogFragment.PositiveListener {
    public final FragmentActivity activity;
    public final boolean closeMenuAfterPerformAction;

    public BrightnessPositiveListener(FragmentActivity activity, boolean closeMenuAfterPerformAction) {
        this.activity = activity;
        this.closeMenuAfterPerformAction = closeMenuAfterPerformAction;
    }

    @Override
    public void onPositive() {
        if (closeMenuAfterPerformAction) {
            BoomMenuItem.closeMenu(activity);
        }
    }
}
