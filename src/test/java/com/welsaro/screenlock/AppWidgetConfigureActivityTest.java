/*
 * Robolectric tests of widget configuration. configure creates a widget, opens the configure
 * activity and answers its chooser request with an IconInfo. Actions 14 and 16 are set through
 * mBoomMenuMode, and any other action through a BoomMenuItem action id; configure then requires
 * RESULT_OK. tap clicks a widget's root view and returns the class of the activity it started.
 * Settings are kept in the "AppWidget" and "AppWidgetIconAction" preference files, keyed by widget
 * id. The tests check taps before and after an update broadcast, a default icon surviving a redraw
 * and reused by the floating button, and a first block-screen widget still working after a second
 * is added.
 */
package com.welsaro.screenlock;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.item.BoomMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.ui.ShortcutIconHelper;
import app.util.AppSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetConfigureActivityTest {

    @Test
    public void configuredWidgetsLockOrOpenTheBoomMenu() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int lockWidget = configure(app, widgets, 14);
        int menuWidget = configure(app, widgets, 16);
        // Both preference files use the widget id as a string key, and -1 as the default makes a
        // missing entry fail instead of matching.
        assertEquals(1, app.getSharedPreferences("AppWidget", 0).getInt(String.valueOf(lockWidget), -1));
        assertEquals(14, app.getSharedPreferences("AppWidgetIconAction", 0).getInt(String.valueOf(lockWidget), -1));
        assertEquals(16, app.getSharedPreferences("AppWidgetIconAction", 0).getInt(String.valueOf(menuWidget), -1));
        assertEquals(ScreenLockActivity.class.getName(), tap(app, widgets, lockWidget));
        assertEquals(BoomMenuVariantActivity.class.getName(), tap(app, widgets, menuWidget));

        // the launcher's later update redraws both from the saved settings
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, ScreenLockAppWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{lockWidget, menuWidget}));
        shadowOf(getMainLooper()).idle();
        assertEquals(ScreenLockActivity.class.getName(), tap(app, widgets, lockWidget));
        assertEquals(BoomMenuVariantActivity.class.getName(), tap(app, widgets, menuWidget));
    }

    @Test
    public void defaultIconStaysAfterAnUpdateAndOnTheFloatingButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        AppSettings.getInstance().refresh(); // settings of this test's application (the singleton outlives a test)
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // the launcher draws the widget afresh from each update
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int id = widgets.createWidget(ScreenLockAppWidgetProvider.class, R.layout.appwidget_s);
        AppWidgetConfigureActivity activity = Robolectric.buildActivity(AppWidgetConfigureActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, AppWidgetConfigureActivity.class)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        // A real chooser activity is built from the configure activity's request, so its OK result
        // reaches the configure activity exactly as produced.
        Intent chooserIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // the user presses OK in the icon chooser without picking another icon
        IconChooserAdActivity chooser = Robolectric.buildActivity(IconChooserAdActivity.class, chooserIntent).setup().get();
        shadowOf(getMainLooper()).idle();
        chooser.findViewById(R.id.finish).performClick();
        shadowOf(getMainLooper()).idle();
        // The chooser's own result intent is passed back as a real OK reply, carrying whatever
        // icon the chooser had selected by default.
        shadowOf(activity).receiveResult(chooserIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        shadowOf(getMainLooper()).idle();

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, ScreenLockAppWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        ImageView icon = null;
        // The loop sleeps 20 ms and drains the main looper up to 50 times, about one second,
        // waiting for work that finishes outside the main looper until the widget's icon has a
        // drawable.
        for (int i = 0; i < 50 && (icon == null || icon.getDrawable() == null); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            icon = widgets.getViewFor(id).findViewById(R.id.screen_off_widget_icon);
        }
        assertNotNull(icon.getDrawable());

        // the same for the floating button: its default icon loads again as the chooser showed it
        chooser = Robolectric.buildActivity(IconChooserAdActivity.class, new Intent(app, IconChooserAdActivity.class)).setup().get();
        shadowOf(getMainLooper()).idle();
        // The resource id shown before OK is compared with what loadShortcutIcon(2) returns
        // afterwards, so the saved default must be the same icon.
        int shown = chooser.iconInfo.getIconResId();
        chooser.findViewById(R.id.finish).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(shown, ShortcutIconHelper.loadShortcutIcon(2).getIconResId());
    }

    @Test
    public void firstBlockScreenWidgetStillBlocksAfterASecondIsAdded() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // two widgets, each with the block-screen action picked in the chooser
        int first = configure(app, widgets, 22);
        // A second widget with the same action must not overwrite or clear the first widget's
        // entry.
        configure(app, widgets, 22);
        assertEquals(22, app.getSharedPreferences("AppWidgetIconAction", 0).getInt(String.valueOf(first), -1));

        // a tap on the first one still starts the block screen
        widgets.getViewFor(first).findViewById(R.id.root_view).performClick();
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(BlockScreenService.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Runs the configure round trip for a new widget with the given action and returns its id;
     * fails unless the chooser is IconChooserAdActivity and the result is OK.
     */
    private static int configure(Application app, ShadowAppWidgetManager widgets, int action) {
        int id = widgets.createWidget(ScreenLockAppWidgetProvider.class, R.layout.appwidget_s);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, AppWidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        AppWidgetConfigureActivity activity = Robolectric.buildActivity(AppWidgetConfigureActivity.class, intent).setup().get();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(IconChooserAdActivity.class.getName(), chooser.getComponent().getClassName());
        // Icon 1 of the helper is cloned as the base, and the action is then written onto the
        // clone.
        IconInfo icon = ShortcutIconHelper.getInstance().getIconInfo(app, 1).clone();
        if (action == 16 || action == 14) {
            icon.mBoomMenuMode = action == 16;
        } else {
            // an action from the chooser's list, e.g. 22 for the block screen
            icon.mCustomType = BoomMenuItem.TYPE_BM_ACTION;
            icon.mCustomId = action;
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("selectedIcon", icon));
        // Draining the looper lets the configure activity finish its posted work before the result
        // code is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return id;
    }

    /**
     * Clicks the widget's root view and returns the class name of the activity that click started;
     * a tap that starts no activity makes getNextStartedActivity return null and the call fail.
     */
    private static String tap(Application app, ShadowAppWidgetManager widgets, int id) {
        widgets.getViewFor(id).findViewById(R.id.root_view).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
