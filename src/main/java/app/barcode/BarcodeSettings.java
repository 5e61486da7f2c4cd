/*
 * Holds one process-wide SharedPrefs store named "BarcodeSettings". It is created from
 * AppUtils.appContext when getInstance first builds the instance with double-checked locking on
 * lock, so that context is read only once.
 */
package app.barcode;

import androidx.annotation.NonNull;

import app.accessibility.SharedPrefs;
import app.util.AppUtils;

public final class BarcodeSettings {

    @SuppressWarnings("FieldCanBeLocal")
    public static volatile BarcodeSettings instance;
    public static final Object lock = new Object();

    public final SharedPrefs preferences = new SharedPrefs(AppUtils.appContext, "BarcodeSettings");

    @NonNull
    public static BarcodeSettings getInstance() {
        if (BarcodeSettings.instance == null) {
            synchronized (BarcodeSettings.lock) {
                if (BarcodeSettings.instance == null) {
                    BarcodeSettings.instance = new BarcodeSettings();
                }
            }
        }

        return BarcodeSettings.instance;
    }
}
