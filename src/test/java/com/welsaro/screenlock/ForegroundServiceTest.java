package com.welsaro.screenlock;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welsaro.base.icon.IconInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.ui.ShortcutIconHelper;
import app.util.AppSettings;
import app.util.AppUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {

    @Test
    public void notificationButtonIsPostedAndItsTapLocks() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, DeviceAdministratorReceiver.class));
        AppSettings.getInstance().prefs.putBoolean("AdminLockEnabled", true);

        // the user picks the lock icon for the notification-bar button
        IconInfo lockIcon = ShortcutIconHelper.getInstance().getIconInfo(app, 1).clone();
        lockIcon.mShortcutType = 3;
        ShortcutIconHelper.saveShortcutIcon(app, lockIcon);
        AppUtils.updateNotificationState(app, true, ShortcutIconHelper.loadShortcutIcon(3), false);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), start.getComponent().getClassName());
        ForegroundService service = Robolectric.buildService(ForegroundService.class, start).create().startCommand(0, 1).get();
        shadowOf(getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification button = posted.get(0);
        assertEquals(app.getString(com.welsaro.floatingbutton.R.string.lock),
                button.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // its tap opens the lock screen activity, which has the service lock
        Intent tap = shadowOf(button.contentIntent).getSavedIntent();
        assertEquals(ScreenLockActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(ScreenLockActivity.class, tap).setup();
        Intent lock = shadowOf(app).getNextStartedService();
        service.onStartCommand(lock, 0, 2);
        shadowOf(getMainLooper()).idle();
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }
}
