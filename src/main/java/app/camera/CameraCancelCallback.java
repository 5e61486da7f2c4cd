/*
 * Forwards y.h_2 capture callbacks to a completer: a result completes it with that result, a
 * failure fails it with a CameraControlException, and a cancel fails it with an
 * OperationCanceledException saying the camera is closed. A null completer makes all three
 * callbacks do nothing.
 */
package app.camera;

import androidx.camera.core.CameraControl;
import androidx.camera.core.impl.CameraControlInternal;

public final class CameraCancelCallback extends y.h_2 {
    public final n0.b_2.a_2 completer;

    public CameraCancelCallback(n0.b_2.a_2 completer) {
        this.completer = completer;
    }

    @Override // y.h_2
    public final void b(y.m_2 result) {
        n0.b_2.a_2 completer = this.completer;
        if (completer != null) {
            completer.a(result);
        }
    }

    @Override // y.h_2
    public final void c(androidx.activity.p_2 failure) {
        n0.b_2.a_2 completer = this.completer;
        if (completer != null) {
            completer.b(new CameraControlInternal.CameraControlException());
        }
    }

    @Override // y.h_2
    public final void a() {
        n0.b_2.a_2 completer = this.completer;
        if (completer != null) {
            completer.b(new CameraControl.OperationCanceledException("Camera is closed"));
        }
    }
}
