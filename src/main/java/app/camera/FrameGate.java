/*
 * Holds an on/off flag and a SyncState count; switching the flag off clears the count under
 * SyncState's lock, so a count left from the enabled period does not carry over.
 */
package app.camera;

import java.util.concurrent.Executor;

import androidx.camera.core.internal.CameraUseCaseAdapter;

public final class FrameGate {
    public final Executor executor;
    public boolean isEnabled = false;
    public final SyncState queue = new SyncState();

    public FrameGate(CameraUseCaseAdapter cameraUseCaseAdapter, Executor ioExecutor) {
        this.executor = ioExecutor;
    }

    // Disabling resets the pending count.
    public final void setEnabled(boolean enable) {
        // Repeating the current state does nothing, and enabling leaves the count as it is.
        if (enable != this.isEnabled) {
            this.isEnabled = enable;
            if (!enable) {
                SyncState syncState = this.queue;
                synchronized (syncState.lock) {
                    syncState.count = 0;
                }
            }
        }
    }
}
