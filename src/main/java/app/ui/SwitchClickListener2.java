/*
 * Click handler for two controls of BlockScreenSettingActivity, chosen by index. Index 0 calls
 * toggleHardwareButtons(false); any other index toggles the unblock floating button.
 */
package app.ui;

import android.view.View;

import com.welsaro.screenlock.BlockScreenSettingActivity;

public final class SwitchClickListener2 implements View.OnClickListener {
    public final int index;
    public final BlockScreenSettingActivity target;

    public SwitchClickListener2(BlockScreenSettingActivity blockScreenSettingActivity,
            int index) {
        this.index = index;
        this.target = blockScreenSettingActivity;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        BlockScreenSettingActivity blockScreenSettingActivity = this.target;
        // Only index 0 has its own branch. Every other value, including negatives, reaches the
        // floating-button toggle.
        switch (index) {
            case 0:
                blockScreenSettingActivity.toggleHardwareButtons(false);
                break;
            default:
                blockScreenSettingActivity.toggleUnblockFloatingButton();
                break;
        }
    }
}
