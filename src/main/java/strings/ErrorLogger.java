package strings;

/**
 * Outlined string helpers of the camera code: camera state names and a plain concatenation.
 */
public final class ErrorLogger {

    /**
     * Name of a camera's internal state, numbered from 1. Other values give "null".
     */
    public static String stateName(int state) {
        switch (state) {
            case 1:
                return "INITIALIZED";
            case 2:
                return "PENDING_OPEN";
            case 3:
                return "OPENING";
            case 4:
                return "OPENED";
            case 5:
                return "CLOSING";
            case 6:
                return "REOPENING";
            case 7:
                return "RELEASING";
            case 8:
                return "RELEASED";
            default:
                return "null";
        }
    }

    public static String append(String first, String second) {
        return first + second;
    }
}
