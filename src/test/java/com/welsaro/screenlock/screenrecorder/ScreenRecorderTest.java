/*
 * Walks the screen recorder under Robolectric from its settings to a finished recording. With
 * permissions granted, audio is switched off through the settings list, image access is then
 * denied, and the recorder is launched twice: once with the capture consent refused and once with
 * it granted. The granted run follows the chain of service intents, count-down then record, then a
 * stop command. It checks that the finish screen passes the file path on to the media browser as a
 * video.
 */
package com.welsaro.screenlock.screenrecorder;

import android.Manifest;
import android.compat.Compatibility;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.ProjectionConsent;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.MediaBrowserVariantActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {

    @Test
    public void consentCountdownRecordStopAndRefusal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        // Grants media, notification and audio permissions, so the image denial below is the only
        // one missing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);

        // the settings screen: no sound
        Activity settings = Robolectric.buildActivity(ScreenRecorderSettingVariantActivity.class).setup().get();
        // 100 ms of looper time lets the list fill before its rows are looked up by tag.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = settings.findViewById(R.id.listview);
        View row = list.findViewWithTag("AUDIO_SOURCE");
        list.performItemClick(row, list.getPositionForView(row), 0);
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The first entry of the audio source dialog is chosen; the test later sees this as audio
        // disabled in the record config.
        shadowOf(getMainLooper()).idle();

        // video access without image access: the consent is still asked
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        // refused consent: the screen closes and nothing records
        ScreenRecorderActivity.launchRecorder(app, true);
        Activity refused = Robolectric.buildActivity(ScreenRecorderActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // No runtime permission request is made, even though image access is denied.
        assertNull(shadowOf(refused).getLastRequestedPermission());
        // The consent screen is the activity started for result. Answering it with RESULT_CANCELED
        // must finish the recorder and start no service.
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());

        // consent granted: the countdown, then the recording
        ScreenRecorderActivity.launchRecorder(app, true);
        Activity recorder = Robolectric.buildActivity(ScreenRecorderActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // ProjectionConsent.granted() supplies the result data for a granted capture, returned
        // with RESULT_OK.
        shadowOf(recorder).receiveResult(shadowOf(recorder).getNextStartedActivityForResult().intent, Activity.RESULT_OK, ProjectionConsent.granted());
        Intent countDown = shadowOf(app).getNextStartedService();
        assertEquals("com.welsaro.screenrecorder.action.ScreenRecorderService.START_COUNT_DOWN", countDown.getAction());
        // The config parcel carries the audio choice made in settings.
        assertFalse(((ScreenRecorderConfig) countDown.getParcelableExtra("record_config")).mIsAudioEnabled);
        // The service is created from the count-down intent with start id 1. Five seconds of
        // looper time covers the count-down, after which the record intent must have been started.
        ServiceController<ScreenRecorderService> service = Robolectric.buildService(ScreenRecorderService.class, countDown).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent record = shadowOf(app).getNextStartedService();
        assertEquals("com.welsaro.screenrecorder.action.ScreenRecorderService.START_RECORD", record.getAction());
        // The same controller takes the record intent as start id 2, and the stop intent later as
        // start id 3.
        service.withIntent(record).startCommand(0, 2);
        assertTrue(ScreenRecorderService.isRecording);

        // stop from the notification: the result screen and its notification
        Intent stop = new Intent(app, ScreenRecorderService.class).setAction("com.welsaro.screenrecorder.action.ScreenRecorderService.STOP_RECORD");
        service.withIntent(stop).startCommand(0, 3);
        shadowOf(getMainLooper()).idle();
        // Stopping starts the recorder activity with the finish action and the file path.
        Intent finished = shadowOf(app).getNextStartedActivity();
        assertEquals("com.welsaro.screenlock.action.FINISH_RECORD", finished.getAction());
        // Setting up the finish screen must start the media browser with the video flag and the
        // same path.
        Robolectric.buildActivity(ScreenRecorderActivity.class, finished).setup();
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaBrowserVariantActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("video", false));
        assertEquals(finished.getStringExtra("filePath"), result.getStringExtra("filePath"));
        Compatibility.clearOverrides();
    }
}
