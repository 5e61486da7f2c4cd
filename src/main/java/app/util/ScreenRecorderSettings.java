/*
 * Lazily creates one shared reader of the "ScreenRecorderSettings" preferences with double-checked
 * locking and answers three display questions from it.
 */
package app.util;

import app.accessibility.SharedPrefs;

import com.welsaro.screenlock.util.RemoteConfigMgr;

public final class ScreenRecorderSettings {

    public final SharedPrefs prefs = new SharedPrefs(AppUtils.appContext, "ScreenRecorderSettings");
    public static final Object lock = new Object();
    public static volatile ScreenRecorderSettings instance;

    public static ScreenRecorderSettings getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ScreenRecorderSettings();
                }
            }
        }
        return instance;
    }

    public final int getFloatingButtonVisibility() {
        return prefs.getInt("FloatingBtnVisibility", 0);
    }

    public final boolean isCountdownEnabled() {
        // The stored value is a countdown length defaulting to 3000; any positive value enables
        // it, and 0 disables it.
        return prefs.getInt("Countdown", 3000) > 0;
    }

    public final boolean shouldShowResult() {
        // Once RemoteConfigMgr reports feature four unlocked, the stored ShowResult choice is
        // ignored and true is returned.
        if (RemoteConfigMgr.isFeatureFourUnlocked()) {
            return true;
        }
        return prefs.getBoolean("ShowResult", true);
    }
}
