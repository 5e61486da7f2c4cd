/*
 * Negative-button handler for PermissionRequestDialog. When the host is a PermissionActivity, it
 * forwards the dialog's source as a permission choice. The dialog is then dismissed whatever the
 * host is.
 */
package app.ui;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.welsaro.screenlock.PermissionActivity;

import app.base.BaseDialogFragment;

public final class ModeSelectionListener implements BaseDialogFragment.NegativeListener
{
    public final Activity host;
    public final PermissionRequestDialog owner;

    public ModeSelectionListener(final PermissionRequestDialog x_, final FragmentActivity ctx_) {
        owner = x_;
        host = ctx_;
    }

    @Override
    public final void onNegative() {
        if (host instanceof PermissionActivity) {
            // the dialog's modes 2 and 3 map to the activity's choices 3 and 2
            int mode = owner.source;
            // A source other than 1, 2 or 3 forwards no choice, but the dialog is still dismissed
            // below.
            if (mode == 1) {
                ((PermissionActivity) host).handlePermissionChoice(1);
            } else if (mode == 2) {
                ((PermissionActivity) host).handlePermissionChoice(3);
            } else if (mode == 3) {
                ((PermissionActivity) host).handlePermissionChoice(2);
            }
        }
        owner.dismissSafely();

    }
}
