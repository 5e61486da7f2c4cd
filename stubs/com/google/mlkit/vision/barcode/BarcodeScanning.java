package com.google.mlkit.vision.barcode;

/**
 * Stand-in for ML Kit's BarcodeScanning (com.google.android.gms:play-services-mlkit-barcode-scanning),
 * whose detector is Android native code that cannot run under Robolectric. The scanner it hands out
 * decodes with ZXing (see BarcodeScanner). Only the members the app calls.
 */
public class BarcodeScanning {
    private BarcodeScanning() {
    }

    /** A scanner for every format ML Kit reads. */
    public static BarcodeScanner getClient() {
        return new BarcodeScanner();
    }
}
