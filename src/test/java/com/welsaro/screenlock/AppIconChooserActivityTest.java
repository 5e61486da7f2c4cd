/*
 * Robolectric test of the app icon chooser. Clicking the second icon group must store "APP_ICON_2"
 * in "AppIcon". Once the chooser's delayed switch has run, MainActivity2 must be the only enabled
 * one of the five launcher entries.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.util.AppSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppIconChooserActivityTest {

    @Test
    public void choosingTheSecondIconEnablesOnlyMainActivity2() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        AppIconChooserActivity chooser = Robolectric.buildActivity(AppIconChooserActivity.class).setup().get();

        chooser.findViewById(R.id.app_2_group).performClick();
        // the launcher entries are switched after the chooser's delay
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));

        // The preference is written at once, but the component switch needs the eight seconds of
        // looper time above.
        assertEquals("APP_ICON_2", AppSettings.getInstance().prefs.getString("AppIcon", ""));
        PackageManager pm = app.getPackageManager();
        // Each of the five entries is checked, with its name as the assertion message:
        // MainActivity2 must be enabled and each of the other four disabled, so an entry left on
        // fails by name.
        for (String name : new String[]{"MainActivity", "MainActivity2", "MainActivity3", "MainActivity4", "MainActivity5"}) {
            int expected = name.equals("MainActivity2") ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            assertEquals(name, expected, pm.getComponentEnabledSetting(
                    new ComponentName(app, "com.welsaro.screenlock." + name)));
        }
    }
}
