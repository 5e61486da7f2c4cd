package dispatch2;

import androidx.fragment.app.FragmentActivity;

import app.base.BaseDialogFragment;
import app.ui.PermissionRequestDialog;

/**
 * "OK" button callback of the permission dialog opened from the detail settings: it closes the
 * dialog.
 */
public final class ConfirmListener implements BaseDialogFragment.NegativeListener {
    public final PermissionRequestDialog dialog;
    public final FragmentActivity activity;

    public ConfirmListener(PermissionRequestDialog dialog, FragmentActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onNegative() {
        dialog.dismissSafely();
    }
}
