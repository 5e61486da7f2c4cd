/*
 * Lazily created process-wide singleton that reads boolean flags from a SharedPrefs store named
 * "BSSettings". Each getter reads the store on every call and returns a fixed default when the key
 * is absent.
 */
package app.util;

import androidx.annotation.NonNull;

import app.accessibility.SharedPrefs;

import com.welsaro.screenlock.util.RemoteConfigMgr;

public final class ScreenSettings {

    /**
     * Monitor for the double-checked creation in getInstance.
     */
    public static final Object lock = new Object();

    @NonNull
    public final SharedPrefs store;

    /**
     * Volatile, so a thread that sees a non-null instance also sees its fully built store.
     */
    public static volatile ScreenSettings instance;

    /**
     * Needs AppUtils.appContext to be set before the first getInstance call.
     */
    public ScreenSettings() {
        this.store = new SharedPrefs(AppUtils.appContext, "BSSettings");
    }

    /**
     * The second null check inside the lock stops two racing threads from each creating an
     * instance.
     */
    public static ScreenSettings getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ScreenSettings();
                }
            }
        }
        return instance;
    }

    public final boolean isBlockHardwareButtons() {
        return store.getBoolean("BlockHardwareButtons", false);
    }

    public final boolean isNetflixEnabled() {
        return store.getBoolean("Netflix", false);
    }

    public final boolean shouldShowResult() {
        // The remote-config check takes priority: when it returns true, the stored "ShowResult"
        // value is never read.
        if (RemoteConfigMgr.isFeatureTwoUnlocked()) {
            return true;
        }
        return store.getBoolean("ShowResult", true);
    }

    public final boolean isUnblockFloatingBtn() {
        return store.getBoolean("UnBlockFloatingBtn", true);
    }

    public final boolean isIncomingCallEnabled() {
        return store.getBoolean("IncomingCall", true);
    }
}
