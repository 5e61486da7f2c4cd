/*
 * Follows screen-lock requests from their entry activities to the actual lock. ScreenLockActivity
 * (from the lock-shortcut intent) and LauncherLockScreenActivity each start ForegroundService,
 * which the test then builds and runs. Depending on the settings, the service vibrates and locks
 * through device admin, starts AnimationActivity (which locks once its animation has played), or
 * forwards a LOCK_SCREEN action to the accessibility service. The shadow keyguard's locked state
 * is how a device-admin lock shows. Settings changed in one step carry over into the next, so the
 * steps must stay in order.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.util.AppSettings;
import app.util.AppUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockActivityTest {

    @Test
    public void lockShortcutAndLauncherIconLockThroughTheLockService() {
        Application app = RuntimeEnvironment.getApplication();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // device admin granted and chosen as the lock method (Simi Lab)
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, DeviceAdministratorReceiver.class));
        AppSettings.getInstance().prefs.putBoolean("AdminLockEnabled", true);

        // the lock shortcut: vibrates, then device admin locks
        Robolectric.buildActivity(ScreenLockActivity.class, AppUtils.buildLockScreenIntent(app)).setup();
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), lock.getComponent().getClassName());
        // Not locked yet: the activity only starts the service, and locking waits until the
        // service handles the command.
        assertFalse(keyguard.isKeyguardLocked());
        Robolectric.buildService(ForegroundService.class, lock).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // Vibration and the keyguard lock both appear only after the service's command and the
        // looper idle.
        assertTrue(keyguard.isKeyguardLocked());

        // the extra launcher icon with the exit animation on: AnimationActivity plays it, then locks
        shadowOf(keyguard).setKeyguardLocked(false);
        AppSettings.getInstance().prefs.putBoolean("AnimationEnabled", true);
        Robolectric.buildActivity(LauncherLockScreenActivity.class).setup();
        // Like the shortcut, the launcher icon only starts ForegroundService; with the animation
        // on, the service starts AnimationActivity rather than locking.
        Robolectric.buildService(ForegroundService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        Intent animation = shadowOf(app).getNextStartedActivity();
        assertEquals(AnimationActivity.class.getName(), animation.getComponent().getClassName());
        AnimationActivity played = Robolectric.buildActivity(AnimationActivity.class, animation).setup().get();
        assertFalse(keyguard.isKeyguardLocked());
        // The lock arrives only after 500 ms of looper time, once the animation has played.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(keyguard.isKeyguardLocked());
        // it ends there, so that it does not lock again when the phone is unlocked
        assertTrue(played.isFinishing());

        // from Android 9 without device admin the accessibility service locks
        AppSettings.getInstance().prefs.putBoolean("AdminLockEnabled", false);
        AppSettings.getInstance().prefs.putBoolean("AnimationEnabled", false);
        // Enables the accessibility service through the secure setting, using its flattened
        // component name; with admin lock off, the service's command is forwarded to it.
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, AppAccessibilityService.class).flattenToString());
        Robolectric.buildActivity(ScreenLockActivity.class, AppUtils.buildLockScreenIntent(app)).setup();
        Robolectric.buildService(ForegroundService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        Intent accessibility = shadowOf(app).getNextStartedService();
        assertEquals("com.welsaro.floatingbutton.AppAccessibilityService.action.LOCK_SCREEN", accessibility.getAction());

        // with the animation and no overlay permission the animation still starts (the
        // accessibility service launches only its own floating screens)
        AppSettings.getInstance().prefs.putBoolean("AnimationEnabled", true);
        Robolectric.buildActivity(ScreenLockActivity.class, AppUtils.buildLockScreenIntent(app)).setup();
        Robolectric.buildService(ForegroundService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        // Only the start of AnimationActivity is checked here; no lock is asserted for this path.
        assertEquals(AnimationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
