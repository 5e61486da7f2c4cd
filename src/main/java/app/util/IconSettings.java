/*
 * Lazily created singleton that turns a comma-separated list of icon keys, kept in the
 * "FBMultipleIconsSettings" store, into IconInfo objects.
 */
package app.util;

import android.text.TextUtils;

import com.welsaro.base.icon.IconInfo;

import app.accessibility.SharedPrefs;
import app.ui.ShortcutIconHelper;

import java.util.ArrayList;

public final class IconSettings {
    public static final Object lock;
    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance; the second
     * check under the lock stops two threads from both constructing one.
     */
    public static volatile IconSettings instance;
    public final SharedPrefs prefs;

    static {
        lock = new Object();
    }

    public static IconSettings getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new IconSettings();
                }
            }
        }
        return instance;
    }

    public final ArrayList<IconInfo> getIcons() {
        ArrayList<IconInfo> icons = new ArrayList<>();
        String keyList = this.prefs.getString("IconKeyList", "");
        // No stored list, or an empty one, yields a single IconInfo(-1) entry.
        if (TextUtils.isEmpty(keyList)) {
            icons.add(new IconInfo(-1));
            return icons;
        }
        if (keyList == null) {
            return new ArrayList<>();
        }
        try {
            for (String key : keyList.split(",")) {
                try {
                    // A key that is not an integer, or that cannot be resolved, is dropped on its
                    // own. The result may be shorter than the key list, or empty if every key
                    // fails.
                    icons.add(ShortcutIconHelper.getInstance().getIconInfo(AppUtils.appContext, Integer.parseInt(key)));
                } catch (Exception e) {
                    // skip entries that cannot be resolved
                }
            }
        } catch (Exception e) {
            icons.add(new IconInfo(-1));
        }
        return icons;
    }

    public IconSettings() {
        this.prefs = new SharedPrefs(AppUtils.appContext, "FBMultipleIconsSettings");
    }
}
