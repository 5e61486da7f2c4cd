/*
 * Focus listener whose branch is chosen by a type code. Case 0, used by the web address editor,
 * and the default case both read a static value and return, so no focus change alters the view.
 */
package app.ui;

import android.view.View;

import app.base.UninstallDialog;

public final class FocusChangeListener3 implements View.OnFocusChangeListener {
    public final int type;

    public FocusChangeListener3(int i) {
        this.type = i;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.type) {
            case 0:
                int defaultFocusFlag = BoomMenuItemEditActivity.DEFAULT_FOCUS_FLAG;
                return;
            default:
                int defaultReason = UninstallDialog.defaultReason;
                return;
        }
    }
}
