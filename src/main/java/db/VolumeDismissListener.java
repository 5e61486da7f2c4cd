package db;

import androidx.fragment.app.FragmentActivity;

import com.welsaro.screenlock.VolumeControlDialog;
import com.welsaro.screenlock.item.BoomMenuItem;

import app.ui.BoomMenuActivity;
import app.util.BoomMenuWrapper;

/**
 * Runs when the volume dialog that BoomMenuItem.showVolumeControl opened goes away: the menus close
 * if the action asked for it, otherwise a boom menu hidden for the dialog is shown again.
 */
public final class VolumeDismissListener implements VolumeControlDialog.DismissListener {
    public final FragmentActivity activity;
    public final boolean closeMenuAfterPerformAction;

    public VolumeDismissListener(FragmentActivity activity, boolean closeMenuAfterPerformAction) {
        this.activity = activity;
        this.closeMenuAfterPerformAction = closeMenuAfterPerformAction;
    }

    @Override
    public void onDismiss() {
        if (closeMenuAfterPerformAction) {
            BoomMenuItem.closeMenu(activity);
        } else if (activity instanceof BoomMenuActivity) {
            BoomMenuWrapper boomMenu = ((BoomMenuActivity) activity).boomMenuController;
            if (boomMenu != null) {
                boomMenu.showMenu();
            }
        }
    }
}
