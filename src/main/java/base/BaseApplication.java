package base;

import android.app.Application;

/**
 * Base of the app's Application class. ScreenLockApplication does all of its start-up work in its
 * own attachBaseContext and onCreate.
 */
public class BaseApplication extends Application {
}
