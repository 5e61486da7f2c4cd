/*
 * Drives the settings screen's home-shortcut row end to end under Robolectric. The row starts the
 * icon chooser for a result, and the chooser starts an action chooser whose result the test
 * injects by hand. The chooser's own result is then fed back to the settings activity, which pins
 * a shortcut through ShortcutManager. The assertions read the pinned shortcut's label, target
 * activity and action extra, and then check that a cancelled result adds nothing.
 */
package com.welsaro.screenlock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.item.BoomMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.util.AppSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinnedShortcutTest {

    @Test
    public void homeShortcutRowPinsTheChosenShortcut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        AppSettings.getInstance().refresh(); // settings of this test's application (the singleton outlives a test)
        SettingVariantActivity settings = Robolectric.buildActivity(SettingVariantActivity.class).setup().get();
        // Idling runs work posted during setup, so the adapter's rows exist before
        // clickHomeShortcutRow walks them.
        shadowOf(getMainLooper()).idle();

        // the row opens the icon chooser for a home-screen shortcut; the user names it and picks
        // the flashlight as its action
        Intent chooserIntent = clickHomeShortcutRow(settings);
        assertEquals(IconChooserAdActivity.class.getName(), chooserIntent.getComponent().getClassName());
        IconChooserAdActivity chooser = Robolectric.buildActivity(IconChooserAdActivity.class, chooserIntent).setup().get();
        shadowOf(getMainLooper()).idle();
        chooser.findViewById(R.id.action_single_tap).performClick();
        // The single-tap button starts the action chooser for a result. The reply injected next
        // carries a custom item whose id 9 must come out later as the shortcut's actionId extra.
        Intent actionChooser = shadowOf(chooser).getNextStartedActivityForResult().intent;
        shadowOf(chooser).receiveResult(actionChooser, Activity.RESULT_OK, new Intent()
                .putExtra("boomMenuItem", BoomMenuItem.fromCustomId(-1, 9)).putExtra("action_type", 2000));
        ((EditText) chooser.findViewById(R.id.name_edit)).setText("Torch");
        chooser.findViewById(R.id.finish).performClick();
        shadowOf(getMainLooper()).idle();
        // Hands the chooser's recorded result code and intent back to settings against the same
        // request intent, closing the round trip a real activity stack would make.
        shadowOf(settings).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(getMainLooper()).idle();

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Torch", pinned.get(0).getShortLabel().toString());
        assertEquals(FloatingActionActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
        // Traced through: fromCustomId(-1, 9) went in, so the pinned intent must carry 9; the -1
        // default would show up only if the extra were missing.
        assertEquals(9, pinned.get(0).getIntent().getIntExtra("actionId", -1));

        // a cancelled choice pins nothing
        shadowOf(settings).receiveResult(clickHomeShortcutRow(settings), Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        // Still one shortcut: the first pin stays, and RESULT_CANCELED with a null intent pins
        // nothing more.
        assertEquals(1, app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
    }

    /**
     * Builds each row view fresh with a null convertView so its tag can be read, and clicks every
     * row tagged HOME_SHORTCUT. It returns the last activity started for a result; if no row
     * matched, that lookup is null and reading .intent throws.
     */
    private static Intent clickHomeShortcutRow(SettingVariantActivity settings) {
        ListAdapter adapter = settings.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, settings.listView);
            if ("HOME_SHORTCUT".equals(row.getTag())) {
                settings.listView.performItemClick(row, i, adapter.getItemId(i));
            }
        }
        return shadowOf(settings).getNextStartedActivityForResult().intent;
    }
}
