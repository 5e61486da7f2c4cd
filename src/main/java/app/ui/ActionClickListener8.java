/*
 * Routes a click to BoomMenuEditActivity by mode: mode 0 calls handleBackPress(true), and any
 * other mode passes the clicked view to the static onThemeClick with the activity.
 */
package app.ui;

import android.view.View;

public final class ActionClickListener8 implements View.OnClickListener {

    public final int mode;
    public final BoomMenuEditActivity target;

    public ActionClickListener8(BoomMenuEditActivity targetActivity, int v) {
        mode = v;
        target = targetActivity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                target.handleBackPress(true);
                break;
            default:
                BoomMenuEditActivity.onThemeClick(target, v);
                break;
        }
    }

}
