/*
 * Runs floating-button actions by id and checks each one against system state or the activities
 * Robolectric records. The run helper builds the shortcut icon, sets up the action activity, lets
 * one second of main-looper time pass and collects the activity intents that were started. The
 * first test covers rotation, settings panels, media keys, volume, ringer mode, screen timeout, a
 * website and the dialer. The second test checks that three sensor items lead through the advanced
 * settings dialog to enabling their feature, with the overlay permission handled first. Running
 * the items again must then turn the feature off.
 */
package com.welsaro.screenlock.item;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.Launcher;
import com.welsaro.screenlock.AdvancedSettingVariantActivity;
import com.welsaro.screenlock.FloatingActionActivity;
import com.welsaro.screenlock.ProximityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ui.ProximitySettingDialogFragment;
import app.util.AppSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoomMenuItemActionsTest {

    /**
     * Set at the start of each test, before the helpers run, since both helpers read it.
     */
    private Application app;

    /**
     * Runs an action id as a launcher shortcut does (FloatingActionActivity with fromType 2008) and
     * returns the actions of the activities it started, the first first.
     */
    private List<String> run(int actionId, String website) {
        start(actionId, website);
        List<String> started = new ArrayList<>();
        // Pulls started intents until none remain. Inserting each at index 0 reverses the pull
        // order, and a data URI, when present, is appended after a space.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, i.getAction() + (i.getData() != null ? " " + i.getData() : ""));
        }
        return started;
    }

    private void start(int actionId, String website) {
        // The icon carries the action: custom type 2 with the action id, plus the website in the
        // package-name field when one is given.
        IconInfo icon = new IconInfo(1);
        icon.mCustomType = 2;
        icon.mCustomId = actionId;
        icon.mPkgName = website;
        Robolectric.buildActivity(FloatingActionActivity.class,
                FloatingActionActivity.createActionIntent(app, 2008, icon, 0L, "shortcut")).setup();
        // One second of main-looper time lets the action's delayed steps run before results are
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void systemActionsReachTheirSystemCalls() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        AudioManager audio = app.getSystemService(AudioManager.class);

        // Auto-rotate is set to 0 first so that action 1 can be seen switching it to 1.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        run(1, null);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));

        // the Wi-Fi panel alone, without the full settings on top
        assertEquals(List.of(Settings.Panel.ACTION_WIFI), run(5, null));
        // Action 8 likewise starts only the volume panel.
        assertEquals(List.of(Settings.Panel.ACTION_VOLUME), run(8, null));

        run(23, null);
        run(24, null);
        // Together, actions 23 and 24 dispatch four media key events, and the third of them is
        // media-next.
        assertEquals(4, shadowOf(audio).getDispatchedMediaKeyEvents().size());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, shadowOf(audio).getDispatchedMediaKeyEvents().get(2).getKeyCode());

        // Music volume starts at 5 so a step up to 6 and back down to 5 can be checked.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        run(36, null);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        run(37, null);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Action 32 sets the ringer to silent and action 33 sets it to vibrate.
        run(32, null);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        run(33, null);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        run(41, null);
        // The screen-off timeout goes from 30000 ms to 15 days: 15 × 24 × 60 × 60 × 1000 =
        // 1,296,000,000 ms, which still fits in an int.
        assertEquals(15 * 24 * 60 * 60 * 1000,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        // Action 34 opens the given host as an https address; action 47 opens the dialer.
        assertEquals(List.of(Intent.ACTION_VIEW + " https://example.org"), run(34, "example.org"));
        assertEquals(List.of(Intent.ACTION_DIAL), run(47, null));
    }

    @Test
    public void sensorItemsTurnTheirFeatureOnThroughTheDialog() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        AppSettings.getInstance().refresh(); // settings of this test's application (the singleton outlives a test)
        // air gesture lock, air gesture wake up, flip cover
        int[] items = {42, 43, 44};
        for (int i = 0; i < items.length; i++) {
            // the overlay permission is missing the first time
            ShadowSettings.setCanDrawOverlays(i > 0);
            // the item is off: it opens the advanced settings, which show the feature's dialog
            start(items[i], null);
            // While an item's feature is off, running it starts the advanced settings screen. That
            // intent builds the screen, whose dialog is found by its fragment tag once the looper
            // drains.
            Intent settings = shadowOf(app).getNextStartedActivity();
            ActivityController<AdvancedSettingVariantActivity> screen =
                    Robolectric.buildActivity(AdvancedSettingVariantActivity.class, settings).setup();
            shadowOf(getMainLooper()).idle();
            ProximitySettingDialogFragment dialog = (ProximitySettingDialogFragment) screen.get()
                    .getSupportFragmentManager().findFragmentByTag("ProximitySettingDialogFragment");
            // The dialog's positive button is the enable action and is read from the AppCompat
            // AlertDialog.
            Button enable = ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            // Only the first round starts without overlay permission, so the button must stay
            // disabled until permission is granted. The pause and resume then make the screen
            // re-check the permission.
            if (i == 0) {
                assertFalse(enable.isEnabled());
                ShadowSettings.setCanDrawOverlays(true); // granted on the system page
                screen.pause().resume();
            }
            assertTrue(enable.isEnabled());
            // Enabling the feature must start the proximity service with its enable action.
            enable.performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals("com.welsaro.floatingbuttonProximityService.action.ENABLE_SERVICE",
                    shadowOf(app).getNextStartedService().getAction());
        }
        // After all three rounds, both air gesture flags are true and the flip cover type is 1.
        assertTrue(AppSettings.getInstance().prefs.getBoolean("AirGestureLockEnabled", false));
        assertTrue(AppSettings.getInstance().prefs.getBoolean("AirGestureEnabled", false));
        assertEquals(1, AppSettings.getInstance().getFlipCoverType());

        // the items see their feature on now: tapped again, each turns it off
        for (int item : items) {
            // Seeing their feature on, the same items now switch it off, leaving the proximity
            // service no reason to run.
            start(item, null);
        }
        assertFalse(ProximityService.shouldRun());
    }
}
