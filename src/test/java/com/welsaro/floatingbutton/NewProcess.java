package com.welsaro.floatingbutton;

import com.google.mlkit.common.sdkinternal.MlKitContext;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

import app.barcode.BarcodeHistory;
import app.barcode.BarcodeSettings;
import app.util.AppSettings;
import app.util.IconSettings;
import app.util.ProximitySettings;
import app.util.QuickSettings;
import app.util.ScreenRecorderSettings;
import app.util.ScreenSettings;
import app.util.ShortcutRepository;

/**
 * The host's part for what lives once per app process. Robolectric starts the app anew for every
 * test but keeps static state, so before each test it is cleared, as in a new process: the app's
 * settings singletons (else bound to the previous test's application) and ML Kit's process-wide
 * context (set by its start-up provider, which Launcher.startProviders creates as Android does).
 * Robolectric finds this plugin through META-INF/services.
 */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        AppSettings.instance = null;
        IconSettings.instance = null;
        ProximitySettings.instance = null;
        QuickSettings.instance = null;
        ScreenRecorderSettings.instance = null;
        ScreenSettings.instance = null;
        ShortcutRepository.instance = null;
        BarcodeHistory.instance = null;
        BarcodeSettings.instance = null;
        try {
            Field instance = MlKitContext.class.getDeclaredField("zzb");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
