package admob;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import broadcast.LocalBroadcastHelper;

/**
 * Marks MobileAds as initialised and tells every AdMobAdSpaceView (local broadcast
 * COMPLETE_INIT_MOBILE_ADS), so an app-open ad waiting for the SDK starts loading.
 */
public final class MobileAdsInitListener implements OnInitializationCompleteListener {
    private final Context context;

    public MobileAdsInitListener(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        synchronized (AdMobInitState.LOCK) {
            AdMobInitState.sInitCompleted = true;
        }
        LocalBroadcastHelper.getInstance(context).sendBroadcast(
                new Intent("com.welsaro.screenlock.AdMobAdSpaceView.action.COMPLETE_INIT_MOBILE_ADS"));
    }
}
