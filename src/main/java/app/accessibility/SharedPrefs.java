/*
 * Wraps one private SharedPreferences file, opened once by name in the constructor. Typed getters
 * return the caller's default when a key is absent, and each setter writes a single key through
 * its own Editor with apply, which updates memory at once and persists in the background.
 */
package app.accessibility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class SharedPrefs {
    /**
     * Public, so callers can use the underlying preferences directly, for instance to batch
     * several changes in one Editor instead of one apply per key.
     */
    public final SharedPreferences prefs;

    public SharedPrefs(final Context context, final String fileName) {
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key stored under another type throws ClassCastException from SharedPreferences.
     */
    public final boolean getBoolean(final String key, final boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public final float getFloat(final String key, final float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public final int getInt(final String key, final int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public final long getLong(final String key, final long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public final String getString(final String key, final String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * The returned set belongs to SharedPreferences and must not be modified; copy it before
     * changing it.
     */
    public final Set getStringSet(String key, final HashSet set) {
        return prefs.getStringSet(key, set);
    }

    public final void putBoolean(final String key, final boolean value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public final void putFloat(final String key, final float value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * Takes the value before the key, the reverse of the other setters, so calls must be written
     * as (value, key).
     */
    public final void putInt(final int value, final String key) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public final void putLong(final String key, final long value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public final void putString(final String key, final String value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public final void putStringSet(final String key, final HashSet stringSet) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, stringSet);
        editor.apply();
    }
}
