package barcodescan;

import androidx.activity.p_2;
import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Failure of a picked image's scan: logged only, the user sees nothing.
 */
public final class ScanImageFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(@NonNull Exception e) {
        p_2.t("e", "scanImage failed: " + e.getMessage());
    }
}
