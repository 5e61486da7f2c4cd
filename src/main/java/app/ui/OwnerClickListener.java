/*
 * Click listener for BoomMenuItemEditActivity: action 0 clears the item's icon, refreshes the
 * preview and sets scrollBeforeExit, and any other action saves and finishes.
 */
package app.ui;

import android.view.View;

public final class OwnerClickListener implements View.OnClickListener {
    public final int action;
    public final BoomMenuItemEditActivity owner;

    public OwnerClickListener(BoomMenuItemEditActivity owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        BoomMenuItemEditActivity owner = this.owner;
        switch (action) {
            case 0:
                owner.boomMenuItem.iconInfo = null;
                owner.refreshPreviewIcon();
                owner.scrollBeforeExit = true;
                break;
            default:
                owner.saveAndFinish();
        }
    }
}
