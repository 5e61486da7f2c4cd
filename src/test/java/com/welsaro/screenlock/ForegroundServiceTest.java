/*
 * Robolectric test that runs the notification-bar button end to end. Device admin is made active
 * and "AdminLockEnabled" is set first, then the user turns the button on from the main settings
 * list and picks an icon. That starts ForegroundService, which posts one notification; its tap
 * opens ScreenLockActivity, whose start request goes back to the same service instance, and the
 * keyguard must then be locked. Next the button is turned off and a boot-complete worker run must
 * start no service. Turned on again, the button must start the service and keep the icon. All
 * three toggles go through the row helper, which finds the row by its tag.
 */
package com.welsaro.screenlock;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.util.JobMgr;
import com.welsaro.screenlock.widget.SLSwitchBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.ui.ShortcutIconHelper;
import app.util.AppSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {

    @Test
    public void notificationButtonIsPostedAndItsTapLocks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        AppSettings.getInstance().refresh(); // settings of this test's application (the singleton outlives a test)
        // Makes the shadow DevicePolicyManager report DeviceAdministratorReceiver as an active
        // admin. The next line turns on the admin-lock preference, so both are in place before any
        // screen or service is built.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, DeviceAdministratorReceiver.class));
        AppSettings.getInstance().prefs.putBoolean("AdminLockEnabled", true);

        // on the main settings the user turns the notification-bar button on and picks the lock icon
        SettingVariantActivity settings = Robolectric.buildActivity(SettingVariantActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // Drops service starts made while the settings screen was set up, so the next
        // getNextStartedService returns the start caused by the switch.
        shadowOf(app).clearStartedServices();
        // The first click on the row does not start the service directly; it opens the icon
        // chooser for a result, read back on the next line.
        row(settings).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        IconInfo lockIcon = ShortcutIconHelper.getInstance().getIconInfo(app, 1);
        // Type 3 is the same type later passed to loadShortcutIcon(3) to check that icon key 1
        // survives a switch-off and switch-on.
        lockIcon.mShortcutType = 3;
        // Delivers the chooser's answer as if it had returned RESULT_OK. The switch is expected to
        // be checked only after this.
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("selectedIcon", lockIcon));
        assertTrue(((SLSwitchBox) row(settings).findViewById(R.id.checkbox)).isChecked());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), start.getComponent().getClassName());
        // Builds the service from the very intent that was started, then runs onCreate and
        // onStartCommand with start id 1.
        ForegroundService service = Robolectric.buildService(ForegroundService.class, start).create().startCommand(0, 1).get();
        shadowOf(getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification button = posted.get(0);
        assertEquals(app.getString(R.string.lock),
                button.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // its tap opens the lock screen activity, which has the service lock
        Intent tap = shadowOf(button.contentIntent).getSavedIntent();
        assertEquals(ScreenLockActivity.class.getName(), tap.getComponent().getClassName());
        // Setting up ScreenLockActivity with the tap intent makes it start the service again. That
        // start is handed to the existing service with start id 2 instead of building a new one,
        // so the lock runs in the instance that posted the button.
        Robolectric.buildActivity(ScreenLockActivity.class, tap).setup();
        Intent lock = shadowOf(app).getNextStartedService();
        service.onStartCommand(lock, 0, 2);
        shadowOf(getMainLooper()).idle();
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());

        // turned off, the switch stays off and after a reboot the button is not posted again
        row(settings).performClick();
        assertFalse(((SLSwitchBox) row(settings).findViewById(R.id.checkbox)).isChecked());
        // Cleared so the assertNull below sees only starts made by the boot worker.
        shadowOf(app).clearStartedServices();
        // A random id, empty input data, no tags, and Runnable::run as the executor, so anything
        // the worker hands to it runs on the calling thread.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
        // doWork is called directly, without WorkManager, so its effect on started services shows
        // at once.
        new JobMgr.BootCompleteActionWorker(app, params).doWork();
        assertNull(shadowOf(app).getNextStartedService());

        // turned on again, it comes back with the icon kept
        row(settings).performClick();
        // The third click is not followed by a chooser result, yet a service start is still
        // expected.
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, ShortcutIconHelper.loadShortcutIcon(3).mKey);
    }

    /**
     * Asks the adapter for a view of each position, passing no view to reuse, and returns the
     * first one tagged "NOTIFICATION_BUTTON". When no row has that tag it returns null, and the
     * caller's findViewById or performClick then fails.
     */
    private static View row(SettingVariantActivity settings) {
        ListAdapter adapter = settings.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, settings.listView);
            if ("NOTIFICATION_BUTTON".equals(row.getTag())) {
                return row;
            }
        }
        return null;
    }
}
