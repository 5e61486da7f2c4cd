/*
 * Runs one of two UI updates, chosen by kind. Kind 0 refreshes a SoundEffectFragment's sound name
 * and volume slider from the fragment's fields. Any other kind ends a BackupManager operation on
 * its AdvancedSettingsListActivity by hiding the loading dialog and showing a toast for known
 * error codes. owner must be a SoundEffectFragment.SoundHandler for kind 0 and a BackupManager
 * otherwise, or the cast throws.
 */
package app.ui;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AdvancedSettingsListActivity;

import app.util.AppUtils;
import app.util.BackupManager;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final int code;
    public final Object owner;

    public DispatchRunnable(int code2, Object obj_, int kind_) {
        this.kind = kind_;
        owner = obj_;
        this.code = code2;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final SoundEffectFragment f_ = ((SoundEffectFragment.SoundHandler) owner).fragment;
                f_.soundNameButton.setText(f_.soundName);
                // The range is reset to 0..code before the value is set, so code acts as the
                // maximum volume and f_.volume must lie within it.
                f_.volumeSlider.setValueFrom(0f);
                f_.volumeSlider.setValueTo(code);
                f_.volumeSlider.setValue(f_.volume);
                break;
            default:
                final BackupManager.Callback l_ = ((BackupManager) owner).listener;
                // With no listener registered, nothing happens here, and the loading dialog is
                // left as it is.
                if (l_ != null) {
                    final AdvancedSettingsListActivity x_ = (AdvancedSettingsListActivity) ((BackupManager) owner).activity;
                    x_.showLoadingDialog(null, false);

                    // Only -102, -101 and -103 show a toast (unsupported storage path, not
                    // supported, invalid file); any other code just hides the loading dialog.
                    if (code == -102) {
                        AppUtils.showCustomToast(x_, x_.getString(R.string.unsupported_storage_path));
                    } else if (code == -101) {
                        AppUtils.showCustomToast(x_, x_.getString(R.string.warning_not_support));
                    } else if (code == -103) {
                        AppUtils.showCustomToast(x_, x_.getString(R.string.invalid_file));
                    }
                }
                break;
        }
    }
}
