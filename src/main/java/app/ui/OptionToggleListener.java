/*
 * Works directly on the host editor's fields and views, so the checkbox, colour panel, item and
 * name views must all be set up before a click arrives.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.welsaro.screenlock.item.BoomMenuItem;

/** Option handlers of the item editor. Action 0 flips the icon tint and
 * re-renders the preview; any other action restores the item's name. */
public final class OptionToggleListener implements View.OnClickListener {
    public final int action; // 0 = tint checkbox, otherwise name reset
    public final BoomMenuItemEditActivity host;

    public OptionToggleListener(BoomMenuItemEditActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                BoomMenuItemEditActivity host = this.host;
                // Toggles first and then reads the state back, so colorationEnabled always matches
                // what the checkbox shows.
                host.colorationCheckbox.toggle();
                host.colorationEnabled = host.colorationCheckbox.isChecked();
                if (host.colorationEnabled) {
                    // With tinting on, the icon takes the panel's current colour; with it off the
                    // icon is white, and the panel can be edited only while tinting is on.
                    host.boomMenuItem.iconColor = host.colorPanel.getColor();
                } else {
                    host.boomMenuItem.iconColor = Color.WHITE;
                }
                host.colorPanel.setEnabled(host.colorationEnabled);
                host.refreshPreviewIcon();
                host.scrollBeforeExit = true;
                break;
            }
            default: {
                BoomMenuItemEditActivity host = this.host;
                BoomMenuItem item = host.boomMenuItem;
                // Items with customId 34 get their activityName back instead of the default label.
                if (item.customId == 34) {
                    host.nameEditText.setText(item.activityName);
                } else {
                    host.nameEditText.setText(item.getDefaultLabel());
                }
                // Done after either kind of name reset.
                host.nameInputLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
                break;
            }
        }
    }
}
