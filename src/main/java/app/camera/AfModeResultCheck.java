/*
 * Accepts a total capture result only when its reported autofocus mode equals afMode and q_2.p
 * passes for the stored timestamp; on that match it completes the camera's pending void completer
 * and returns true.
 */
package app.camera;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import app.camera.q_2;
import app.camera.u1_2;

public final class AfModeResultCheck implements q_2.c_2 {
    public final int afMode;
    public final u1_2 camera;
    public final long timestamp;

    public AfModeResultCheck(u1_2 camera, int afMode, long timestamp) {
        this.camera = camera;
        this.afMode = afMode;
        this.timestamp = timestamp;
    }

    @Override // q.q_2.c_2
    public final boolean a(TotalCaptureResult totalCaptureResult) {
        u1_2 camera = this.camera;
        if (totalCaptureResult.get(CaptureResult.CONTROL_AF_MODE).intValue() != this.afMode || !q_2.p(totalCaptureResult, this.timestamp)) {
            return false;
        }
        n0.b_2.a_2<Void> completer = camera.i;
        if (completer != null) {
            completer.a(null);
            // Clearing the field means a later matching result cannot complete the same completer
            // a second time.
            camera.i = null;
        }
        return true;
    }
}
