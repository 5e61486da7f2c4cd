package com.welsaro.screenlock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.material.slider.Slider;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        Intent intent = new Intent(app, IconChooserAdActivity.class).putExtra("type", 2);
        IconChooserAdActivity chooser = Robolectric.buildActivity(IconChooserAdActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        // "change icon" opens the icon picker; it answers with a picked icon
        chooser.findViewById(R.id.change_icon_btn).performClick();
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
        assertEquals(picked.mSourceType, AppSettings.getInstance().prefs.getInt("FloatingShortcutIconType", 0));
        assertEquals(120f, AppSettings.getInstance().prefs.getFloat("FloatingShortcutIconScale", 0f), 0f);
        assertEquals(106, ShortcutIconHelper.loadShortcutIcon(2).mKey);
    }
}
