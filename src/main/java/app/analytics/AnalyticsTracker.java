package app.analytics;

/**
 * Buffers analytics events; flush sends what is buffered. BaseActivity flushes when a named screen
 * pauses and when the app goes to the background.
 */
public interface AnalyticsTracker {

    void flush();
}
