/*
 * Click handler bound to an IconChooserActivity, with the id choosing the action. Id 0 opens the
 * idle-mode settings dialog with a clone of the icon. Any other id resets the name field to the
 * item's label.
 */
package app.ui;

import android.view.View;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.screenlock.item.BoomMenuItem;

import app.camera.CallbackAdapter;

public final class MenuItemClickListener implements View.OnClickListener {
    public final int id;
    public final IconChooserActivity target;

    public MenuItemClickListener(IconChooserActivity iconChooserActivity, int i) {
        this.id = i;
        this.target = iconChooserActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.id;
        IconChooserActivity iconChooserActivity = this.target;
        switch (i) {
            case 0:
                // The current scale and alpha are written onto the clone() result, not onto
                // iconInfo. The dialog gets that object along with the idle time, idle alpha and a
                // CallbackAdapter.
                IconInfo clone = iconChooserActivity.iconInfo.clone();
                clone.mScale = iconChooserActivity.iconScale;
                clone.mAlpha = iconChooserActivity.iconAlpha;
                IdleModeSettingDialog.show4(iconChooserActivity.getSupportFragmentManager(),
                        iconChooserActivity.idleTimeMs,
                        iconChooserActivity.idleAlpha,
                        new CallbackAdapter(19, iconChooserActivity),
                        clone,
                        true);
                return;
            default:
                BoomMenuItem boomMenuItem = iconChooserActivity.singleTapItem;
                // Items with customId 34 take activityName as their label; every other item uses
                // getDefaultLabel(). The end icon mode is then set to 0.
                if (boomMenuItem.customId == 34) {
                    iconChooserActivity.nameEdit.setText(boomMenuItem.activityName);
                } else {
                    iconChooserActivity.nameEdit.setText(boomMenuItem.getDefaultLabel());
                }
                iconChooserActivity.nameLayout.setEndIconMode(0);
                return;
        }
    }
}
