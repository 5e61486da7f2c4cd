/*
 * Holds static helpers and implements seven callback interfaces, each override being a small
 * adapter that its caller invokes. The statics turn int codes into names, join strings, read a
 * binder wrapper from a parcel, and write flash data into an EXIF builder. The overrides check a
 * capture result, step a cursor, read the minimum SDK, parse one binary-image JSON object, build a
 * storage component and continue a task. No fields are kept, so all calls are independent of each
 * other.
 */
package android.support.v4.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.os.Parcel;
import android.util.Base64;
import android.util.JsonReader;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageRegistrar;
import com.welsaro.screenlock.ScreenCaptureSettingActivity;
import com.welsaro.screenlock.util.RemoteConfigMgr;

import components.DependencyContainer;
import components.InstanceFactory;

import crash.BinaryImageInfo;
import crash.ReportConstants;

import app.util.AppSettings;

import app.base.BaseDialogFragment;

import java.io.IOException;
import java.util.ArrayList;

import camera.CapturePipeline;
import camera.EnumOrdinals;

import diagnostics.CameraLog;

import support.BillingSession;

import encoding.Encoder;

import exif.ExifInfo;

import remote.FetchResult;

import reports.ReportJson;

import store.EventStore;

import versions.VersionComponents;

public final class MetadataHandler implements InstanceFactory, CapturePipeline.ResultWaiter.Checker, EventStore.CursorFunction,
        VersionComponents.ValueReader, ReportJson.ObjectParser, SuccessContinuation, BaseDialogFragment.PositiveListener {
    public static long fetchConfigLong() {
        AppSettings.getInstance().refresh();
        final long adClickNotifyTime = RemoteConfigMgr.getAdClickNotifyTime();
        return adClickNotifyTime;
    }

    // null 以外の値は受け付けません。
    public static void checkNoValue(Object o) {
        if (o == null) {
            return;
        }
        // Any non-null argument throws ClassCastException, whatever its type.
        throw new ClassCastException();
    }

    public static String concatThree(String str1, String str2, String str3) {
        final String string = new StringBuilder(str1).append(str2).append(str3).toString();
        return string;
    }

    /**
     * Codes 1 to 3 give NONE, ADDING and REMOVING; other codes give "null".
     */
    public static String stateName(int i) {
        String s;
        if (i == 1) {
            s = "NONE";
        }
        else if (i == 2) {
            s = "ADDING";
        }
        else if (i != 3) {
            s = "null";
        }
        else {
            s = "REMOVING";
        }
        return s;
    }

    /**
     * Codes 1 to 4 give OK, TRANSIENT_ERROR, FATAL_ERROR and INVALID_PAYLOAD, so 3 gives
     * FATAL_ERROR.
     */
    public static String errorName(int i) {
        String s;
        if (i == 1) {
            s = "OK";
        }
        else if (i == 2) {
            s = "TRANSIENT_ERROR";
        }
        else if (i == 3) {
            s = "FATAL_ERROR";
        }
        else if (i != 4) {
            s = "null";
        }
        else {
            s = "INVALID_PAYLOAD";
        }
        return s;
    }

    public static IObjectWrapper readWrapper(Parcel parcel) {
        final IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        // The parcel is recycled after the binder is read, so the caller must not touch it once
        // this returns.
        parcel.recycle();
        return wrapper;
    }

    public static StringBuilder newBuilder(String str, String str2, String str3) {
        // Unlike the string joiners, this returns the builder itself so the caller can keep
        // appending.
        final StringBuilder append = new StringBuilder(str).append(str2).append(str3);
        return append;
    }

    // フラッシュ状態を EXIF の Flash / LightSource に書き込みます。
    public static void writeFlashTag(BillingSession result, ExifInfo.Builder builder) {
        final int flashState = result.getFlashState();
        // A state code of 1 writes nothing and leaves the builder unchanged.
        if (flashState == 1) {
            return;
        }
        // From here the ordinal, not the raw state code, selects the flash value.
        final int index = EnumOrdinals.ordinal(flashState);
        int flash = 0;
        resolve: {
            // Ordinal 1 gives 32, 2 gives 0 and 3 gives 1. Any other ordinal logs a warning that
            // names the raw state through readinessName and returns without writing.
            if (index != 1) {
                if (index == 2) {
                    flash = 0;
                    break resolve;
                }
                if (index == 3) {
                    flash = 0 + 1;
                    break resolve;
                }
                CameraLog.warn("ExifData", "Unknown flash state: " + ServiceHelper.readinessName(flashState));
                return;
            }
            else {
                flash = 0 + 32;
            }
        }
        final ArrayList attributes = builder.attributes;
        // Only a flash value with bit 0 set, here the 1 from ordinal 3, also writes LightSource as
        // "4" before Flash is written.
        if ((flash & 0x1) == 0x1) {
            builder.putAttribute("LightSource", String.valueOf(4), attributes);
        }
        // Flash is stored as decimal text, so ordinal 1 stores "32" and ordinal 2 stores "0".
        builder.putAttribute("Flash", String.valueOf(flash), attributes);
    }

    public static boolean isFinal(int i) {
        // Codes 1, 2 and 3 return false, and codes 4 and 5 keep the starting true.
        boolean b = true;
        if (i == 1) {
            b = false;
        }
        else if (i == 2) {
            b = false;
        }
        else if (i == 3) {
            b = false;
        }
        else if (i != 4) {
            if (i != 5) {
                throw null;
            }
        }
        return b;
    }

    /**
     * Codes 1 to 4 give PRIV, YUV, JPEG and RAW; other codes give "null".
     */
    public static String formatName(int i) {
        String s;
        if (i == 1) {
            s = "PRIV";
        }
        else if (i == 2) {
            s = "YUV";
        }
        else if (i == 3) {
            s = "JPEG";
        }
        else if (i != 4) {
            s = "null";
        }
        else {
            s = "RAW";
        }
        return s;
    }

    public static String appendIntAndString(StringBuilder builder, int i, String str) {
        // Appends to the caller's builder in place and returns all of its text, so "n=" with 5 and
        // "px" gives "n=5px".
        builder.append(i);
        builder.append(str);
        return builder.toString();
    }

    @Override
    public boolean check(TotalCaptureResult result) {
        // Delegates to CapturePipeline with the flag fixed to true.
        return CapturePipeline.isResultReady(result, true);
    }

    @Override
    public Object apply(Object o) {
        // Returns moveToNext boxed as Boolean. Each call advances the cursor one row and yields
        // false once the cursor moves past the last row.
        return ((Cursor) o).moveToNext();
    }

    @Override
    public String read(Context context) {
        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        // minSdkVersion exists on ApplicationInfo only from API 24, so older devices and a null
        // ApplicationInfo both give an empty string. Otherwise a value of 21 becomes "21".
        return applicationInfo != null && Build.VERSION.SDK_INT >= 24 ? String.valueOf(applicationInfo.minSdkVersion)
                : "";
    }

    @Override
    public Object parse(JsonReader reader) throws IOException {
        final Encoder encoder = ReportJson.encoder;
        final BinaryImageInfo.Builder builder = new BinaryImageInfo.Builder();
        // The reader must sit at the start of an object; parsing consumes through its closing
        // brace, leaving the reader just after this object.
        reader.beginObject();
        while (reader.hasNext()) {
            final String key = reader.nextName();
            switch (key) {
                case "name":
                    {
                        final String name = reader.nextString();
                        // name is the only field checked for null before it is stored on the
                        // builder.
                        if (name == null) {
                            throw new NullPointerException("Null name");
                        }
                        builder.name = name;
                        continue;
                    }
                case "size":
                    builder.size = reader.nextLong();
                    continue;
                case "uuid":
                    {
                        // The uuid arrives Base64-encoded; the decoded bytes are turned into text
                        // with the report charset.
                        final byte[] bytes = Base64.decode(reader.nextString(), 2);
                        builder.uuid = new String(bytes, ReportConstants.CHARSET);
                        continue;
                    }
                case "baseAddress":
                    builder.baseAddress = reader.nextLong();
                    continue;
                default:
                    // Unknown keys are skipped along with their whole value, so extra fields, even
                    // nested objects, do not stop the loop.
                    reader.skipValue();
                    continue;
            }
        }
        reader.endObject();
        return builder.build();
    }

    @Override
    public Object createComponent(DependencyContainer componentContainer) {
        return StorageRegistrar.a(componentContainer);
    }

    @Override
    public Task then(Object o) {
        // The cast rejects any input that is not a FetchResult with ClassCastException before the
        // task is made.
        final FetchResult result = (FetchResult) o;
        return Tasks.e(null);
    }

    @Override
    public void onPositive() {
        final int n = ScreenCaptureSettingActivity.ZERO_VALUE;
    }
}
