/*
 * Fans session state events out to several listeners. CompositeSessionCallback keeps its own list
 * of SessionStateCallback objects and replays each event on them in list order. The nested
 * StateCallbackAdapter wraps platform CameraCaptureSession.StateCallback listeners so they can sit
 * in that list, unwrapping each session through toCompat().impl.session before forwarding.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

import compat.QueueEmptyCompat;
import compat.SurfacePreparedCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CompositeSessionCallback extends CameraSession.SessionStateCallback {
    public final ArrayList<CameraSession.SessionStateCallback> callbacks = new ArrayList<>();

    public static final class StateCallbackAdapter extends CameraSession.SessionStateCallback {
        public final CameraCaptureSession.StateCallback callback;

        public StateCallbackAdapter(List<CameraCaptureSession.StateCallback> list) {
            // The list size picks the target: an empty list gives a no-op callback, one entry is
            // used directly, and two or more are merged into a ComboSessionStateCallback, so each
            // event here still makes only one call.
            this.callback = list.isEmpty() ? new NoOpSessionStateCallback() : list.size() == 1 ? list.get(0) : new ComboSessionStateCallback(list);
        }

        @Override
        public final void onActive(SynchronizedSession session) {
            this.callback.onActive(session.toCompat().impl.session);
        }

        @Override
        public final void onCaptureQueueEmpty(SynchronizedSession session) {
            // The queue-empty and surface-prepared events go through compat helpers that receive
            // the wrapped callback and the unwrapped session, rather than calling the callback
            // directly.
            QueueEmptyCompat.onCaptureQueueEmpty(this.callback, session.toCompat().impl.session);
        }

        @Override
        public final void onClosed(CameraSession session) {
            this.callback.onClosed(session.toCompat().impl.session);
        }

        @Override
        public final void onConfigureFailed(CameraSession session) {
            this.callback.onConfigureFailed(session.toCompat().impl.session);
        }

        @Override
        public final void onConfigured(SynchronizedSession session) {
            this.callback.onConfigured(session.toCompat().impl.session);
        }

        @Override
        public final void onReady(SynchronizedSession session) {
            this.callback.onReady(session.toCompat().impl.session);
        }

        /**
         * This event is not forwarded to the wrapped platform callback.
         */
        @Override
        public final void onSessionFinished(CameraSession session) {
        }

        @Override
        public final void onSurfacePrepared(SynchronizedSession session, Surface surface) {
            SurfacePreparedCompat.onSurfacePrepared(this.callback, session.toCompat().impl.session, surface);
        }
    }

    public CompositeSessionCallback(List<CameraSession.SessionStateCallback> list) {
        // The listeners are copied into this object's own list, so later changes to the caller's
        // list do not reach it.
        this.callbacks.addAll(list);
    }

    @Override
    public final void onActive(SynchronizedSession session) {
        // Listeners run in list order on the calling thread; an exception from one stops the rest
        // for that event, since nothing catches it.
        Iterator<CameraSession.SessionStateCallback> it = this.callbacks.iterator();
        while (it.hasNext()) {
            it.next().onActive(session);
        }
    }

    @Override
    public final void onCaptureQueueEmpty(SynchronizedSession session) {
        Iterator<CameraSession.SessionStateCallback> it = this.callbacks.iterator();
        while (it.hasNext()) {
            it.next().onCaptureQueueEmpty(session);
        }
    }

    @Override
    public final void onClosed(CameraSession session) {
        Iterator<CameraSession.SessionStateCallback> it = this.callbacks.iterator();
        while (it.hasNext()) {
            it.next().onClosed(session);
        }
    }

    @Override
    public final void onConfigureFailed(CameraSession session) {
        Iterator<CameraSession.SessionStateCallback> it = this.callbacks.iterator();
        while (it.hasNext()) {
            it.next().onConfigureFailed(session);
        }
    }

    @Override
    public final void onConfigured(SynchronizedSession session) {
        Iterator<CameraSession.SessionStateCallback> it = this.callbacks.iterator();
        while (it.hasNext()) {
            it.next().onConfigured(session);
        }
    }

    @Override
    public final void onReady(SynchronizedSession session) {
        Iterator<CameraSession.SessionStateCallback> it = this.callbacks.iterator();
        while (it.hasNext()) {
            it.next().onReady(session);
        }
    }

    @Override
    public final void onSessionFinished(CameraSession session) {
        Iterator<CameraSession.SessionStateCallback> it = this.callbacks.iterator();
        while (it.hasNext()) {
            it.next().onSessionFinished(session);
        }
    }

    @Override
    public final void onSurfacePrepared(SynchronizedSession session, Surface surface) {
        Iterator<CameraSession.SessionStateCallback> it = this.callbacks.iterator();
        while (it.hasNext()) {
            it.next().onSurfacePrepared(session, surface);
        }
    }
}
