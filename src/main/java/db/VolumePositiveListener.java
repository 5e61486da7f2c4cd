package db;

import androidx.fragment.app.FragmentActivity;

import com.welsaro.screenlock.item.BoomMenuItem;

import app.base.BaseDialogFragment;

/**
 * "Close" button of the volume dialog opened by BoomMenuItem.showVolumeControl: closes the menus
 * when the action asked for it (the dialog itself closes with the button).
 */
public final class VolumePositiveListener implements BaseDialogFragment.PositiveListener {
    public final FragmentActivity activity;
    public final boolean closeMenuAfterPerformAction;

    public VolumePositiveListener(FragmentActivity activity, boolean closeMenuAfterPerformAction) {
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
