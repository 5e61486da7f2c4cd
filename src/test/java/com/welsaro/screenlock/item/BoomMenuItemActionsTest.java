package com.welsaro.screenlock.item;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.Launcher;
import com.welsaro.screenlock.FloatingActionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoomMenuItemActionsTest {

    private Application app;

    /**
     * Runs an action id as a launcher shortcut does (FloatingActionActivity with fromType 2008) and
     * returns the actions of the activities it started, the first first.
     */
    private List<String> run(int actionId, String website) {
        IconInfo icon = new IconInfo(1);
        icon.mCustomType = 2;
        icon.mCustomId = actionId;
        icon.mPkgName = website;
        Robolectric.buildActivity(FloatingActionActivity.class,
                FloatingActionActivity.createActionIntent(app, 2008, icon, 0L, "shortcut")).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, i.getAction() + (i.getData() != null ? " " + i.getData() : ""));
        }
        return started;
    }

    @Test
    public void systemActionsReachTheirSystemCalls() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        AudioManager audio = app.getSystemService(AudioManager.class);

        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        run(1, null);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));

        // the Wi-Fi panel alone, without the full settings on top
        assertEquals(List.of(Settings.Panel.ACTION_WIFI), run(5, null));
        assertEquals(List.of(Settings.Panel.ACTION_VOLUME), run(8, null));

        run(23, null);
        run(24, null);
        assertEquals(4, shadowOf(audio).getDispatchedMediaKeyEvents().size());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, shadowOf(audio).getDispatchedMediaKeyEvents().get(2).getKeyCode());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        run(36, null);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        run(37, null);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        run(32, null);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        run(33, null);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        run(41, null);
        assertEquals(15 * 24 * 60 * 60 * 1000,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        assertEquals(List.of(Intent.ACTION_VIEW + " https://example.org"), run(34, "example.org"));
        assertEquals(List.of(Intent.ACTION_DIAL), run(47, null));
    }
}
