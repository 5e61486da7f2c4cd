/*
 * Holds a BaseActivity as the owner of an app update result listener and declares no methods of
 * its own.
 */
package app.ui;

import app.util.AppUpdateHelper;

public final class SettingsCallbackHolder implements AppUpdateHelper.UpdateResultListener {
    public final BaseActivity owner;

    public SettingsCallbackHolder(final BaseActivity owner) {
        this.owner = owner;
    }
}
