/*
 * Robolectric tests of the floating button's icon chooser opened with type 2. The first picks icon
 * 106 through the icon picker's result, sets the size slider to 120 and finishes. It then checks
 * that the key, the source type and the scale are stored in AppSettings and that
 * loadShortcutIcon(2) returns the same key. The second opens the advanced group and collects the
 * visible row titles in order. It then sets the long-press dialog's slider and checks the time
 * shown in that row once the dialog closes.
 */
package com.welsaro.screenlock;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.slider.Slider;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.ui.ShortcutIconHelper;
import app.util.AppSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IconChooserAdActivityTest {

    @Test
    public void iconChooserSavesTheFloatingButtonsIconAndSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        // Type 2 is the type later passed to loadShortcutIcon(2), tying the chooser's save to that
        // lookup.
        Intent intent = new Intent(app, IconChooserAdActivity.class).putExtra("type", 2);
        IconChooserAdActivity chooser = Robolectric.buildActivity(IconChooserAdActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        // "change icon" opens the icon picker; it answers with a picked icon
        chooser.findViewById(R.id.change_icon_btn).performClick();
        // The picker is started through the application, so its intent is read from the
        // application's shadow rather than the activity's.
        Intent pickerIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(IconPickerVariantActivity.class.getName(), pickerIntent.getComponent().getClassName());
        IconInfo picked = ShortcutIconHelper.getInstance().getIconInfo(app, 106);
        shadowOf(chooser).receiveResult(pickerIntent, Activity.RESULT_OK,
                new Intent().putExtra("com.welsaro.floatingbuttonSelectedIcon", picked));

        ((Slider) chooser.findViewById(R.id.size_slider)).setValue(120f);
        chooser.findViewById(R.id.finish).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(106, AppSettings.getInstance().prefs.getInt("FloatingShortcutIconKey", -1));
        // The stored type must equal the picked icon's own mSourceType, so the chooser saves the
        // type it received rather than a fixed one.
        assertEquals(picked.mSourceType, AppSettings.getInstance().prefs.getInt("FloatingShortcutIconType", 0));
        // A delta of 0 demands an exact float match with the slider value 120.
        assertEquals(120f, AppSettings.getInstance().prefs.getFloat("FloatingShortcutIconScale", 0f), 0f);
        assertEquals(106, ShortcutIconHelper.loadShortcutIcon(2).mKey);
    }

    @Test
    public void moreSettingsTitlesEveryRowAndTheLongPressRowShowsTheChosenTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        Intent intent = new Intent(app, IconChooserAdActivity.class).putExtra("type", 2);
        IconChooserAdActivity chooser = Robolectric.buildActivity(IconChooserAdActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        chooser.findViewById(R.id.more_settings_btn).performClick();
        List<String> titles = new ArrayList<>();
        ViewGroup group = chooser.findViewById(R.id.advanced_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView title = group.getChildAt(i).findViewById(R.id.text1);
            // Rows without a text1 view, and rows that are hidden, are skipped. The list below
            // therefore fixes both the order and the exact set of visible rows, and any extra
            // visible row fails it.
            if (title != null && title.isShown()) {
                titles.add(title.getText().toString());
            }
        }
        assertEquals(List.of("Floating button position", "Translucent when idle", "Long press time",
                "Prevent screen burn-in", "Hide in full-screen apps", "Hide in these apps",
                "Show only in these apps", "Hide the notification"), titles);

        // the time chosen in the long-press dialog shows in its row once the dialog closes
        chooser.findViewById(R.id.long_press_row).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Slider) dialog.findViewById(R.id.slider_view)).setValue(1000f);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("1.2 seconds", ((TextView) chooser.findViewById(R.id.long_press_row).findViewById(R.id.text2))
                .getText().toString());
    }
}
