package colorutil;

/**
 * Vibration patterns (off time, then on time, in ms) of the floating button's feedback.
 */
public final class VibrationPattern {
    /** One short pulse when a long press locks the button's position. */
    public static final long[] POSITION_LOCKED = {0L, 50L};
}
