/*
 * Opens a camera capture session when a future adapter attaches its completer to this resolver.
 * The constructor only stores the session, its surfaces, the camera device and the session setup,
 * and all the work happens in attach. Under the session's lock, attach holds the surfaces, stores
 * the completer on the session (which accepts one only once), and asks the device to create the
 * session. The returned string labels the future.
 */
package app.camera;

import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat;
import androidx.camera.core.impl.DeferrableSurface;

import java.util.List;

public final class CaptureSessionOpener implements futures.FutureAdapter.Resolver {
    public final CaptureSessionBase session;
    public final List surfaces;
    public final compat.CameraDeviceCompat config;
    public final params.SessionSetup completer;

    public CaptureSessionOpener(CaptureSessionBase session, List surfaces, compat.CameraDeviceCompat config,
            params.SessionSetup completer) {
        this.session = session;
        this.surfaces = surfaces;
        this.config = config;
        this.completer = completer;
    }

    @Override
    public final Object attach(futures.FutureAdapter.Completer openCompleter)
            throws CameraAccessExceptionCompat, DeferrableSurface.SurfaceClosedException {
        CaptureSessionBase session = this.session;
        List surfaces = this.surfaces;
        compat.CameraDeviceCompat config = this.config;
        params.SessionSetup setup = this.completer;
        synchronized (session.lock) {
            session.holdSurfaces(surfaces);
            checks.Checks.checkState("The openCaptureSessionCompleter can only set once!", session.openCompleter == null);
            session.openCompleter = openCompleter;
            config.impl.createCaptureSession(setup);
            return "openCaptureSession[session=" + session + "]";
        }
    }
}
