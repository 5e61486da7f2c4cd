/*
 * Covers two sides of the fake power-off feature. The first test stores a 60000 ms screen timeout
 * and clock type 8, then launches the fake power-off entry point and expects the fingerprint
 * variant activity. While that activity runs, the system timeout is 1; once the finish action
 * arrives over the local broadcast helper, 60000 is restored. The second test toggles the
 * volume-key unlock switch in the settings dialog and checks that the saved choice is written to
 * preferences and shown when the dialog is opened again. volumeKeySwitch reopens the dialog and
 * returns that switch.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.widget.DigitalClockView;
import com.welsaro.screenlock.widget.SLSwitchBox;

import app.ui.FakePowerOffActivity;
import app.ui.FakePowerOffDialogFragment;
import app.util.AppSettings;
import broadcast.LocalBroadcastHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FingerprintFakePowerOffVariantActivityTest {

    @Test
    public void fakePowerOffShortensScreenTimeoutUntilFinishBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // A known starting timeout lets the value restored after finishing be told apart from the
        // 1 set while the screen is shown.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        // Clock type 8 is stored before launch so that the activity's clock is built with that
        // style.
        AppSettings.getInstance().prefs.putLong("FakePowerOffClockType", 8L);

        FakePowerOffActivity.launch(app);
        // The main looper is idled after launch in case the start is posted rather than immediate.
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FingerprintFakePowerOffVariantActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<FingerprintFakePowerOffVariantActivity> controller =
                Robolectric.buildActivity(FingerprintFakePowerOffVariantActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        // While the screen is shown the system timeout is 1 ms, so the display goes off almost at
        // once.
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        // clock style 8 draws its time whole within its box
        DigitalClockView clock = controller.get().findViewById(R.id.clockView_l);
        // The clock text must fit vertically: timeY is not negative, and timeY plus the layout
        // height, scaled by scaleY, is within the view height. For example, timeY 10, layout
        // height 100 and scaleY 0.5 give 55, which must be at most getHeight().
        assertTrue(clock.timeY >= 0 && (clock.timeY + clock.timeLayout.getHeight()) * clock.scaleY <= clock.getHeight());

        // sendBroadcastSync delivers to the activity's receiver before returning, so finishing and
        // the timeout restore can be checked without idling.
        LocalBroadcastHelper.getInstance(app).sendBroadcastSync(
                new Intent("com.welsaro.screenlock.FingerprintFakePowerOffActivity.action.FINISH_ACTIVITY"));
        assertTrue(controller.get().isFinishing());
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void volumeKeyUnlockSwitchTurnsOffAndOnAndIsKept() throws Exception {
        Launcher.startProviders(RuntimeEnvironment.getApplication());
        // The providers are started first, and the settings screen is built and idled so its
        // content is in place before the dialog is opened.
        SettingVariantActivity settings = Robolectric.buildActivity(SettingVariantActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        SLSwitchBox volumeKey = volumeKeySwitch(settings);
        // The switch starts checked, so volume-key unlock is on when nothing has been saved, and
        // each click flips it.
        assertTrue(volumeKey.isChecked());
        volumeKey.performClick();
        assertFalse(volumeKey.isChecked());
        volumeKey.performClick();
        assertTrue(volumeKey.isChecked());
        // A third click leaves it off before the dialog's button saves that state.
        volumeKey.performClick();
        // "Enable" keeps the settings: the switch shows off when the dialog opens again
        FakePowerOffDialogFragment dialog = (FakePowerOffDialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("fake power off setting dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The key is read with default true, so false can only come from the saved choice.
        assertFalse(AppSettings.getInstance().prefs.getBoolean("VolumeKeyUnlockWhenLocking", true));
        // volumeKeySwitch opens the dialog again, so this reads the switch as rebuilt from the
        // saved preference, not the instance clicked above.
        assertFalse(volumeKeySwitch(settings).isChecked());
    }

    /**
     * Opens the fake power-off settings dialog, idles the main looper so the fragment transaction
     * runs, and finds the checkbox in the volume-key unlock row of the dialog's root view. Each
     * call shows the dialog again, which is how the test sees persisted state.
     */
    static SLSwitchBox volumeKeySwitch(SettingVariantActivity settings) {
        settings.showFakePowerOffSettings();
        shadowOf(getMainLooper()).idle();
        FakePowerOffDialogFragment dialog = (FakePowerOffDialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("fake power off setting dialog");
        // Searching inside the row first picks that row's checkbox; a plain R.id.checkbox lookup
        // returns the first matching view in traversal order.
        return dialog.rootView.findViewById(R.id.volume_key_unlock_group).findViewById(R.id.checkbox);
    }
}
