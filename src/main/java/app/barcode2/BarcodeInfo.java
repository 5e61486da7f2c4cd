package app.barcode2;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.common.annotation.KeepForSdk;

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
    w9.a_2.f_2 getEmailInfo();

    @KeepForSdk
    w9.a_2.i_2 getPhoneInfo();

    @KeepForSdk
    w9.a_2.j_2 getSmsInfo();

    @KeepForSdk
    w9.a_2.l_2 getWifiInfo();

    @KeepForSdk
    w9.a_2.k_2 getUrl();

    @KeepForSdk
    w9.a_2.d_2 getContactInfo();

    @KeepForSdk
    w9.a_2.g_2 getGeoPoint();

    @KeepForSdk
    w9.a_2.c_2 getCalendarEvent();

    @KeepForSdk
    w9.a_2.e_2 getDriverLicense();
}
