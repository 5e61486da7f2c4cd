/*
 * Routes a click to one of three AdvancedSettingsListActivity calls, picked by the action code
 * given at construction: 0 calls toggleFlipCover(false), 1 calls toggleVibrate(false), and any
 * other code calls toggleBoomMenuForAll.
 */
package app.ui;

import android.view.View;

import com.welsaro.screenlock.AdvancedSettingsListActivity;

public final class ActionClickListener4 implements View.OnClickListener {
    public final AdvancedSettingsListActivity owner;
    public final int action;

    public ActionClickListener4(AdvancedSettingsListActivity owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                owner.toggleFlipCover(false);
                break;
            case 1:
                owner.toggleVibrate(false);
                break;
            default:
                owner.toggleBoomMenuForAll();
                break;
        }
    }
}
