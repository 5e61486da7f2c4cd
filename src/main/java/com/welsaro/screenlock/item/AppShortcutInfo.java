/*
 * Models one launcher shortcut as a name, a numeric id, a launch intent kept as an intent URI
 * string, and an icon kept as a URI string. The four @Expose fields are what GsonParser writes to
 * JSON. create hands out ids from a counter in ShortcutRepository's store, and saveToFile stores
 * the JSON under that id. An icon comes either from a bitmap saved as a PNG in the app's files
 * directory or from another app's resource, turned into an android.resource URI. The getters parse
 * the strings back and give null when a value is empty or cannot be parsed.
 */
package com.welsaro.screenlock.item;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import app.util.AppUtils;
import app.util.ShortcutRepository;

import app.accessibility.SharedPrefs;

import json.core.GsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;

import com.google.gson.annotations.Expose;

public class AppShortcutInfo {

    @Expose
    private String name;
    @Expose
    private int id;
    @Expose
    private String launchIntent;
    @Expose
    private String iconUri;

    /**
     * The counter defaults to 10000, so the first shortcut gets 10001 and the next 10002. The
     * incremented value goes back to the store so the following call continues from it.
     */
    public static AppShortcutInfo create() {
        AppShortcutInfo info = new AppShortcutInfo();
        SharedPrefs prefs = ShortcutRepository.getInstance().store;
        int id = prefs.getInt("IncrementId", 10000);
        id += 1;
        prefs.putInt(id, "IncrementId");
        info.setId(id);
        return info;
    }

    public Uri getIconUri() {
        if (TextUtils.isEmpty(iconUri))
            return null;
        return Uri.parse(iconUri);
    }

    public int getId() {
        return id;
    }

    public Intent getLaunchIntent() {
        // Parses with flags 0, the same flags setLaunchIntent uses with toUri, so the string
        // round-trips. A malformed string gives null rather than an exception.
        if (TextUtils.isEmpty(launchIntent)) return null;
        try {
            return Intent.parseUri(launchIntent, 0);
        } catch (URISyntaxException ignored) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public void saveToFile() {
        ShortcutRepository dao = ShortcutRepository.getInstance();
        // The key is the id as text, so saving again with the same id reuses the same key.
        dao.store.putString(String.valueOf(id), new GsonParser().toJson(this));
    }

    /**
     * Writes the bitmap as a timestamp-named PNG under files/screenlock and points iconUri at that
     * file. The bitmap is recycled after a successful write, so callers must not draw it
     * afterwards. On an IOException iconUri stays unchanged.
     */
    public void setIconBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return;

        String fileName = AppUtils.appContext.getFilesDir() + "/screenlock/" +
                System.currentTimeMillis() + "_shortcut_icon";

        File folder = new File(AppUtils.appContext.getFilesDir() + "/screenlock/");
        if (!folder.exists())
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();

        try {
            FileOutputStream out = new FileOutputStream(fileName);
            // Keeps transparent pixels in the PNG; the quality of 100 has no effect on lossless
            // PNG.
            bitmap.setHasAlpha(true);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            bitmap.recycle();
        } catch (IOException e) {
            return;
        }

        setIconUri(Uri.fromFile(new File(fileName)));
    }

    public void setIconResource(Intent.ShortcutIconResource resource) {
        if (resource == null) return;

        PackageManager packageManager = AppUtils.appContext.getPackageManager();
        String resourcePackageName = resource.packageName;
        int resourceId;

        try {
            Resources resources = packageManager.getResourcesForApplication(resourcePackageName);
            // With no type or package given, getIdentifier needs the fully qualified name held in
            // resourceName. An id of 0 or less, or any exception, leaves iconUri as it was.
            resourceId = resources.getIdentifier(resource.resourceName, null, null);
            if (resourceId <= 0) return;
        } catch (Exception e) {
            return;
        }

        try {
            // Result is a Uri to the icon resource.
            // Built using a "android.resource://" URI
            Resources res = AppUtils.appContext.createPackageContext(resourcePackageName, 0).getResources();
            iconUri =
                    new Uri.Builder()
                            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                            .authority(resourcePackageName)
                            .path(res.getResourceTypeName(resourceId))
                            .path(res.getResourceEntryName(resourceId))
                            .path(String.valueOf(resourceId))
                            .build().toString();
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public void setIconUri(Uri uri) {
        if (uri == null) {
            iconUri = null;
        } else {
            iconUri = uri.toString();
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLaunchIntent(Intent intent) {
        // A null intent keeps the previous value, whereas setIconUri clears it on null.
        if (intent == null) return;
        launchIntent = intent.toUri(0);
    }

    public void setName(String name) {
        this.name = name;
    }

}
