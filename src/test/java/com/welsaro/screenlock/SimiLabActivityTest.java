/*
 * Drives the advanced settings screen and the lab screen it opens, under Robolectric. The first
 * test reaches the lab through a hidden row revealed by a long press. It then taps lab rows by
 * their view tags and reads back the package manager, the device-policy shadow and the stored
 * settings to confirm each switch took effect. The second test puts two PNG files into the lab's
 * pending list, starts the import and polls until the new icon ids appear. The layout helper
 * forces list rows to exist as child views so their tags can be found.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import androidx.documentfile.provider.DocumentFile;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.widget.SLSwitchBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import app.base.ItemClickListener;
import app.util.AppSettings;
import app.util.AppUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimiLabActivityTest {

    @Test
    public void labRowOpensLabWhoseSwitchesSetIconAdminLockAndVolumePanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        // Reloads the settings singleton for this test's application, because the singleton
        // outlives a single test.
        AppSettings.getInstance().refresh();
        AdvancedSettingVariantActivity settings = Robolectric.buildActivity(AdvancedSettingVariantActivity.class).setup().get();
        ListView list = layout(settings.findViewById(R.id.listview));
        // a long press on the language row shows the lab row; a tap on it opens the lab
        View language = list.findViewWithTag("CHANGE_LANGUAGE");
        // Calls the long-click listener directly with the row's view and list position, the same
        // values a user's long press would deliver.
        list.getOnItemLongClickListener().onItemLongClick(list, language, list.getPositionForView(language), 0);
        // Lays the list out again so the newly shown lab row gets a child view carrying its tag.
        layout(list);
        View labRow = list.findViewWithTag("SIMI_LAB");
        list.performItemClick(labRow, list.getPositionForView(labRow), 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SimiLabActivity.class.getName(), open.getComponent().getClassName());
        // The lab is built from the captured intent, so it sees exactly the extras the settings
        // screen sent.
        SimiLabActivity lab = Robolectric.buildActivity(SimiLabActivity.class, open).setup().get();
        ListView labList = layout(lab.findViewById(R.id.listview));
        PackageManager pm = app.getPackageManager();
        // transparent icon: the transparent launcher entry replaces the chosen one
        labList.findViewWithTag("TRANSPARENT_APP_ICON").performClick();
        // Both launcher entries are read back: the transparent one must be enabled and
        // MainActivity disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(
                new ComponentName(app.getPackageName(), "com.welsaro.screenlock.TransparentMainActivity")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(
                new ComponentName(app, MainActivity.class)));

        // lock by device admin: granted admin, the switch turns on and is saved
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, DeviceAdministratorReceiver.class));
        // The admin is made active before the tap, so the switch finds the permission already
        // granted and can turn on and be saved at once.
        View admin = labList.findViewWithTag("ADMIN_LOCK");
        admin.performClick();
        assertTrue(AppSettings.getInstance().isAdminLockEnabled());
        assertTrue(((SLSwitchBox) admin.findViewById(R.id.checkbox)).isChecked());

        // native volume panel: on by default, a tap turns it off
        View volume = labList.findViewWithTag("BOOM_NATIVE_VOLUME_CONTROL");
        volume.performClick();
        // The read uses true as its default, so a false result proves a value was stored rather
        // than simply absent.
        assertFalse(AppSettings.getInstance().prefs.getBoolean("NativeVolumeControlEnabled", true));
        assertFalse(((SLSwitchBox) volume.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void folderDialogOkImportsItsImagesAsIcons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        SimiLabActivity lab = Robolectric.buildActivity(SimiLabActivity.class).setup().get();
        // two images found in the chosen folder; the dialog's OK imports them one after another
        for (int i = 0; i < 2; i++) {
            // Each image is a 40×40 ARGB bitmap written as PNG at quality 100 into the cache
            // directory. It is then wrapped as a DocumentFile, the same type a folder pick yields.
            File image = new File(app.getCacheDir(), "icon" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            lab.iconFiles.add(DocumentFile.fromFile(image));
        }
        // Reads the id counter before the import. The test expects the two new icons at last − 1
        // and last − 2, so with the default of −50000 they would be −50001 and −50002.
        int last = AppSettings.getInstance().prefs.getInt("IconImportIncrementKey", -50000);
        // onNegative of an ItemClickListener with code 20 is the call the test treats as pressing
        // the dialog's OK button.
        new ItemClickListener(20, lab).onNegative();
        // The import completes asynchronously, so the loop waits up to 200 rounds of 20 ms, about
        // 4 s. Each round drains the looper, and the loop stops once the second id appears.
        for (int i = 0; i < 200 && !AppUtils.getIconSet().contains(last - 2); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(AppUtils.getIconSet().containsAll(Arrays.asList(last - 1, last - 2)));
        // The second imported icon must also have its image saved as a file at the user icon path.
        assertTrue(new File(AppUtils.getUserIconPath(lab, last - 2)).isFile());
        // The pending list must be empty once the import has consumed it.
        assertTrue(lab.iconFiles.isEmpty());
    }

    /**
     * Drains the main looper, then measures and lays out the list at 1080 by 20000 pixels with
     * exact specs so its rows are created as children. findViewWithTag and getPositionForView only
     * see rows that exist as child views.
     */
    private static ListView layout(ListView list) {
        shadowOf(getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }
}
