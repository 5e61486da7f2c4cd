package com.android.facebook;

import android.content.Context;

/**
 * Stands in for com.android.facebook.ads, a class that neither the tree nor any served package
 * has. SettingVariantActivity.onResume calls ads.get(this); nothing in the project tells what the
 * class does, so get does nothing here.
 */
public class ads {

    public static void get(Context context) {
    }
}
