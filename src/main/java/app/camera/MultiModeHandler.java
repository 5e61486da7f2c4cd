/*
 * Serves as both dialog button listeners, with behaviour picked by the mode given at construction.
 * The negative button passes that mode unchanged to AppUtils.openFaq. The positive button does no
 * further work in any mode: mode 6 returns at once, and each other mode reads one static constant
 * from a settings class into a local and returns.
 */
package app.camera;

import com.welsaro.screenlock.PhoneShakingSettingActivity;
import com.welsaro.screenlock.SimiLabActivity;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderSettingActivity;

import app.base.BaseDialogFragment;
import app.util.AppUtils;

public final class MultiModeHandler implements BaseDialogFragment.PositiveListener, BaseDialogFragment.NegativeListener {
    public final int mode;

    public MultiModeHandler(int i) {
        this.mode = i;
    }

    @Override // app.base.BaseDialogFragment.PositiveListener
    public final void onPositive() {
        switch (this.mode) {
            case 6:
                return;
            case 7:
                int defaultValue = PhoneShakingSettingActivity.DEFAULT_VALUE;
                return;
            case 8:
                int zeroIndex = SimiLabActivity.ZERO_INDEX;
                return;
            default:
                int defaultMode = ScreenRecorderSettingActivity.DEFAULT_MODE;
                return;
        }
    }

    @Override // app.base.BaseDialogFragment.NegativeListener
    public final void onNegative() {
        AppUtils.openFaq(this.mode);
    }
}
