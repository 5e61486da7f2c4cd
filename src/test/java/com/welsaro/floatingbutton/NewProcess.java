package com.welsaro.floatingbutton;

import com.google.mlkit.common.sdkinternal.MlKitContext;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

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
 * test but keeps static state and threads, so before each test they end, as in a new process: the
 * previous application's background work, the app's settings singletons (else bound to the
 * previous test's application) and ML Kit's process-wide context (set by its start-up provider,
 * which Launcher.startProviders creates as Android does). Robolectric finds this plugin through
 * META-INF/services.
 */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // work of the previous test's application, e.g. the accessibility check that starts a
        // screen 5 s after a request the service did not answer, stops with its process
        WorkManager workManager = WorkManagerImpl.getInstance();
        if (workManager != null) {
            try {
                workManager.cancelAllWork().getResult().get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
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
