/*
 * Robolectric test of the screenshot browser. A test content provider registered under the
 * MediaStore authority "media" serves rows for two empty PNG files in a ScreenCapture folder. The
 * browser, started through MediaBrowserResultActivity.startBrowser and built as
 * MediaBrowserVariantActivity, must list both files. Its delete button must remove the file it is
 * showing from disk, leaving one file in the folder. The provider's rows come from its static
 * paths list, so the test fills that list before the browser opens.
 */
package com.welsaro.screenlock;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ui.MediaBrowserResultActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaBrowserTest {

    /** The device's media database (MediaStore), holding the saved screenshots. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Row ids and date_added values are positions in this list, so after a delete every later
         * row's id shifts down by one.
         */
        static final List<String> paths = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "date_added"});
            // Only the first selection argument is used: every % is stripped, so a LIKE pattern
            // becomes a plain substring test on each path. args must hold at least one value.
            String like = args[0].replace("%", "");
            for (int i = 0; i < paths.size(); i++) {
                if (paths.get(i).contains(like)) cursor.addRow(new Object[]{i, paths.get(i), i});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        /**
         * The id is read from the URI's last segment and used as a list index, so it matches the
         * ids query hands out.
         */
        @Override public int delete(Uri uri, String s, String[] a) { paths.remove(Integer.parseInt(uri.getLastPathSegment())); return 1; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void listsSavedScreenshotsAndDeletesTheShownOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Registering under "media" makes the app's MediaStore queries and deletes resolve to this
        // provider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        File folder = new File(app.getExternalFilesDir(null), "ScreenCapture");
        folder.mkdirs();
        for (String name : new String[]{"Screenshot_1.png", "Screenshot_2.png"}) {
            File file = new File(folder, name);
            // Empty files are enough: the assertions check only that the files exist and how many
            // there are.
            new FileOutputStream(file).close();
            MediaStoreProvider.paths.add(file.getPath());
        }

        MediaBrowserResultActivity.startBrowser(app, folder.getPath(), "", true, false);
        MediaBrowserResultActivity browser = (MediaBrowserResultActivity) Robolectric.buildActivity(
                MediaBrowserVariantActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Polls up to 20 times, sleeping 100 ms of real time and advancing the clock 100 ms each
        // time, until the browser's items field is no longer null.
        for (int i = 0; i < 20 && browser.items == null; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(2, browser.items.size());

        // A further second passes before currentPath is read, so it names the file on screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        String shown = browser.currentPath;
        assertTrue(new File(shown).exists());
        browser.findViewById(R.id.delete).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(new File(shown).exists());
        assertEquals(1, folder.listFiles().length);
    }
}
