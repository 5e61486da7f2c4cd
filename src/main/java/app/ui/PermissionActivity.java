package app.ui;

/**
 * A screen that asks for the permission to read images before one is picked from the gallery
 * (the barcode scanner's "scan a picture" button).
 */
public interface PermissionActivity {
    /**
     * True when the permission is already granted. Otherwise the request is started and false is
     * returned.
     */
    boolean requestStoragePermission();
}
