package db;

import androidx.fragment.app.FragmentActivity;

import com.welsaro.screenlock.BrightnessDialogFragment;
import com.welsaro.screenlock.item.BoomMenuItem;

import app.ui.BoomMenuActivity;
import app.util.BoomMenuWrapper;

/**
 * Runs when the brightness dialog that BoomMenuItem.showBrightnessControl opened goes away: the
 * menus close if the action asked for it, otherwise a boom menu hidden for the dialog is shown again.
 */
public final class BrightnessDismissCallback implements BrightnessDialogFragment.DismissCallback {
    public final FragmentActivity activity;
    public final boolean closeMenuAfterPerformAction;

    public BrightnessDismissCallback(FragmentActivity activity, boolean closeMenuAfterPerformAction) {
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
