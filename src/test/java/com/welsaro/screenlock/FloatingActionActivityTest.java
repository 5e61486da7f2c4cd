/*
 * Exercises FloatingActionActivity, which runs the action stored for a source of the floating
 * button. Actions are stored as BoomMenuItem JSON under keys such as singleTap, doubleTap,
 * assistant and shakePhone in the FloatingButtonAction preferences. A source arrives either as the
 * fromType extra or, for the assistant, as ACTION_ASSIST. The start helper builds the activity
 * from an intent, gives the main looper one second, and returns what was launched. Volume actions
 * change the media stream from performMenuAction alone, a toggle flips a system setting and closes
 * the activity, and the QR-code action leads to the barcode scanner, whose reading of a Wi-Fi code
 * is checked.
 */
package com.welsaro.screenlock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.Button;

import com.google.android.gms.common.GoogleApiAvailability;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.item.BoomMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingActionActivityTest {

    /**
     * Set by each test that calls start(), which reads this application's started-activity queue.
     */
    private Application app;

    /**
     * Builds FloatingActionActivity from the intent and advances the main looper by one second so
     * that delayed work runs. It then drains the application's started-activity queue and returns
     * the final intent the loop takes off it, or null if nothing was started. Draining means later
     * reads see only new starts.
     */
    private Intent start(Intent intent) {
        Robolectric.buildActivity(FloatingActionActivity.class, intent).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent first = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            first = i;
        }
        return first;
    }

    @Test
    public void runsTheActionOfEachSource() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        // Mode 0 is MODE_PRIVATE, and commit writes synchronously so the activity sees these
        // values when it is built.
        SharedPreferences actions = app.getSharedPreferences("FloatingButtonAction", 0);
        // fromCustomId(-1, n) gives the item for custom action n. The assertions below map
        // doubleTap's 47 to the dialer, assistant's 5 to the Wi-Fi panel and shakePhone's 8 to the
        // volume panel.
        actions.edit().putString("doubleTap", BoomMenuItem.fromCustomId(-1, 47).toJson().toString())
                .putString("assistant", BoomMenuItem.fromCustomId(-1, 5).toJson().toString())
                .putString("shakePhone", BoomMenuItem.fromCustomId(-1, 8).toJson().toString()).commit();

        // a gesture of the floating button (double tap: phone) relaunches this activity, which runs it
        FloatingActionActivity.performMenuAction(app, 2001, 101L, "Double tap", BoomMenuItem.fromCustomId(-1, 47));
        // A double tap is not run directly: performMenuAction starts this activity again and puts
        // the source, 2001, in the fromType extra.
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(FloatingActionActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(2001, relaunch.getIntExtra("fromType", 0));
        // Built from that relaunch intent, the activity reads the doubleTap entry and starts the
        // dialer.
        assertEquals(Intent.ACTION_DIAL, start(relaunch).getAction());

        // the assistant (long press on home) and a shake run their own stored actions
        assertEquals(Settings.Panel.ACTION_WIFI, start(new Intent(Intent.ACTION_ASSIST)).getAction());
        // fromType 2011 selects the shakePhone entry, whose action 8 opens the volume panel; the
        // line above shows that ACTION_ASSIST selects the assistant entry.
        assertEquals(Settings.Panel.ACTION_VOLUME, start(new Intent().putExtra("fromType", 2011)).getAction());

        // volume ids run at once, as their ids say: media volume up, down and mute (one step down)
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Starting at 5: id 36 raises the volume to 6, ids 37 and 35 each lower it by one to 4,
        // and id 30 leaves it at 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // No activity is built for these taps, so the volume change comes from performMenuAction
        // and the work it posts, which the idle lets run.
        FloatingActionActivity.performMenuAction(app, 2000, 100L, "Tap", BoomMenuItem.fromCustomId(-1, 36));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        FloatingActionActivity.performMenuAction(app, 2000, 100L, "Tap", BoomMenuItem.fromCustomId(-1, 37));
        FloatingActionActivity.performMenuAction(app, 2000, 100L, "Tap", BoomMenuItem.fromCustomId(-1, 35));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        FloatingActionActivity.performMenuAction(app, 2000, 100L, "Tap", BoomMenuItem.fromCustomId(-1, 30));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Action 30 leaves the music stream at 4.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void closesAfterAToggle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // singleTap holds action 1, the auto-rotate toggle, and rotation starts at 0.
        app.getSharedPreferences("FloatingButtonAction", 0).edit()
                .putString("singleTap", BoomMenuItem.fromCustomId(-1, 1).toJson().toString()).commit();
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

        // a tap runs auto-rotate: the setting flips and the invisible screen does not stay on top
        FloatingActionActivity activity = Robolectric.buildActivity(FloatingActionActivity.class,
                new Intent().putExtra("fromType", 2000)).setup().get();
        // With fromType 2000, the singleTap action runs during setup and flips rotation from 0 to
        // 1 without any idling.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = BarcodeScannerTest.PickedImages.class)
    public void qrCodeActionOpensTheScannerThatReadsAWifiCode() throws Exception {
        // The field is set because start() reads the started activities of this application.
        app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        BarcodeScannerTest.device(app);
        // the device's Play Store and Play services, signed with the certificate the Play services library accepts
        Field certificates = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        certificates.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        // The Signature is built from the bytes returned by zzf on the first element of the static
        // zza array of zzm, both reached by reflection with setAccessible.
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
        // The store and Play services packages are both installed in the shadow package manager
        // with that signature and the version code GoogleApiAvailability declares.
        for (String name : new String[]{"com.android.vending", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{google};
            shadowOf(app.getPackageManager()).installPackage(info);
        }

        // the floating button's tap set to action 50 (QR code) opens the scanner through this activity
        app.getSharedPreferences("FloatingButtonAction", 0).edit()
                .putString("singleTap", BoomMenuItem.fromCustomId(-1, 50).toJson().toString()).commit();
        // Action 50 is both stored under singleTap and passed to performMenuAction.
        FloatingActionActivity.performMenuAction(app, 2000, 100L, "Tap", BoomMenuItem.fromCustomId(-1, 50));
        // start() runs twice: the intent the first run starts is handed to a second
        // FloatingActionActivity, and the second run must start the scanner.
        Intent scanner = start(start(shadowOf(app).getNextStartedActivity()));
        assertEquals(BarcodeScannerVariantActivity.class.getName(), scanner.getComponent().getClassName());
        // scan feeds the Wi-Fi QR text to the scanner built from that intent and returns the
        // activity showing the result; the code has network name home and type WPA.
        Activity result = BarcodeScannerTest.scan(app, scanner, "WIFI:S:home;T:WPA;P:secret;;");
        // A WIFI: payload must get the Wi-Fi type as its title and a connect-to-Wi-Fi label on the
        // first action button.
        assertEquals(app.getString(R.string.type_wifi), result.getTitle().toString());
        assertEquals(app.getString(R.string.action_connect_wifi),
                ((Button) result.findViewById(R.id.btn_action_1)).getText().toString());
    }
}
