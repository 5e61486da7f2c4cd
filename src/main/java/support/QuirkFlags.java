/*
 * Reads two quirk flags at construction. Outside mode 1, supported accepts any SupportedQuirk
 * subclass among the adapter's components, and enabled follows the FeatureRegistry.
 */
package support;

import quirks.EnabledQuirk;
import quirks.FeatureRegistry;
import quirks.LegacyQuirk;
import quirks.SupportedQuirk;

public final class QuirkFlags {
    public boolean enabled;
    public final boolean supported;

    public QuirkFlags(CallbackAdapter cm, int imp) {
        // mode 1 only looks the quirk up among the adapter's components
        if (imp != 1) {
            supported = cm.hasComponent(SupportedQuirk.class);
            enabled = FeatureRegistry.get(EnabledQuirk.class) != null;
            return;
        }
        enabled = false;
        supported = cm.findComponent(LegacyQuirk.class) != null;
    }
}
