/*
 * Robolectric test that drives backup and restore through the advanced settings list, just as a
 * user would: tap the tagged row, confirm its dialog, then answer the document picker with a file
 * URI. A backup into a folder that does not exist must not bring up the finish dialog. A good
 * backup must yield a zip that holds Settings.xml, and restoring it must put back the
 * VibrateEnabled value that was saved. Both jobs run on a worker thread, so the test polls files
 * with short sleeps and advances the main looper's clock so that posted UI steps can run.
 */
package app.util;

import android.app.Activity;
import android.app.QueuedWork;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AdvancedSettingVariantActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest {

    @Test
    public void backupWritesAZipThatRestoreReadsBack() throws Exception {
        ListView list = startList();
        Activity activity = (Activity) list.getContext();
        File zip = new File(activity.getCacheDir(), "backup.zip");
        File settings = new File(activity.getApplicationInfo().dataDir, "shared_prefs/Settings.xml");
        // The value is set to false and the queued SharedPreferences writes are flushed, so
        // Settings.xml on disk holds false before the backup copies it.
        AppSettings.getInstance().prefs.putBoolean("VibrateEnabled", false);
        QueuedWork.waitToFinish();
        FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();

        // a backup that cannot be written is not reported done
        pickFile(list, "APP_BACKUP", Intent.ACTION_CREATE_DOCUMENT, new File(zip.getParentFile(), "missing/backup.zip"));
        // A Handler runs its messages in order, so once this countdown runs, the work queued
        // earlier on the backup thread has finished.
        CountDownLatch tried = new CountDownLatch(1);
        ((AdvancedSettingVariantActivity) activity).backupHelper.workerHandler.post(tried::countDown);
        assertTrue(tried.await(10, TimeUnit.SECONDS));
        // Moving the clock 3 seconds lets any delayed main-thread post run, so a missing dialog
        // means none was scheduled, not that one is late.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(fragments.findFragmentByTag("backup finish dlg"));

        pickFile(list, "APP_BACKUP", Intent.ACTION_CREATE_DOCUMENT, zip);
        // Up to 100 tries of 20 ms, about 2 seconds; hasEntry stays false while the zip is missing
        // or only partly written.
        for (int i = 0; i < 100 && !hasEntry(zip, "Settings.xml"); i++) {
            Thread.sleep(20); // the zip is written on the backup thread
        }
        assertTrue(hasEntry(zip, "Settings.xml"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // the screen reports the backup done

        // Switching to true and flushing means the file shows false again only if the restore
        // rewrote it.
        AppSettings.getInstance().prefs.putBoolean("VibrateEnabled", true);
        QueuedWork.waitToFinish();
        pickFile(list, "APP_RESTORE", Intent.ACTION_OPEN_DOCUMENT, zip);
        String restored = "";
        for (int i = 0; i < 100 && !restored.contains("name=\"VibrateEnabled\" value=\"false\""); i++) {
            Thread.sleep(20);
            restored = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(restored.contains("name=\"VibrateEnabled\" value=\"false\""));

        // the restore takes effect: the screen says it is done, and its Close ends the process
        for (int i = 0; i < 100 && fragments.findFragmentByTag("restore finish dlg") == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Done", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static ListView startList() throws Exception {
        Launcher.startProviders(RuntimeEnvironment.getApplication());
        AppSettings.getInstance().refresh(); // settings of this test's application (the singleton outlives a test)
        AdvancedSettingVariantActivity activity = Robolectric.buildActivity(AdvancedSettingVariantActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listview);
        // A ListView that has not been laid out has no child views; a 20000 px tall layout creates
        // every row, so findViewWithTag can reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** Clicks the row, confirms its dialog and picks the file in the system's document screen. */
    private static void pickFile(ListView list, String row, String action, File file) {
        Activity activity = (Activity) list.getContext();
        View view = list.findViewWithTag(row);
        list.performItemClick(view, list.getPositionForView(view), 0);
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The action check tells the backup picker (create) apart from the restore picker (open).
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, pick.getAction());
        // Sends RESULT_OK with the file URI, as if the user had chosen that file.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static boolean hasEntry(File zip, String name) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            return zipFile.getEntry(name) != null;
        } catch (Exception notYetWritten) {
            return false;
        }
    }
}
