/*
 * Persists the most recent scanned barcode as Gson JSON under the "LatestCode" key of a
 * SharedPrefs store named "BarcodeHistory". getInstance lazily builds one shared instance with
 * double-checked locking on lock. setLatestCode writes the JSON, and getLatestCode reads it and
 * parses it back.
 */
package app.barcode;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.accessibility.SharedPrefs;
import com.google.gson.Gson;

public final class BarcodeHistory {

    @SuppressWarnings("FieldCanBeLocal")
    public static volatile BarcodeHistory instance;
    public static final Object lock = new Object();

    public final SharedPrefs cache;

    public BarcodeHistory(@NonNull final Context context) {
        this.cache = new SharedPrefs(context, "BarcodeHistory");
    }

    @NonNull
    public static BarcodeHistory getInstance(@NonNull final Context context) {
        if (BarcodeHistory.instance == null) {
            synchronized (BarcodeHistory.lock) {
                // Checked again under the lock so that two threads that both saw null build only
                // one instance.
                if (BarcodeHistory.instance == null) {
                    // Only the first caller's context is used; later calls return this instance
                    // and ignore their context.
                    BarcodeHistory.instance = new BarcodeHistory(context);
                }
            }
        }

        return BarcodeHistory.instance;
    }

    @Nullable
    public final ParsedBarcode getLatestCode() {
        final String json = this.cache.getString("LatestCode", null);
        try {
            return new Gson().fromJson(json, ParsedBarcode.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps code as the latest scan, the one getLatestCode returns.
     */
    public final void setLatestCode(@NonNull final ParsedBarcode code) {
        this.cache.putString("LatestCode", new Gson().toJson(code));
    }
}
