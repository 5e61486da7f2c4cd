/*
 * Gives the whole process one place to read configuration values held by a ConfigProvider.
 * getInstance creates the single instance lazily with double-checked locking on a volatile field.
 * Each typed getter returns the caller's default in four cases: the key is empty, initialized is
 * false, the provider returns null, or the provider throws. Every case except null is logged.
 * release drops the provider and clears initialized, so reads fall back to defaults until the flag
 * is set true again.
 */
package config;

import android.text.TextUtils;

import logging.Logger;

public final class ConfigMgr {
    public ConfigProvider provider;

    /**
     * Checked by every getter before the provider is used; within this class, only release changes
     * it, and only to false.
     */
    public boolean initialized = false;

    public static ConfigMgr getInstance() {
        if (instance == null) {
            synchronized (ConfigMgr.class) {
                if (instance == null) {
                    instance = new ConfigMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Volatile, so a thread that sees a non-null instance in the unlocked first check also sees it
     * fully built.
     */
    public static volatile ConfigMgr instance;

    public synchronized void release() {
        if (provider != null) {
            provider.release();
            provider = null;
        }
        initialized = false;
    }

    public synchronized boolean getConfigBoolean(String key, boolean defaultValue) {
        if (TextUtils.isEmpty(key)) {
            Logger.getInstance().log("a", "getConfigBoolean key is empty");
            return defaultValue;
        }
        if (!initialized) {
            Logger.getInstance().log("a", "getConfigBoolean ConfigMgr is not init " + key);
            return defaultValue;
        }
        // If initialized is true while provider is null, the call fails here; the exception is
        // caught, logged and turned into the default.
        try {
            Boolean result = provider.getBoolean(key);
            return result != null ? result.booleanValue() : defaultValue;
        } catch (Exception e) {
            Logger.getInstance().log("a", "getConfigBoolean exception " + e.getMessage());
        }
        return defaultValue;
    }

    public synchronized long getConfigLong(String key, long defaultValue) {
        if (TextUtils.isEmpty(key)) {
            Logger.getInstance().log("a", "getConfigLong key is empty");
            return defaultValue;
        }
        if (!initialized) {
            Logger.getInstance().log("a", "getConfigLong ConfigMgr is not init " + key);
            return defaultValue;
        }
        try {
            Long result = provider.getLong(key);
            return result != null ? result.longValue() : defaultValue;
        } catch (Exception e) {
            Logger.getInstance().log("a", "getConfigLong exception " + e.getMessage());
        }
        return defaultValue;
    }


    public synchronized String getConfigString(String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            Logger.getInstance().log("a", "getConfigString key is empty");
            return defaultValue;
        }
        if (!initialized) {
            Logger.getInstance().log("a", "getConfigString ConfigMgr is not init " + key);
            return defaultValue;
        }
        try {
            String result = provider.getString(key);
            return result != null ? result : defaultValue;
        } catch (Exception e) {
            Logger.getInstance().log("a", "getConfigString exception " + e.getMessage());
        }
        return defaultValue;
    }
}
