/*
 * Robolectric test of the app's launch path. On first launch MainActivity starts nothing at once,
 * and the main settings screen follows only after the clock is moved on several seconds. That
 * launch also clears "UiFirstLaunch", stores a positive install time and leaves
 * AppShortcutBtnAccessibilityService disabled. A later launch opens the settings screen
 * immediately and keeps the stored install time. The settings screen built from that intent must
 * show the floating-shortcut text, found by a recursive search of the view tree.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welsaro.floatingbutton.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.util.AppSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensMainSettingsOnFirstAndLaterLaunches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);

        // first launch: first-launch settings, then the main settings screen some seconds later
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        // peek leaves the queue untouched, so this checks only that nothing was started yet.
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Nine seconds of clock lets the delayed start of the settings screen run; the exact delay
        // is only bounded by this.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(SettingVariantActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppSettings.getInstance().prefs.getBoolean("UiFirstLaunch", true));
        // The default of -1 makes an unwritten value fail the positive check below.
        long installTime = AppSettings.getInstance().prefs.getLong("AppInstallTime", -1L);
        assertTrue(installTime > 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, AppShortcutBtnAccessibilityService.class)));

        // a later launch goes on at once and keeps the install time
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingVariantActivity.class.getName(), next.getComponent().getClassName());
        // The same value as after the first launch shows that the later launch did not overwrite
        // it.
        assertEquals(installTime, AppSettings.getInstance().prefs.getLong("AppInstallTime", -1L));

        // the main settings screen shows its rows
        SettingVariantActivity settings = Robolectric.buildActivity(SettingVariantActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(settings.findViewById(android.R.id.content).isShown());
        assertTrue(hasText(settings.getWindow().getDecorView(), app.getString(com.welsaro.floatingbutton.R.string.floating_shortcut)));
    }

    /**
     * Depth-first search for a TextView whose text equals the given string. contentEquals compares
     * characters, so styled CharSequence texts match as well.
     */
    private static boolean hasText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
