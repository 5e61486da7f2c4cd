package logging;

/**
 * Outlined helpers for logging a caught exception with a message prefix through the app's
 * Logger, and for joining short strings.
 */
public final class ErrorLogger {

    /**
     * Appends the exception message to the caller's builder, so the builder keeps that text, and
     * logs the result under tag as an error.
     */
    public static void log(Throwable e, StringBuilder message, String tag) {
        message.append(e.getMessage());
        Logger.getInstance().e(tag, message.toString());
    }

    public static void logException(Throwable e, StringBuilder message, String tag) {
        log(e, message, tag);
    }

    public static void logError(Throwable e, StringBuilder message, String tag) {
        log(e, message, tag);
    }

    public static void logError(String tag, String msg) {
        Logger.getInstance().e(tag, msg);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String join(String first, String second, String third) {
        return concat(first, second, third);
    }

    /**
     * Name of a processing capture session state, numbered from 1. Other values give "null".
     */
    public static String stateName(int state) {
        switch (state) {
            case 1:
                return "UNINITIALIZED";
            case 2:
                return "SESSION_INITIALIZED";
            case 3:
                return "ON_CAPTURE_SESSION_STARTED";
            case 4:
                return "ON_CAPTURE_SESSION_ENDED";
            case 5:
                return "CLOSED";
            default:
                return "null";
        }
    }
}
