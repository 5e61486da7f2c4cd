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
public final class i_2 {
    public final SharedPrefs r;

    public i_2(Context context) {
        r = new SharedPrefs(context, "FloatingButtonAction");
    }

    private BoomMenuItem read(String key) {
        String json = r.getString(key, "");
        return TextUtils.isEmpty(json) ? null : BoomMenuItem.fromJson(json);
    }

    /** Double tap. */
    public final BoomMenuItem a() {
        return read("doubleTap");
    }

    /** Long press. */
    public final BoomMenuItem b() {
        return read("longPress");
    }

    /** Single tap. */
    public final BoomMenuItem d() {
        return read("singleTap");
    }

    /** Swipe down. */
    public final BoomMenuItem e() {
        return read("swipeDown");
    }

    /** Swipe left. */
    public final BoomMenuItem f() {
        return read("swipeLeft");
    }

    /** Swipe right. */
    public final BoomMenuItem g() {
        return read("swipeRight");
    }

    /** Swipe up. */
    public final BoomMenuItem h() {
        return read("swipeUp");
    }
}
