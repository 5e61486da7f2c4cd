package app.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.accessibility.SharedPrefs;
import json.core.GsonParser;

import com.welsaro.screenlock.item.AppShortcutInfo;

/**
 * Lazily created singleton that reads shortcut entries stored as JSON strings in a SharedPrefs
 * store named "App_Shortcuts_Settings". Entries are keyed by the shortcut id's decimal text and
 * parsed into AppShortcutInfo on each lookup.
 */
public final class ShortcutRepository {

    public static final Object lock = new Object();

    @NonNull
    public final SharedPrefs store;

    /**
     * Volatile plus the lock give double-checked creation, as in ScreenSettings.
     */
    public static volatile ShortcutRepository instance;

    public ShortcutRepository() {
        this.store = new SharedPrefs(AppUtils.appContext, "App_Shortcuts_Settings");
    }

    public static ShortcutRepository getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ShortcutRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a missing key, an empty string or JSON that fails to parse, so callers must
     * handle null.
     */
    public final AppShortcutInfo getShortcut(long id) {
        // The key is the id as decimal text, so id 42 is stored under "42" and id -7 under "-7".
        String json = store.getString(String.valueOf(id), "");
        if (TextUtils.isEmpty(json)) return null;
        try {
            // A new parser is created on each call, and nothing is cached between lookups.
            return new GsonParser().fromJson(json, AppShortcutInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
