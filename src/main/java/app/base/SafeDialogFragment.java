/*
 * Wraps showing and dismissing a DialogFragment so that repeated or badly timed calls do nothing
 * instead of throwing. showPending marks a show in progress and is cleared on dismissal, cancel or
 * a failed show.
 */
package app.base;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class SafeDialogFragment extends DialogFragment {
    public boolean showPending = false;

    public final void dismissSafely() {
        showPending = false;
        try{
            dismiss();
        }catch(Exception e){}
    }

    public final void showSafely(FragmentManager fm, String tag) {
        if (showPending)
            return;
        // A fragment already added under this tag also blocks the show.
        if (fm.findFragmentByTag(tag) != null)
            return;
        showPending = true;

        try {
            // Adds this dialog under the tag and commits the transaction
            show(fm, tag);
        } catch (IllegalStateException e) {
            // The flag is reset after a failed show so that a later call can try again.
            showPending = false;
            androidx.activity.DebugLog.log("e", "show() IllegalStateException " + e.getMessage());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        showPending = false;
    }
}
