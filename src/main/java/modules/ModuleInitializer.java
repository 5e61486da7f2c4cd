/*
 * Declares the event calls the app makes into its analytics backend. Callers reach the
 * implementation through ModuleRegistry, and AdMetrics skips the call while none is set.
 */
package modules;

import android.content.Context;
import android.os.Bundle;

import com.welsaro.base.icon.IconInfo;

/**
 * The analytics module (analytics.events.FirebaseEventLogger): set up once with the app's version
 * info, then used to log app events.
 */
public interface ModuleInitializer {

    void initialize(Context context, Bundle config);

    void logNothing();

    void logScreenName(String text);

    void logClickAd2(long stage);

    /**
     * adType receives the network number from AdMetrics, which is never 1 there; adSpace passes
     * through unchanged.
     */
    void logViewAd(int adType, int adSpace);

    void logFinishScreenCapture(int widgetType);

    void logWeatherStatus(String tag);

    void logWeatherCallsPerDay(long count);

    void logIconSource(IconInfo icon);

    void logCheckVersion();

    void logMenuUsage(int itemId);

    void logPlaceholder();

    void logSetting(String key, String value);

    void logServiceLog(String tag);

    void logException(String name);

    void logClickPromotedAppsButton();

    void logClickRatingButton();

    void logClickFaqButton();

    void logUninstall(String version, String message);
}
