package app.camera;

import java.util.ArrayList;

public final class ListCollector {
    /**
     * A CaptureCallbackWrapper contributes its inner callback directly. Any other listener is
     * wrapped in ResultForwardCallback.
     */
    public static void addUnwrapped(callbacks.CaptureListener listener, ArrayList list) {
        if (listener instanceof callbacks.CaptureListenerGroup) {
            throw null;
        }
        if (listener instanceof CaptureCallbackWrapper) {
            list.add(((CaptureCallbackWrapper) listener).callback);
        } else {
            list.add(new ResultForwardCallback(listener));
        }
    }
}
