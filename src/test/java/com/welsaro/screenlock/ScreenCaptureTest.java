/*
 * Runs the screen-capture flow end to end. The first test chooses options in the settings list
 * (rows found by view tag, choices made in a chooser dialog) and triggers the quick-settings tile.
 * It grants projection consent, lets the countdown service hand off to the capture service, and
 * draws a frame into that service's ImageReader surface; it then checks the saved PNG and the
 * finish intent sent back to the capture screen. The second test starts from that finish intent
 * and follows the notification's share action to an ACTION_SEND carrying a FileProvider URI.
 * Native graphics let the ImageReader receive a real frame; the second test uses legacy mode with
 * bitmap size hints instead.
 */
package com.welsaro.screenlock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.Surface;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.ProjectionConsent;
import com.welsaro.floatingbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

import app.util.AppSettings;
import app.util.AppUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1200dp")
public class ScreenCaptureTest {

    @Test
    public void tileWithConsentSavesPngInChosenFolderAndNotifies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        // Grants image-media read and notification-post permissions up front, before any part of
        // the flow runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        AppSettings.getInstance().setSubState(1); // a subscriber: the file format is theirs to choose

        // settings: system warning on (media projection), PNG, the DCIM folder, no result screen
        Activity settings = Robolectric.buildActivity(ScreenCaptureSettingVariantActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = settings.findViewById(R.id.listview);
        // Each of these toggles is clicked once, flipping it from its default into the state the
        // comment above describes.
        row(list, "BYPASS_WARNING_MSG").performClick();
        row(list, "SHOW_RESULT").performClick();
        pick(list, "FILE_FORMAT", 1);
        pick(list, "SAVE_FOLDER", 1);
        // Confirms that index 1 in the SAVE_FOLDER chooser maps to the DCIM path before capturing.
        assertEquals(AppSettings.dcimPath, AppUtils.getScreenCaptureFolder());

        // the tile opens the capture screen, which asks for the projection consent
        ScreenCaptureQuickSettingsService tile = Robolectric.buildService(ScreenCaptureQuickSettingsService.class).create().get();
        tile.onClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        Activity capture = Robolectric.buildActivity(ScreenCaptureVariantActivity.class, open).setup().get();
        // The capture screen asks for consent with startActivityForResult; its target component
        // must match the system's own screen-capture intent.
        Intent consent = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(consent.getComponent(), app.getSystemService(android.media.projection.MediaProjectionManager.class)
                .createScreenCaptureIntent().getComponent());

        // consent granted: the countdown service starts, and when it ends the capture starts
        Intent grant = ProjectionConsent.granted();
        shadowOf(capture).receiveResult(consent, Activity.RESULT_OK, grant);
        Intent countDown = shadowOf(app).getNextStartedService();
        assertEquals("com.welsaro.floatingbutton.action.ScreenCaptureService.START_COUNT_DOWN", countDown.getAction());
        Robolectric.buildService(ScreenCaptureService.class, countDown).create().startCommand(0, 1);
        // Five seconds of main-looper time run the countdown to its end, after which the service
        // starts again with the START_CAPTURE action.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.welsaro.floatingbutton.action.ScreenCaptureService.START_CAPTURE", start.getAction());
        assertEquals(grant, start.getParcelableExtra("projectionResult"));

        // the service mirrors the screen into its ImageReader; the test draws the screen's frame
        // there (the host's virtual display shows nothing), and the service saves it
        ScreenCaptureService service = Robolectric.buildService(ScreenCaptureService.class, start).create().startCommand(0, 2).get();
        Surface surface = service.imageReader.getSurface();
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.BLUE);
        surface.unlockCanvasAndPost(canvas);
        // The handler thread takes the image callback. Main-looper time then passes, and both
        // loopers are drained once more, so work that moves between them (handling the image,
        // saving it, sending the finish intent) completes before the folder is read.
        shadowOf(service.handlerThread.getLooper()).idle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(service.handlerThread.getLooper()).idle();
        shadowOf(getMainLooper()).idle();
        File[] saved = new File(AppSettings.dcimPath).listFiles();
        // Exactly one file is in the DCIM folder, and its .png ending follows from the FILE_FORMAT
        // choice.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));

        // the service hands the file to the capture screen
        Intent finished = shadowOf(app).getNextStartedActivity();
        assertEquals("com.welsaro.screenlock.action.FINISH_SCREEN_CAPTURE", finished.getAction());
        assertEquals(saved[0].getPath(), finished.getStringExtra("filePath"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void finishedCaptureNotifiesAndItsShareActionSharesTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        // The result-screen option is turned off directly in prefs rather than through the
        // settings list.
        AppSettings.getInstance().prefs.putBoolean("ScreenCaptureResult", false);
        File file = new File(app.getCacheDir(), "Screenshot_1.png");
        // An empty file is enough: the size hints make the shadow BitmapFactory report 1080 by
        // 1920 for this path in legacy mode.
        new java.io.FileOutputStream(file).close();
        ShadowBitmapFactory.provideWidthAndHeightHints(file.getPath(), 1080, 1920);

        Intent finished = new Intent("com.welsaro.screenlock.action.FINISH_SCREEN_CAPTURE")
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("filePath", file.getPath());
        assertEquals(ScreenCaptureVariantActivity.class.getName(),
                app.getPackageManager().resolveActivity(finished, 0).activityInfo.name);
        Robolectric.buildActivity(ScreenCaptureVariantActivity.class, finished).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by an id equal to the screen_capture_click_to_view string
        // resource; three seconds of looper time before this let it be posted.
        Notification notification = shadowOf(nm).getNotification(R.string.screen_capture_click_to_view);

        // its share action shares the file through the FileProvider and clears the notification
        Notification.Action share = java.util.Arrays.stream(notification.actions)
                .filter(a -> app.getString(R.string.share).contentEquals(a.title)).findFirst().get();
        share.actionIntent.send();
        // Sending the PendingIntent starts a redirect activity, which must resolve to
        // MediaActionVariantActivity.
        Intent redirect = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaActionVariantActivity.class.getName(),
                app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        Robolectric.buildActivity(MediaActionVariantActivity.class, redirect).setup();
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(FileProvider.getUriForFile(app, "com.welsaro.floatingbutton.fileprovider", file),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // After sharing, no notification with that id remains.
        assertNull(shadowOf(nm).getNotification(R.string.screen_capture_click_to_view));
    }

    /**
     * Idles 100 ms first so pending list layout runs, then returns the row with that tag, or null
     * if none is laid out.
     */
    private static android.view.View row(ListView list, String tag) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewWithTag(tag);
    }

    /** Clicks the settings row with tag and picks the item at index in its chooser. */
    private static void pick(ListView list, String tag, int index) {
        android.view.View row = row(list, tag);
        // The row click goes through the list's item click, using the position the list reports
        // for that view; the dialog item is then chosen by index alone, with no view.
        list.performItemClick(row, list.getPositionForView(row), 0);
        shadowOf(getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, 0);
        shadowOf(getMainLooper()).idle();
    }
}
