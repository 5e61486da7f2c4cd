package logging;

import android.util.Log;

/**
 * The app's tagged logger, writing through android.util.Log: log for debug lines, e and error
 * for errors, and the static debug and warn for callers without an instance.
 */
public final class Logger {

    public static final Object lock = new Object();
    public static volatile Logger instance;

    public static Logger getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }
        return instance;
    }

    public final void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public final void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public final void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
