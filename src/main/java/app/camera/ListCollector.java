package app.camera;

import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.CameraCaptureCallbacks;

import java.util.ArrayList;

public final class ListCollector {
    /**
     * A CaptureCallbackWrapper contributes its inner callback directly. A combined callback adds
     * each of its callbacks in turn. Any other listener is wrapped in ResultForwardCallback.
     */
    public static void addUnwrapped(CameraCaptureCallback listener, ArrayList list) {
        if (listener instanceof CameraCaptureCallbacks.ComboCameraCaptureCallback) {
            for (CameraCaptureCallback callback :
                    ((CameraCaptureCallbacks.ComboCameraCaptureCallback) listener).getCallbacks()) {
                addUnwrapped(callback, list);
            }
            return;
        }
        if (listener instanceof CaptureCallbackWrapper) {
            list.add(((CaptureCallbackWrapper) listener).callback);
        } else {
            list.add(new ResultForwardCallback(listener));
        }
    }
}
