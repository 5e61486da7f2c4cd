/*
 * Click handler for IconChooserActivity chosen by n. n 0 dismisses the overlay and then confirms
 * the save. Any other n opens the auto-hide apps chooser if overlay drawing is allowed, or the
 * draw-over-apps settings page if it is not.
 */
package app.ui;

import android.view.View;

import app.accessibility.RomPermissionUtils;

public final class OptionClickListener implements View.OnClickListener {
    public OptionClickListener(IconChooserActivity ctx_, int ctxType) {
        x = ctx_;
        n = ctxType;
    }
    
    public final int n;
    public final IconChooserActivity x;
    @Override
    public final void onClick(View v_) {
        switch (n) {
            default:
                // Without the permission, this click only opens settings, and the chooser needs
                // another press after permission is granted.
                if (RomPermissionUtils.canDrawOverlaysCompat(x)) {
                    x.showAutoHideAppsChooser(true);
                } else {
                    RomPermissionUtils.launchDrawOverlaysSettingPage(x);
                }
                break;
            case 0:
                x.dismissOverlay();
                x.confirmSave();
                break;
        }
    }
}
