package app.ui;

import android.text.format.DateUtils;

import app.compat.AppUtils;
import app.util.AppSettings;
import app.util.PurchaseManager;
import app.util.SubscriptionManager;
import com.welsaro.screenlock.util.JobMgr;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import modules.ModuleInitializer;
import modules.ModuleRegistry;

/**
 * Runs the version report and remote config refresh at most once a day.
 */
public final class VersionReportHelper {
    public static PurchaseManager purchaseManager;
    public static SubscriptionManager subscriptionManager;

    public static void reportVersionCheck() {
        Object jobManagerLock = JobMgr.lock;
        // Fast path without the lock. A missing timestamp reads as 0, which is never today, so the
        // first call always reports.
        if (DateUtils.isToday(AppSettings.getInstance().prefs.getLong("CheckVersionReportTime", 0L))) {
            return;
        }
        synchronized (jobManagerLock) {
            // Checked again under the lock so that only one caller reports per day.
            if (DateUtils.isToday(AppSettings.getInstance().prefs.getLong("CheckVersionReportTime", 0L))) {
                return;
            }
            String userId = AppUtils.lastUserId;
            // A failure logging the version check is swallowed so the remaining refresh steps still
            // run.
            try {
                ModuleInitializer mi = ModuleRegistry.getInstance().initializer;
                if (mi != null) {
                    mi.logCheckVersion();
                }
            } catch (Exception e) {
            }
            AppUtils.trackScreenCapture(false);
            RemoteConfigMgr.fetchRemoteConfig(null);
            JobMgr.enqueueSubStateCheck(false);
            AppSettings settings = AppSettings.getInstance();
            // The timestamp is written last, so if an earlier step throws, the day stays unmarked
            // and a later call tries again.
            long currentTimeMillis = System.currentTimeMillis();
            settings.prefs.putLong("CheckVersionReportTime", currentTimeMillis);
        }
    }
}
