/*
 * Robolectric tests of the advanced settings list, whose rows are found through their view tags.
 * startList builds the activity and lays the list out at full height, so every row exists as a
 * child view. One case checks that the ad space stays empty and that clicking the vibrate switch
 * stores "VibrateEnabled" as false. Another lists the accessibility service as enabled, so the
 * return-home row shows a warning dialog whose confirming button turns the setting on. The third
 * checks the launcher-lock row after its delayed change has run.
 */
package com.welsaro.screenlock;

import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.widget.SLSwitchBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.util.AppSettings;
import app.util.AppUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingVariantActivityTest {

    @Test
    public void showsRowsWithEmptyAdSpaceAndTogglingVibrateSavesAndShowsIt() throws Exception {
        ListView list = startList();

        // the banner's load fails (no ad is served here): its space stays empty
        ViewGroup adSpace = list.findViewWithTag("AD_SPACE");
        assertEquals(0, adSpace.getChildCount());

        View row = list.findViewWithTag("VIBRATE");
        assertNotNull(row);
        SLSwitchBox vibrate = row.findViewById(R.id.checkbox);
        // The switch starts checked because "VibrateEnabled" defaults to on; the click must flip
        // both the stored value and the view.
        assertTrue(vibrate.isChecked());

        vibrate.performClick();
        // Draining the main looper runs the work the click posted before the stored value is read.
        shadowOf(getMainLooper()).idle();
        assertFalse(AppSettings.getInstance().prefs.getBoolean("VibrateEnabled", true));
        assertFalse(vibrate.isChecked());
    }

    @Test
    public void okOfTheReturnHomeWarningTurnsTheSettingOn() throws Exception {
        // The service is written into the secure settings as enabled before the list is built, so
        // the return-home row sees it as on.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.welsaro.floatingbutton/" + AppAccessibilityService.class.getName());
        View row = startList().findViewWithTag("RETURN_HOME_LOCK");

        row.performClick();
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(AppSettings.getInstance().prefs.getBoolean("ReturnHomeLockEnabled", false));
        // The row's switch must show the stored state, not just the preference.
        assertTrue(((SLSwitchBox) row.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void turningOnTheLauncherLockShowsItsSwitchOn() throws Exception {
        View row = startList().findViewWithTag("LAUNCHER_LOCK");

        row.performClick();
        // idleFor advances the main looper clock by seven seconds, which runs tasks posted with a
        // delay; a plain idle would leave them queued.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));

        assertTrue(AppUtils.isLauncherIconEnabled());
        assertTrue(((SLSwitchBox) row.findViewById(R.id.checkbox)).isChecked());
    }

    private static ListView startList() throws Exception {
        Launcher.startProviders(RuntimeEnvironment.getApplication());
        // Refreshing makes the singleton read this test's application instead of one left from an
        // earlier test.
        AppSettings.getInstance().refresh(); // settings of this test's application (the singleton outlives a test)
        AdvancedSettingVariantActivity activity = Robolectric.buildActivity(AdvancedSettingVariantActivity.class).setup().get();
        // Work posted during setup, such as the banner's load attempt, runs before the list is
        // measured.
        shadowOf(getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listview);
        // A ListView only creates views for rows that fit, so measuring and laying it out 20000
        // pixels tall materialises every row for findViewWithTag.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }
}
