package statistics;

/**
 * Backend of StatisticsManager (crashlytics.CrashlyticsLogger): keeps key/value properties that
 * go with crash reports.
 */
public interface StatisticsInitializer {

    void setCustomKey(String key, String value);

    void flush();
}
