package app.camera;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs a failed task. Kind 11: the in-app update info request of BaseActivity.checkInAppUpdate.
 */
public final class TaskFailureListener implements OnFailureListener {
    public final int kind;

    public TaskFailureListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception e) {
        Log.w("TaskFailureListener", "task " + kind + " failed: " + e.getMessage());
    }
}
