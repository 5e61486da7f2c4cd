package ads;

import android.content.Context;

/**
 * Sets up the ad module. AdManager holds the one instance made at application start.
 */
public interface AdInitializer {

    void init(Context context);

    void start();
}
