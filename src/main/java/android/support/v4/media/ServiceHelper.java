/*
 * Converts int codes to names, appends strings to a caller's builder, supplies a one-element
 * provider iterator, and reads a binder wrapper from a parcel. Unknown codes give the text "null".
 * MetadataHandler uses readinessName to name an unrecognised flash state in its warning.
 */
package android.support.v4.media;

import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzasi;

import app.util.PermissionHelper;

import mainhandler.MainHandlerFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public final class ServiceHelper {
    /**
     * Codes 1 to 3 give OK, BAD_CONFIG and AUTH_ERROR.
     */
    public static String authResultName(int i) {
        String s;
        if (i == 1) {
            s = "OK";
        }
        else if (i == 2) {
            s = "BAD_CONFIG";
        }
        else if (i != 3) {
            s = "null";
        }
        else {
            s = "AUTH_ERROR";
        }
        return s;
    }

    /**
     * Codes 1 to 5 run from VGA to NOT_SUPPORT, so 4 gives MAXIMUM.
     */
    public static String videoSizeName(int i) {
        String s;
        if (i == 1) {
            s = "VGA";
        }
        else if (i == 2) {
            s = "PREVIEW";
        }
        else if (i == 3) {
            s = "RECORD";
        }
        else if (i == 4) {
            s = "MAXIMUM";
        }
        else if (i != 5) {
            s = "null";
        }
        else {
            s = "NOT_SUPPORT";
        }
        return s;
    }

    public static String appendTwo(StringBuilder builder, String str, String str2) {
        // The builder is changed in place, and the returned text is its whole content, not just
        // the two added parts.
        builder.append(str);
        builder.append(str2);
        return builder.toString();
    }

    public static String readinessName(int i) {
        String s;
        if (i == 1) {
            s = "UNKNOWN";
        }
        else if (i == 2) {
            s = "NONE";
        }
        else if (i == 3) {
            s = "READY";
        }
        else if (i != 4) {
            s = "null";
        }
        else {
            s = "FIRED";
        }
        return s;
    }

    public static Iterator loadProviders() {
        try {
            final MainHandlerFactory factory = new MainHandlerFactory();
            // The list holds only the one MainHandlerFactory, typed as PermissionHelper, so the
            // iterator yields exactly one element.
            return Arrays.asList(new PermissionHelper[] { factory }).iterator();
        }
        catch (Throwable t) {
            // Any failure while building the factory is rethrown as ServiceConfigurationError with
            // the cause kept.
            throw new ServiceConfigurationError(t.getMessage(), t);
        }
    }

    public static IObjectWrapper unwrapBinder(Parcel parcel, Parcel parcel2) {
        final IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        // The binder comes only from the first parcel; the second is handed to zzasi.b after the
        // read.
        zzasi.b(parcel2);
        return wrapper;
    }
}
