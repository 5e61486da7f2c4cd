package app.tracking;

/**
 * Remembers the screen the user is on: the resumed BaseActivity's screen name, or "LeaveApp" once
 * the app has gone to the background.
 */
public final class ScreenTracker {

    public static String currentScreen = "";

    public static void setCurrentScreen(String screenName) {
        currentScreen = screenName;
    }
}
