package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.text.TextUtils;

import com.welsaro.screenlock.item.BoomMenuItem;

import app.accessibility.SharedPrefs;

/**
 * The actions chosen for the gestures of the floating button, read from the
 * "FloatingButtonAction" preferences where the icon chooser saves them as JSON. Each getter
 * returns null when its gesture has no action stored.
 */
public final class FloatingButtonActions {
    public final SharedPrefs prefs;

    public FloatingButtonActions(Context context) {
        prefs = new SharedPrefs(context, "FloatingButtonAction");
    }

    private BoomMenuItem read(String key) {
        String json = prefs.getString(key, "");
        return TextUtils.isEmpty(json) ? null : BoomMenuItem.fromJson(json);
    }

    /** Double tap. */
    public final BoomMenuItem doubleTap() {
        return read("doubleTap");
    }

    /** Long press. */
    public final BoomMenuItem longPress() {
        return read("longPress");
    }

    /** Single tap. */
    public final BoomMenuItem singleTap() {
        return read("singleTap");
    }

    /** Swipe down. */
    public final BoomMenuItem swipeDown() {
        return read("swipeDown");
    }

    /** Swipe left. */
    public final BoomMenuItem swipeLeft() {
        return read("swipeLeft");
    }

    /** Swipe right. */
    public final BoomMenuItem swipeRight() {
        return read("swipeRight");
    }

    /** Swipe up. */
    public final BoomMenuItem swipeUp() {
        return read("swipeUp");
    }
}
