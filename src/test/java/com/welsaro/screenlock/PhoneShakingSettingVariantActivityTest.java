/*
 * Robolectric test of the shake setting. The "SHAKE" row of the main settings opens
 * PhoneShakingSettingVariantActivity. There, the "ACTION" row opens a BoomMenuChooserActivity
 * subclass, and its result with custom id 22 is stored as JSON under "shakePhone" and its label
 * shown in the row. The "SENSITIVITY" row opens a list dialog, and its third entry stores 2 under
 * "ShakePhoneSensitivity" and shows the "high" label.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.item.BoomMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.BaseDialogFragment;
import app.ui.BoomMenuChooserActivity;
import app.util.AppSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneShakingSettingVariantActivityTest {

    @Test
    public void shakeSettingsSaveActionAndSensitivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);

        // the shake row of the main settings screen opens the shake settings
        SettingVariantActivity settings = Robolectric.buildActivity(SettingVariantActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // Walks the adapter's rows until one is tagged "SHAKE". If none is, the index runs past
        // the end and get throws.
        int position = 0;
        while (!"SHAKE".equals(settings.settingsAdapter.rows.get(position).tag)) {
            position++;
        }
        // Selecting the position brings the row into the visible part of the list, so it has an
        // attached view for findViewWithTag.
        settings.listView.setSelection(position);
        shadowOf(getMainLooper()).idle();
        View shakeRow = settings.listView.findViewWithTag("SHAKE");
        ((View) shakeRow.findViewById(R.id.text1).getParent()).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(PhoneShakingSettingVariantActivity.class.getName(), intent.getComponent().getClassName());
        PhoneShakingSettingVariantActivity screen = Robolectric.buildActivity(PhoneShakingSettingVariantActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = screen.listView;

        // the action row opens the action chooser; its choice is saved and shown
        list.performItemClick(list.findViewWithTag("ACTION"), 0, 0);
        Intent chooserIntent = shadowOf(screen).getNextStartedActivity();
        // The chooser's concrete class is taken from the started intent by reflection and must be
        // a subclass of BoomMenuChooserActivity.
        BoomMenuChooserActivity chooser = (BoomMenuChooserActivity) Robolectric.buildActivity(
                Class.forName(chooserIntent.getComponent().getClassName()).asSubclass(BoomMenuChooserActivity.class),
                chooserIntent).setup().get();
        BoomMenuItem block = BoomMenuItem.fromCustomId(-1, 22);
        chooser.finishWithItem(block);
        // The chooser's result code and intent are handed back to the settings screen as its
        // activity result, which is where the choice is saved.
        shadowOf(screen).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        String saved = app.getSharedPreferences("FloatingButtonAction", Context.MODE_PRIVATE).getString("shakePhone", "");
        assertEquals(22, BoomMenuItem.fromJson(saved).customId);
        assertEquals(block.getLabel(), ((TextView) list.findViewWithTag("ACTION").findViewById(R.id.text2)).getText().toString());

        // the sensitivity row: "high" is saved and shown
        list.performItemClick(list.findViewWithTag("SENSITIVITY"), 2, 0);
        shadowOf(getMainLooper()).idle();
        // The dialog is found by its fragment tag, and its AlertDialog list is clicked at position
        // 2.
        BaseDialogFragment dialog = (BaseDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("shake sensitivity dlg");
        ListView choices = ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getListView();
        choices.performItemClick(null, 2, 2);
        shadowOf(getMainLooper()).idle();
        // The default of 1 differs from the expected 2, so an unsaved value fails the check.
        assertEquals(2, AppSettings.getInstance().prefs.getInt("ShakePhoneSensitivity", 1));
        View row = list.findViewWithTag("SENSITIVITY");
        assertEquals(app.getString(R.string.sensitivity_high), ((TextView) row.findViewById(R.id.text2)).getText().toString());
    }
}
