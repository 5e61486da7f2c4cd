/*
 * Lazily creates one shared holder of the "ProximitySettings" preferences; double-checked locking
 * on lock with a volatile instance makes concurrent first calls build only one.
 */
package app.util;

import app.accessibility.SharedPrefs;

public final class ProximitySettings {

    public static final Object lock = new Object();
    public static volatile ProximitySettings instance;
    public final SharedPrefs prefs = new SharedPrefs(AppUtils.appContext, "ProximitySettings");

    public static ProximitySettings getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ProximitySettings();
                }
            }
        }
        return instance;
    }

}
