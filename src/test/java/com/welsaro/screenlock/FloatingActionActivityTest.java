package com.welsaro.screenlock;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.provider.Settings;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.screenlock.item.BoomMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingActionActivityTest {

    private Application app;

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
        SharedPreferences actions = app.getSharedPreferences("FloatingButtonAction", 0);
        actions.edit().putString("doubleTap", BoomMenuItem.fromCustomId(-1, 47).toJson().toString())
                .putString("assistant", BoomMenuItem.fromCustomId(-1, 5).toJson().toString())
                .putString("shakePhone", BoomMenuItem.fromCustomId(-1, 8).toJson().toString()).commit();

        // a gesture of the floating button (double tap: phone) relaunches this activity, which runs it
        FloatingActionActivity.performMenuAction(app, 2001, 101L, "Double tap", BoomMenuItem.fromCustomId(-1, 47));
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(FloatingActionActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(2001, relaunch.getIntExtra("fromType", 0));
        assertEquals(Intent.ACTION_DIAL, start(relaunch).getAction());

        // the assistant (long press on home) and a shake run their own stored actions
        assertEquals(Settings.Panel.ACTION_WIFI, start(new Intent(Intent.ACTION_ASSIST)).getAction());
        assertEquals(Settings.Panel.ACTION_VOLUME, start(new Intent().putExtra("fromType", 2011)).getAction());

        // volume ids run at once, as their ids say: media volume up, down and mute (one step down)
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        FloatingActionActivity.performMenuAction(app, 2000, 100L, "Tap", BoomMenuItem.fromCustomId(-1, 36));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        FloatingActionActivity.performMenuAction(app, 2000, 100L, "Tap", BoomMenuItem.fromCustomId(-1, 37));
        FloatingActionActivity.performMenuAction(app, 2000, 100L, "Tap", BoomMenuItem.fromCustomId(-1, 35));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        FloatingActionActivity.performMenuAction(app, 2000, 100L, "Tap", BoomMenuItem.fromCustomId(-1, 30));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void closesAfterAToggle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("FloatingButtonAction", 0).edit()
                .putString("singleTap", BoomMenuItem.fromCustomId(-1, 1).toJson().toString()).commit();
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

        // a tap runs auto-rotate: the setting flips and the invisible screen does not stay on top
        FloatingActionActivity activity = Robolectric.buildActivity(FloatingActionActivity.class,
                new Intent().putExtra("fromType", 2000)).setup().get();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        assertTrue(activity.isFinishing());
    }
}
