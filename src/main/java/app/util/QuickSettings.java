/*
 * Lazily creates one shared wrapper of the "QuickSettings" preferences with double-checked
 * locking, and writes the in-app immediate-update-pending flag through it.
 */
package app.util;

import app.accessibility.SharedPrefs;

public final class QuickSettings {

    public static final Object lock = new Object();
    public static volatile QuickSettings instance;
    public final SharedPrefs prefs = new SharedPrefs(AppUtils.appContext, "QuickSettings");

    public static QuickSettings getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new QuickSettings();
                }
            }
        }
        return instance;

    }

    /**
     * Only writes; this class has no matching getter for the flag.
     */
    public final void setImmediateUpdatePending(boolean value) {
        this.prefs.putBoolean("IsInAppImmediateUpdatePending", value);
    }
}
