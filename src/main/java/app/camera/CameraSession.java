/*
 * Declares what a camera capture session offers: single and burst captures, aborting, a release
 * future, access to the configuration and settings, and closing. It also holds a state callback
 * base class whose hooks all do nothing, so subclasses override only the events they need.
 */
package app.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import java.util.ArrayList;

import compat.SessionCompat;
import listenable.FutureResult;

public interface CameraSession {
    CameraDevice getDevice();

    int capture(CaptureRequest request,
                CameraCaptureSession.CaptureCallback listener) throws CameraAccessException;

    int captureBurst(ArrayList requests,
                     BurstCaptureCallback callback) throws CameraAccessException;

    void abortCaptures() throws CameraAccessException;

    FutureResult<Void> getReleaseFuture();

    void finishSession();

    SessionImpl getConfig();

    SessionCompat getSessionSettings();

    void close();

    /**
     * State callback for a camera session; every method does nothing by default.
     */
    abstract class SessionStateCallback {

        public void onActive(SessionImpl session) {
        }

        public void onIdle(SessionImpl session) {
        }

        /**
         * onClosed, onOpened and onCreated receive the CameraSession interface, while the other
         * hooks receive SessionImpl.
         */
        public void onClosed(CameraSession session) {
        }

        public void onOpened(CameraSession session) {
        }

        public void onConfigured(SessionImpl session) {
        }

        public void onReady(SessionImpl session) {
        }

        public void onCreated(CameraSession session) {
        }

        public void onSurfacePrepared(SessionImpl session, Surface surface) {
        }
    }
}
