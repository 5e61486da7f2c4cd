package crashlytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import statistics.StatisticsInitializer;

/**
 * An implementation of {@link StatisticsInitializer} which sets custom keys on Firebase Crashlytics.
 */
public class CrashlyticsLogger implements StatisticsInitializer {
    /**
     * Never throws. Every exception, including an IllegalArgumentException rethrown for debuggable
     * apps, ends in the outer catch.
     */
    @Override
    public final void setCustomKey(String key, String value) {
        try {
            // Throws NullPointerException when the Crashlytics component is not present.
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        } catch(Exception e) {
            // failures are ignored
        }
    }

    /**
     * Does nothing, because setCustomKey applies each key as soon as it is called.
     */
    @Override
    public final void flush() {}
}
