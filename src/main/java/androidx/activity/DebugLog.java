package androidx.activity;

import android.text.TextUtils;
import android.util.Log;

import androidx.camera.core.impl.utils.executor.CameraXExecutors;

import java.util.concurrent.Executor;

/**
 * The app's debug logger, writing through android.util.Log, together with the small static
 * helpers the build merged into the same class: camera executors, a map capacity, a storage path
 * and a bundle key.
 */
public class DebugLog {

    /**
     * Logs msg under tag at debug level. A null message is logged as "null".
     */
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Traces the calling method at verbose level.
     */
    public static void traceCaller() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // 0 is the runtime's stack frame, 1 is getStackTrace, 2 is this method and 3 the caller.
        if (stack.length > 3) {
            StackTraceElement caller = stack[3];
            Log.v(caller.getClassName(), caller.getMethodName());
        }
    }

    /**
     * The main-thread executor results are handed back on.
     */
    public static Executor mainThreadExecutor() {
        return CameraXExecutors.mainThreadExecutor();
    }

    /**
     * Runs each task at once on the calling thread.
     */
    public static Executor directExecutor() {
        return CameraXExecutors.directExecutor();
    }

    /**
     * Capacity for a hash map that is to hold count entries without growing: count + 1 below 3,
     * count / 0.75 + 1 up to 2^30, and Integer.MAX_VALUE above. A negative count is returned as
     * is.
     */
    public static int mapCapacity(int count) {
        if (count < 0) {
            return count;
        }
        if (count < 3) {
            return count + 1;
        }
        if (count < 1073741824) {
            return (int) ((float) count / 0.75F + 1.0F);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Drops empty segments from a storage path, so leading, trailing and doubled slashes go:
     * "/a//b/" gives "a/b". An empty or null path gives "".
     */
    public static String normalizePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (!path.startsWith("/") && !path.endsWith("/") && !path.contains("//")) {
            return path;
        }
        StringBuilder result = new StringBuilder();
        for (String segment : path.split("/", -1)) {
            if (!TextUtils.isEmpty(segment)) {
                if (result.length() > 0) {
                    result.append("/");
                }
                result.append(segment);
            }
        }
        return result.toString();
    }

    /**
     * Key of a per-pack bundle value, for example ("status", "pack") gives "status:pack".
     */
    public static String packKey(String key, String suffix) {
        return key + ":" + suffix;
    }
}
