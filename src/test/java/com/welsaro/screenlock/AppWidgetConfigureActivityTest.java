package com.welsaro.screenlock;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.ui.ShortcutIconHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetConfigureActivityTest {

    @Test
    public void configuredWidgetsLockOrOpenTheBoomMenu() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int lockWidget = configure(app, widgets, false);
        int menuWidget = configure(app, widgets, true);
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

    private static int configure(Application app, ShadowAppWidgetManager widgets, boolean boomMenu) {
        int id = widgets.createWidget(ScreenLockAppWidgetProvider.class, R.layout.appwidget_s);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, AppWidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        AppWidgetConfigureActivity activity = Robolectric.buildActivity(AppWidgetConfigureActivity.class, intent).setup().get();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(IconChooserAdActivity.class.getName(), chooser.getComponent().getClassName());
        IconInfo icon = ShortcutIconHelper.getInstance().getIconInfo(app, 1).clone();
        icon.mBoomMenuMode = boomMenu;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("selectedIcon", icon));
        shadowOf(getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return id;
    }

    private static String tap(Application app, ShadowAppWidgetManager widgets, int id) {
        widgets.getViewFor(id).findViewById(R.id.root_view).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
