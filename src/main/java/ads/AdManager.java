package ads;

/**
 * Process-wide holder of the ad module's initializer and of the listener that keeps the state of
 * incoming messages (see FCMService). ScreenLockApplication fills it in onCreate.
 */
public final class AdManager {

    public static volatile AdManager instance;

    public AdInitializer initializer;

    public boolean initialized = false;

    public Object listener;

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }
}
