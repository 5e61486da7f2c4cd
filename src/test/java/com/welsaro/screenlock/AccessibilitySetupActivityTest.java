/*
 * Walks the accessibility setup flow. AppUtils.openAccessibilitySetup starts
 * AccessibilitySetupActivity, which first shows a declaration dialog. Once the user agrees, it
 * shows a service dialog whose button opens the system accessibility settings at this app's
 * service. The agreement is stored in the app settings, so a second request skips the declaration.
 * Each started intent is taken from the application's shadow and built into a fresh activity, and
 * the helpers find dialogs by fragment tag and click their buttons.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppUtils;
import app.util.AppSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccessibilitySetupActivityTest {

    @Test
    public void consentIsAskedOnceThenAccessibilitySettingsOpen() {
        Application app = RuntimeEnvironment.getApplication();
        // the device's settings app has its accessibility screen
        ResolveInfo settingsScreen = new ResolveInfo();
        settingsScreen.activityInfo = new android.content.pm.ActivityInfo();
        settingsScreen.activityInfo.packageName = "com.android.settings";
        settingsScreen.activityInfo.name = "com.android.settings.AccessibilitySettings";
        // Registers an activity for the accessibility settings action so that this intent resolves
        // in the test package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), settingsScreen);
        AppUtils.openAccessibilitySetup(app, app.getString(com.welsaro.floatingbutton.R.string.lock), true);
        Intent setup = shadowOf(app).getNextStartedActivity();
        AccessibilitySetupActivity activity = Robolectric.buildActivity(AccessibilitySetupActivity.class, setup).setup().get();
        shadowOf(getMainLooper()).idle();

        // the declaration first: agree
        click(activity, "acc service declaration dialog", DialogInterface.BUTTON_NEGATIVE);
        // The agreement is kept under AppAccServiceUserAgree in the app's preferences; the second
        // request below depends on it.
        assertTrue(AppSettings.getInstance().prefs.getBoolean("AppAccServiceUserAgree", false));
        // then the service dialog, whose button opens the settings
        assertTrue(dialog(activity, "acc dialog").isShowing());

        // once agreed, a later request goes straight to the service dialog
        AppUtils.openAccessibilitySetup(app, app.getString(com.welsaro.floatingbutton.R.string.lock), true);
        activity = Robolectric.buildActivity(AccessibilitySetupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(dialog(activity, "acc dialog").isShowing());
        // No declaration fragment is added on the second run.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("acc service declaration dialog"));

        // "go to settings" opens the accessibility settings at this service
        click(activity, "acc dialog", DialogInterface.BUTTON_NEGATIVE);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, opened.getAction());
        // The settings intent carries a fragment-args bundle whose key names the service as
        // package/class, which points the settings screen at this service.
        assertEquals(app.getPackageName() + "/" + AppAccessibilityService.class.getName(),
                opened.getBundleExtra(":settings:show_fragment_args").getString(":settings:fragment_args_key"));
        // The setup activity finishes once it has sent the user to the settings.
        assertTrue(activity.isFinishing());
    }

    /**
     * Throws if no fragment with that tag is attached, so a missing dialog fails the test.
     */
    private static android.app.Dialog dialog(AccessibilitySetupActivity activity, String tag) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void click(AccessibilitySetupActivity activity, String tag, int button) {
        ((AlertDialog) dialog(activity, tag)).getButton(button).performClick();
        // Idles so that whatever the click posts, such as the next dialog or a started activity,
        // happens before the next check.
        shadowOf(getMainLooper()).idle();
    }
}
