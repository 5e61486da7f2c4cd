package com.welsaro.floatingbutton;

import com.google.mlkit.common.sdkinternal.MlKitContext;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * The host's part for a library start-up that runs once per app process. Robolectric starts the
 * app anew for every test but keeps the libraries' static state, so before each test ML Kit's
 * process-wide context (set by its start-up provider, which Launcher.startProviders creates as
 * Android does) is cleared, as in a new process. Robolectric finds this plugin through
 * META-INF/services.
 */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Field instance = MlKitContext.class.getDeclaredField("zzb");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
