package metrics;

import modules.ModuleInitializer;
import modules.ModuleRegistry;

/**
 * Records an ad impression: the ad network and the ad space it was shown in go to the analytics
 * module as a view-ad event. Network 1 is never recorded, and nothing is recorded before the
 * module is set.
 */
public final class AdMetrics {

    public static void recordMetric(int network, int adSpace) {
        if (network == 1) {
            return;
        }
        ModuleInitializer module = ModuleRegistry.getInstance().initializer;
        if (module != null) {
            module.logViewAd(network, adSpace);
        }
    }
}
