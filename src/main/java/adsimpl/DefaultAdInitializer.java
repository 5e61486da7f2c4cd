package adsimpl;

import android.content.Context;

import ads.AdInitializer;

/**
 * The ad module's initializer. It keeps the application context for the ad module. Ads are loaded
 * on demand by AdController, and the ad SDK is started by the ad view on its first load, so start()
 * has nothing to load in advance.
 */
public class DefaultAdInitializer implements AdInitializer {

    public Context context;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void start() {
    }
}
