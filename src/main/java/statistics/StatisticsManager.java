package statistics;

/**
 * Process-wide holder of the statistics backend. Properties set before the backend is initialized
 * are dropped.
 */
public final class StatisticsManager {

    public static volatile StatisticsManager instance;

    public StatisticsInitializer initializer;

    public boolean initialized = false;

    public static StatisticsManager getInstance() {
        if (instance == null) {
            synchronized (StatisticsManager.class) {
                if (instance == null) {
                    instance = new StatisticsManager();
                }
            }
        }
        return instance;
    }

    public synchronized void setProperty(String key, String value) {
        if (!initialized) {
            return;
        }
        initializer.setCustomKey(key, value);
    }
}
