package admob;

import com.google.android.gms.ads.AdSize;
import com.welsaro.base.ad.AdConfigDOBase;

/**
 * One AdMob ad space's config: the ad format and banner size read from the config's size code,
 * plus the process-wide MobileAds start-up flags guarded by {@link #LOCK}.
 * <p>
 * Size codes: 1, 2, 4, 5, 6 and 7 name the format itself (1 interstitial, 2 and 4 nothing to load,
 * 5 rewarded, 6 app open, 7 rewarded interstitial); 0 is a banner and 63 a large banner; any other
 * code is not supported (-1).
 */
public final class AdMobInitState {
    public static final Object LOCK = new Object();
    public static boolean sInitStarted = false;
    public static boolean sInitCompleted = false;

    public final AdConfigDOBase adConfig;
    public final int adType;
    public final AdSize adSize;

    public AdMobInitState(AdConfigDOBase adConfig) {
        this.adConfig = adConfig;
        long size = adConfig.getSize();
        if (size == 0L) {
            adType = 0;
            adSize = AdSize.BANNER;
        } else if (size == 63L) {
            adType = 0;
            adSize = AdSize.LARGE_BANNER;
        } else if (size == 1L || size == 2L || size == 4L || size == 5L || size == 6L || size == 7L) {
            adType = (int) size;
            adSize = null;
        } else {
            adType = -1;
            adSize = null;
        }
    }
}
