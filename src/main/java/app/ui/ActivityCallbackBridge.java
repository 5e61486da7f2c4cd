/*
 * Holds a host activity as an app update listener; no callback is overridden here.
 */
package app.ui;

import app.util.AppUpdateHelper;

public final class ActivityCallbackBridge implements AppUpdateHelper.UpdateListener {
    public final BaseActivity host;

    public ActivityCallbackBridge(BaseActivity host) {
        this.host = host;
    }
}
