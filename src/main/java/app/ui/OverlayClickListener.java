package app.ui;

import android.view.View;

import app.accessibility.RomPermissionUtils;

/**
 * Click listener shared by two buttons.
 *
 * kind=0: enables advanced mode and refreshes the UI.
 * kind=1: opens the auto-show apps chooser, or the overlay permission page when overlays are not allowed.
 */
public final class OverlayClickListener implements View.OnClickListener {
    public final int kind;
    public final IconChooserActivity owner;

    public OverlayClickListener(IconChooserActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0: {
                IconChooserActivity activity = this.owner;
                // advancedMode is set before refreshUi so that the refresh draws the advanced
                // state.
                activity.advancedMode = true;
                activity.trackMoreSettingsShow();
                activity.refreshUi();
                return;
            }
            default: {
                IconChooserActivity activity = this.owner;
                activity.getClass();
                // Without overlay permission the chooser does not open. The user goes to the
                // permission page and has to tap again after granting it.
                if (RomPermissionUtils.canDrawOverlaysCompat(activity)) {
                    activity.showAutoShowAppsChooser(true);
                } else {
                    RomPermissionUtils.launchDrawOverlaysSettingPage(activity);
                }
                return;
            }
        }
    }
}
