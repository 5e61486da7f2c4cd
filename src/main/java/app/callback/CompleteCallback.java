package app.callback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.util.AppUpdateHelper;
import app.util.QuickSettings;

/**
 * Runs when a task has completed. Kind 22 (target AppUpdateHelper): the in-app update info
 * request finished; when it found no update to start (no update info kept), the pending-update
 * flag is cleared.
 */
public final class CompleteCallback implements OnCompleteListener {
    public final int kind;
    public final Object target;

    public CompleteCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onComplete(Task task) {
        AppUpdateHelper helper = (AppUpdateHelper) target;
        if (helper.listener == null) {
            QuickSettings.getInstance().setImmediateUpdatePending(false);
        }
    }
}
