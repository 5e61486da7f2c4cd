/*
 * Click handler for BoomMenuEditActivity whose action is fixed by kind at construction: kind 0
 * saves and closes the editor, and any other value passes the clicked view to the activity's theme
 * click handler.
 */
package app.ui;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final BoomMenuEditActivity owner;

    public ActionClickListener(BoomMenuEditActivity owner, int kind_) {
        kind = kind_;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                owner.saveAndFinish();
                break;
            default:
                BoomMenuEditActivity.onThemeClick(owner, view);
                break;
        }
    }
}
