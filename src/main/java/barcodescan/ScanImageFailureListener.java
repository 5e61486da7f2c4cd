package barcodescan;

import androidx.activity.DebugLog;
import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Failure of a picked image's scan: logged only, the user sees nothing.
 */
public final class ScanImageFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(@NonNull Exception e) {
        DebugLog.log("e", "scanImage failed: " + e.getMessage());
    }
}
