package debug;

import android.util.Log;

/**
 * Debug log output under a short tag.
 */
public final class LogHelper {

    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }
}
