package core;

/**
 * App-wide constants. TAG names the app in logs and in the source of promoted-app links.
 */
public final class Constants {

    public static final String TAG = "FloatingButton";
}
