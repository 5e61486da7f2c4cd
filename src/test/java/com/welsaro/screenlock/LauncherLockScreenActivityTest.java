/*
 * Robolectric test of the launcher lock icon. In the advanced settings, the "LAUNCHER_LOCK" row
 * starts off; clicking it must enable the LauncherLockScreenActivity component within about seven
 * seconds. With device admin then made active and chosen, launching that component like a
 * home-screen icon starts ForegroundService, and running that start must leave the keyguard
 * locked.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.widget.SLSwitchBox;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherLockScreenActivityTest {

    @Test
    public void launcherLockRowAddsTheLockIconWhichLocksByDeviceAdmin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        AppSettings.getInstance().refresh();
        ComponentName lockIcon = new ComponentName(app, LauncherLockScreenActivity.class);
        AdvancedSettingVariantActivity settings = Robolectric.buildActivity(AdvancedSettingVariantActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = settings.findViewById(R.id.listview);
        // A ListView only creates views for rows that fit its height. Measuring and laying it out
        // 20000 pixels tall gives every row a view, so findViewWithTag can reach the row whatever
        // its position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);

        View row = list.findViewWithTag("LAUNCHER_LOCK");
        assertFalse(((SLSwitchBox) row.findViewById(R.id.checkbox)).isChecked());
        row.performClick();
        // The component is not enabled by the click itself. Advancing the clock 7100 ms lets work
        // posted with a delay inside that window run before the check.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(7100));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(lockIcon));

        // the user taps the new icon with device admin granted and chosen: the screen locks
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, DeviceAdministratorReceiver.class));
        AppSettings.getInstance().prefs.putBoolean("AdminLockEnabled", true);
        // Built like a launcher's icon tap: the MAIN action, the LAUNCHER category and the enabled
        // component.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(lockIcon);
        Robolectric.buildActivity(LauncherLockScreenActivity.class, launch).setup();
        // The activity's only visible effect here is a started service, so that intent is run
        // through a new ForegroundService to reach the lock.
        Robolectric.buildService(ForegroundService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        assertTrue(keyguard.isKeyguardLocked());
    }
}
