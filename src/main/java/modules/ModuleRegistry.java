/*
 * Double-checked locking on the class, with a volatile field, lets one registry be created per
 * process; its initializer stays null until assigned, and readers must check for that.
 */
package modules;

/**
 * Process-wide holder of the analytics module, set by ScreenLockApplication.onCreate.
 */
public final class ModuleRegistry {

    public static volatile ModuleRegistry instance;

    public ModuleInitializer initializer;

    public static ModuleRegistry getInstance() {
        if (instance == null) {
            synchronized (ModuleRegistry.class) {
                if (instance == null) {
                    instance = new ModuleRegistry();
                }
            }
        }
        return instance;
    }
}
