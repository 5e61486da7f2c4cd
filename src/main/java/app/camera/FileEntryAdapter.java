/*
 * Listens for a base dialog's positive, negative and cancel events and picks its branch by the
 * type code given at construction. onNegative forwards to onPositive, so both buttons share one
 * path. onPositive has one branch for type 5, one for type 8 and one for any other type, and each
 * branch reads a single static value or the app context and returns.
 */
package app.camera;

import android.content.Context;

import com.welsaro.screenlock.SettingsActivity;

import app.base.BaseDialogFragment;
import app.ui.AnimationSettingFragment;
import app.util.AppUtils;
import app.util.BackupManager;

public final class FileEntryAdapter implements BaseDialogFragment.PositiveListener,
        BaseDialogFragment.NegativeListener, BaseDialogFragment.CancelListener {
    public final int type;

    public FileEntryAdapter(int type) {
        this.type = type;
    }

    /**
     * As a negative button (type 5, the animation dialog's close button) it does what onPositive
     * does.
     */
    @Override
    public final void onNegative() {
        onPositive();
    }

    @Override
    public final void onPositive() {
        switch (type) {
            case 5:
                {
                    int init = AnimationSettingFragment.INITIAL_VALUE;
                    return;
                }
            case 8:
                {
                    int init = BackupManager.NO_ERROR;
                    return;
                }
            default:
                {
                    Context context = AppUtils.appContext;
                    return;
                }
        }
    }

    @Override
    public final void onCancel() {
        int init = SettingsActivity.CLASS_INIT;
    }
}
