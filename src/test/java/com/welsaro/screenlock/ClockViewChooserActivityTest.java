/*
 * Opens the clock chooser in both of its modes. From the main settings, the fake power-off
 * dialog's clock button opens it as type 1, and picking style 5 saves FakePowerOffClockType and
 * closes it. Opened directly as type 2 with a theme, it hides the first clock, returns the picked
 * style 9 as a result and leaves the saved value at 5. The layout checks require the style 5 face
 * to be square and centred horizontally.
 */
package com.welsaro.screenlock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.FakePowerOffDialogFragment;
import app.util.AppSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClockViewChooserActivityTest {

    @Test
    public void clockChosenFromFakePowerOffSettingsIsSavedOrReturned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);

        // main settings: the fake power-off settings (its row's action) have a clock button that
        // opens the chooser
        SettingVariantActivity settings = Robolectric.buildActivity(SettingVariantActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // Called directly; the dialog is then looked up by the tag it was shown with.
        settings.showFakePowerOffSettings();
        shadowOf(getMainLooper()).idle();
        FakePowerOffDialogFragment dialog = (FakePowerOffDialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("fake power off setting dialog");
        // The button is looked up inside clock_group, because setting_btn is an id shared by
        // several rows.
        dialog.rootView.findViewById(R.id.clock_group).findViewById(R.id.setting_btn).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ClockViewChooserActivity.class.getName(), intent.getComponent().getClassName());

        // type 1: the fake power-off clock is saved
        ClockViewChooserActivity chooser = Robolectric.buildActivity(ClockViewChooserActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        // Type 1 shows the first clock, which type 2 hides at the later check.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.clock_1_group).getVisibility());
        // At least one child means the seventh style's fragment has actually put a view in its
        // container.
        assertTrue(((ViewGroup) chooser.findViewById(R.id.clock_7_fragment)).getChildCount() > 0);
        // style 5's face is round (a square view) and centred in its row
        View face = chooser.findViewById(R.id.clock_5_fragment).findViewById(R.id.clockView);
        assertEquals(face.getWidth(), face.getHeight());
        // Centred means equal space on each side: in a 200 px row, a face from 50 to 150 leaves
        // 200 - 150 = 50, equal to its left of 50.
        assertEquals(((View) face.getParent()).getWidth() - face.getRight(), face.getLeft());
        chooser.findViewById(R.id.clock_5_group).performClick();
        // The default of 0 makes this fail unless the pick stored 5.
        assertEquals(5L, AppSettings.getInstance().prefs.getLong("FakePowerOffClockType", 0L));
        assertTrue(chooser.isFinishing());

        // type 2: the clock icon style is returned
        Intent iconIntent = new Intent(app, ClockViewChooserActivity.class).putExtra("type", 2).putExtra("theme", 6L);
        ClockViewChooserActivity iconChooser = Robolectric.buildActivity(ClockViewChooserActivity.class, iconIntent).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, iconChooser.findViewById(R.id.clock_1_group).getVisibility());
        iconChooser.findViewById(R.id.clock_9_group).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(iconChooser).getResultCode());
        // The result carries the picked style 9 under "theme"; -1 would mean the extra is missing.
        assertEquals(9L, shadowOf(iconChooser).getResultIntent().getLongExtra("theme", -1L));
        // Still 5 after the type 2 pick, so choosing an icon style does not change the saved
        // power-off clock.
        assertEquals(5L, AppSettings.getInstance().prefs.getLong("FakePowerOffClockType", 0L));
    }
}
