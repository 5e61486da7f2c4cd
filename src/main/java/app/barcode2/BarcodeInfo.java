/*
 * Read-only view of one detected barcode. It exposes where the barcode sits in the image (bounding
 * box and corner points), its decoded value as display text, raw text and raw bytes, and its
 * format and value type codes. It also returns the structured payloads as ML Kit Barcode nested
 * types. The interface declares getters only and holds no state.
 */
package app.barcode2;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.mlkit.vision.barcode.common.Barcode;

@KeepForSdk
public interface BarcodeInfo {

    @KeepForSdk
    Rect getBoundingBox();

    @KeepForSdk
    Point[] getCornerPoints();

    @KeepForSdk
    String getDisplayValue();

    @KeepForSdk
    String getRawValue();

    @KeepForSdk
    byte[] getRawBytes();

    @KeepForSdk
    int getFormat();

    @KeepForSdk
    int getValueType();

    @KeepForSdk
    Barcode.Email getEmailInfo();

    @KeepForSdk
    Barcode.Phone getPhoneInfo();

    @KeepForSdk
    Barcode.Sms getSmsInfo();

    @KeepForSdk
    Barcode.WiFi getWifiInfo();

    @KeepForSdk
    Barcode.UrlBookmark getUrl();

    @KeepForSdk
    Barcode.ContactInfo getContactInfo();

    @KeepForSdk
    Barcode.GeoPoint getGeoPoint();

    @KeepForSdk
    Barcode.CalendarEvent getCalendarEvent();

    @KeepForSdk
    Barcode.DriverLicense getDriverLicense();
}
