/*
 * Collects unrelated static helpers and one component factory. Some helpers forward to members of
 * a p_2 request, some join strings or log, and several turn 1-based int codes into constant names.
 * Each name table maps its known codes to names, and any other value gives the literal text "null"
 * rather than a null reference. No fields are kept; the only state touched is a caller's
 * StringBuilder and the current thread's stack.
 */
package android.support.v4.media;

import androidx.camera.core.impl.a_2;
import androidx.camera.core.impl.f_2;
import androidx.camera.core.impl.p_2;

import checks.Preconditions2;

import com.google.android.gms.internal.mlkit_vision_common.zzae;
import com.google.android.material.slider.Slider;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import components.DependencyContainer;
import components.InstanceFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import logging.Logger;

import options.OptionCallback;

public final class CompatHelper implements InstanceFactory {
    @Override
    public Object createComponent(DependencyContainer componentContainer) {
        // The container is passed through unchanged, and whatever the registrar returns becomes
        // the component.
        final Object instance = FirebaseInstallationsRegistrar.a(componentContainer);
        return instance;
    }

    public static Object getValue(p_2 captureRequest, f_2.a_2 key) {
        // Each call asks the request for b() again instead of keeping that object, so every lookup
        // goes through a fresh call.
        final Object value = captureRequest.b().a(key);
        return value;
    }

    /**
     * Uses int arithmetic, so overflow wraps silently; for example "a" (hash 97) with 3 and 2
     * gives (97 + 3) * 2 = 200.
     */
    public static int combineHash(String str, int i, int i2) {
        return (str.hashCode() + i) * i2;
    }

    public static void applySliderValue(Slider.OnChangeListener listener, Object slider, float value, boolean fromUser) {
        // The slider argument is cast to Slider, so any other type throws ClassCastException
        // before the listener runs.
        listener.onValueChange((Slider)slider, value, fromUser);
    }

    public static Set getKeys(p_2 captureRequest) {
        final Set c = captureRequest.b().c();
        return c;
    }

    public static void registerListener(p_2 captureRequest, OptionCallback listener) {
        captureRequest.b().y(listener);
    }

    public static boolean contains(p_2 captureRequest, a_2 objectKey) {
        final boolean i10 = captureRequest.b().i(objectKey);
        return i10;
    }

    public static String concatStrings(String str1, String str2) {
        // A null str1 throws NullPointerException in the StringBuilder constructor, while a null
        // str2 is appended as the text "null".
        return new StringBuilder(str1).append(str2).toString();
    }

    public static void logError(Exception exception, StringBuilder s, Logger localLogger, String s2) {
        // Appends the message to the caller's own builder, so the builder keeps this text after
        // the call; a null message adds "null".
        s.append(exception.getMessage());
        final String string = s.toString();
        localLogger.log(s2, string);
    }

    /**
     * Codes 1 to 10 give the JSON token names in order, so 6 gives STRING and 10 gives
     * END_DOCUMENT; 0 or 11 give "null".
     */
    public static String jsonTokenName(int i) {
        String s;
        if (i == 1) {
            s = "BEGIN_ARRAY";
        }
        else if (i == 2) {
            s = "END_ARRAY";
        }
        else if (i == 3) {
            s = "BEGIN_OBJECT";
        }
        else if (i == 4) {
            s = "END_OBJECT";
        }
        else if (i == 5) {
            s = "NAME";
        }
        else if (i == 6) {
            s = "STRING";
        }
        else if (i == 7) {
            s = "NUMBER";
        }
        else if (i == 8) {
            s = "BOOLEAN";
        }
        else if (i == 9) {
            s = "NULL";
        }
        else if (i != 10) {
            s = "null";
        }
        else {
            s = "END_DOCUMENT";
        }
        return s;
    }

    public static String concatInt(String str, int i) {
        // The int is appended in decimal, so "id" with 7 gives "id7".
        final String string = new StringBuilder(str).append(i).toString();
        return string;
    }

    /**
     * Codes 1 to 8 run from UNKNOWN to BASELINE, so 4 gives LEFT; any other code gives "null".
     */
    public static String constraintName(int i) {
        String s;
        if (i == 1) {
            s = "UNKNOWN";
        }
        else if (i == 2) {
            s = "HORIZONTAL_DIMENSION";
        }
        else if (i == 3) {
            s = "VERTICAL_DIMENSION";
        }
        else if (i == 4) {
            s = "LEFT";
        }
        else if (i == 5) {
            s = "RIGHT";
        }
        else if (i == 6) {
            s = "TOP";
        }
        else if (i == 7) {
            s = "BOTTOM";
        }
        else if (i != 8) {
            s = "null";
        }
        else {
            s = "BASELINE";
        }
        return s;
    }

    public static void throwUnsupported(int i, int i2, Class clazz) {
        throw null;
    }

    /**
     * Codes 1 to 6 name stages in order from INITIALIZE to FINISHED, so 3 gives DATA_CACHE.
     */
    public static String stageName(int i) {
        String s;
        if (i == 1) {
            s = "INITIALIZE";
        }
        else if (i == 2) {
            s = "RESOURCE_CACHE";
        }
        else if (i == 3) {
            s = "DATA_CACHE";
        }
        else if (i == 4) {
            s = "SOURCE";
        }
        else if (i == 5) {
            s = "ENCODE";
        }
        else if (i != 6) {
            s = "null";
        }
        else {
            s = "FINISHED";
        }
        return s;
    }

    public static zzae createMetadata(HashMap hashMap) {
        Collections.unmodifiableMap(new HashMap(hashMap));
        zzae metadata = new zzae();
        return metadata;
    }

    // 呼び出し元のメソッド名を含めた NullPointerException を投げます。
    public static void checkParameterNotNull(int i, String str) {
        // Only a zero flag leads to the throw; any non-zero value returns at once without reading
        // the stack.
        if (i == 0) {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            final String name = Preconditions2.class.getName();
            int i4 = 0;
            // This first loop skips frames up to the first Preconditions2 frame, and the second
            // skips the whole run of them. The frame reported is the one just below that class.
            // The first loop needs a Preconditions2 frame on the stack in order to stop.
            while (!stackTrace[i4].getClassName().equals(name)) {
                ++i4;
            }
            while (stackTrace[i4].getClassName().equals(name)) {
                ++i4;
            }
            final StackTraceElement stackTraceElement = stackTrace[i4];
            // For example, a caller Foo.bar with parameter "id" gets the message "...: method
            // Foo.bar, parameter id".
            final String s = "Parameter specified as non-null is null: method " + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + ", parameter " + str;
            final NullPointerException ex = new NullPointerException(s);
            Preconditions2.trimStackTrace(Preconditions2.class.getName(), ex);
            throw ex;
        }
    }

    /**
     * Code 1 gives OK, 2 gives BAD_CONFIG, and anything else gives "null".
     */
    public static String statusName(int i) {
        String s;
        if (i == 1) {
            s = "OK";
        }
        else if (i != 2) {
            s = "null";
        }
        else {
            s = "BAD_CONFIG";
        }
        return s;
    }
}
