/*
 * Robolectric tests of the create-shortcut flow. Started with ACTION_CREATE_SHORTCUT, the activity
 * at once asks the icon chooser for a result, and the test answers with an IconInfo under the
 * "selectedIcon" extra. A resource icon must come back as RESULT_OK with a ScreenLockActivity
 * intent and an icon resource named after that icon's resource id. The weather icon must instead
 * end the activity with RESULT_CANCELED.
 */
package com.welsaro.screenlock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.welsaro.base.icon.IconInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.ShortcutIconHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddScreenLockShortcutActivityTest {

    @Test
    public void launcherShortcutReturnsTheLockIntentWithTheChosenIcon() {
        Application app = RuntimeEnvironment.getApplication();
        Intent createShortcut = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClass(app, AddScreenLockShortcutActivity.class);
        // setup() takes the activity through create, start and resume, so the chooser request read
        // next must already be issued during that lifecycle.
        AddScreenLockShortcutActivity activity = Robolectric.buildActivity(AddScreenLockShortcutActivity.class, createShortcut).setup().get();

        // The first request the activity started for a result must be the chooser, checked by its
        // component class name.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(IconChooserAdActivity.class.getName(), chooser.getComponent().getClassName());
        // Icon 1 of the helper carries a resource id, which is compared at the end against the
        // shortcut's icon resource.
        IconInfo lockIcon = ShortcutIconHelper.getInstance().getIconInfo(app, 1).clone();
        // receiveResult hands the intent to the activity's onActivityResult as if the chooser had
        // returned OK.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("selectedIcon", lockIcon));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ScreenLockActivity.class.getName(), shortcut.getComponent().getClassName());
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The shortcut's icon is matched by the full resource name of the chosen icon's resource
        // id, not by the raw id.
        assertEquals(app.getResources().getResourceName(lockIcon.getIconResId()), icon.resourceName);
    }

    @Test
    public void weatherIconTheShortcutCannotUseCancelsInsteadOfHanging() {
        Application app = RuntimeEnvironment.getApplication();
        Intent createShortcut = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClass(app, AddScreenLockShortcutActivity.class);
        AddScreenLockShortcutActivity activity = Robolectric.buildActivity(AddScreenLockShortcutActivity.class, createShortcut).setup().get();

        // the weather icon is neither a resource, a user file nor a remote image
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        IconInfo weatherIcon = ShortcutIconHelper.getInstance().getIconInfo(app, 21).clone();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("selectedIcon", weatherIcon));

        // Finishing and the canceled code are both checked, so the launcher gets a definite answer
        // instead of an activity left open.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
