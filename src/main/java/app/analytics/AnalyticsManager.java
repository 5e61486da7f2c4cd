package app.analytics;

/**
 * Process-wide holder of the analytics tracker. Callers do nothing while no tracker is set.
 */
public final class AnalyticsManager {

    public static volatile AnalyticsManager instance;

    public AnalyticsTracker tracker;

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }
}
