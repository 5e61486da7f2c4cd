package app.camera;

import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.view.Surface;

import cameraimpl.CaptureResultInfo;
import cameraimpl.CaptureStatusCallback;
import cameraimpl.StateObservable;
import com.google.android.gms.common.internal.Preconditions;
import com.welsaro.screenlock.SimiLabActivity;
import compat.DeviceCompat;
import compat.SessionCompat;
import component.LazySet;
import font.FontLoader;
import futures.Resolver;
import imagecapture.PendingRequest;
import imagecapture.RequestTracker;
import inject.ValueProvider;
import metering.CompleterHolder;
import registry.ListenerRegistry;
import release.ReferenceReleaser;
import task.TaskImpl;

import java.util.concurrent.Callable;

/**
 * A Runnable that carries a target and an argument, with kind picking the action. Kind 5 and any
 * kind not listed fall through to the default branch.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Removing from both collections and releasing the reference all happen under one lock, so no
     * other holder of that lock sees the listener half removed.
     */
    private final void unregisterTarget() {
        ListenerRegistry registry = (ListenerRegistry) this.target;
        Object listener = this.argument;
        registry.getClass();
        Preconditions.i(listener);
        synchronized (registry.store.lock) {
            registry.active.remove(listener);
            registry.pending.remove(listener);
            ReferenceReleaser.INSTANCE.release(listener);
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((CaptureStatusCallback) this.target).onCaptureCompleted((CaptureResultInfo) this.argument);
                return;
            case 1: {
                Surface surface = (Surface) this.target;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.argument;
                // The Surface is released before the SurfaceTexture it was built on.
                surface.release();
                surfaceTexture.release();
                return;
            }
            case 2: {
                SessionCompat.StateCallbackExecutorWrapper wrapper = (SessionCompat.StateCallbackExecutorWrapper) this.target;
                CameraCaptureSession captureSession = (CameraCaptureSession) this.argument;
                wrapper.callback.onActive(captureSession);
                return;
            }
            case 3: {
                DeviceCompat.StateCallbackExecutorWrapper wrapper = (DeviceCompat.StateCallbackExecutorWrapper) this.target;
                CameraDevice cameraDevice = (CameraDevice) this.argument;
                wrapper.callback.onDisconnected(cameraDevice);
                return;
            }
            case 4:
                ((CompleterHolder) this.target).setCompleter((Resolver.Completer) this.argument);
                return;
            case 6: {
                RequestTracker tracker = (RequestTracker) this.target;
                PendingRequest request = (PendingRequest) this.argument;
                tracker.pendingRequests.remove(request);
                return;
            }
            case 7: {
                StateObservable observable = (StateObservable) this.target;
                StateObservable.Subscriber subscriber = (StateObservable.Subscriber) this.argument;
                observable.source.dispatch(subscriber);
                return;
            }
            case 8:
                ((FontLoader.Callback) this.target).onFontRetrieved((Typeface) this.argument);
                return;
            case 9: {
                LazySet lazySet = (LazySet) this.target;
                ValueProvider provider = (ValueProvider) this.argument;
                // Under the set's lock, a provider is either queued until values exist or resolved
                // at once, never both.
                synchronized (lazySet) {
                    if (lazySet.values == null) {
                        lazySet.providers.add(provider);
                    } else {
                        lazySet.values.add(provider.get());
                    }
                }
                return;
            }
            case 10: {
                Callable callableTask = (Callable) this.target;
                TaskImpl.Listener listener = (TaskImpl.Listener) this.argument;
                // The call's result or its exception goes to the listener's owner. The listener
                // must be a ResultHandler, and an Error from the call escapes.
                try {
                    Object result = callableTask.call();
                    ((TaskImpl.ResultHandler) listener).outer.setResult(result);
                } catch (Exception exception) {
                    ((TaskImpl.ResultHandler) listener).outer.setException(exception);
                }
                return;
            }
            case 11:
                unregisterTarget();
                return;
            default:
                ((SimiLabActivity.ItemListAdapter) this.target).outer.getClass();
                return;
        }
    }
}
