package com.welsaro.screenlock;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.Launcher;
import com.welsaro.screenlock.item.BoomMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import app.ui.ShortcutIconHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingShortcutServiceTest {

    @Test
    public void mainSwitchShowsButtonWhoseTapRunsItsAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + AppAccessibilityService.class.getName());
        // an icon chosen earlier, and "back" as the single-tap action
        IconInfo icon = ShortcutIconHelper.getInstance().getIconList(2).stream()
                .filter(i -> i.mSourceType == 1).findFirst().get();
        icon.mShortcutType = 2;
        ShortcutIconHelper.saveShortcutIcon(app, icon);
        app.getSharedPreferences("FloatingButtonAction", 0).edit()
                .putString("singleTap", BoomMenuItem.fromCustomId(-1, 12).toJson().toString()).commit();

        // the main screen's switch starts the service
        SettingVariantActivity settings = Robolectric.buildActivity(SettingVariantActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = settings.findViewById(com.welsaro.floatingbutton.R.id.listview);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        list.findViewWithTag("FLOATING_BUTTON").performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FloatingShortcutService.class.getName(), start.getComponent().getClassName());

        FloatingShortcutService service = Robolectric.buildService(FloatingShortcutService.class, start)
                .create().startCommand(0, 1).get();
        shadowOf(getMainLooper()).idle();
        WindowManager windowManager = app.getSystemService(WindowManager.class);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        assertTrue(views.contains(service.floatingRoot));
        assertEquals(View.VISIBLE, service.floatingRoot.getVisibility());

        // a tap on the button sends "back" to the accessibility service
        View button = service.floatingRoot;
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent back = shadowOf(app).getNextStartedService();
        assertEquals("com.welsaro.floatingbutton.AppAccessibilityService.action.BACK", back.getAction());

        // hidden and shown again from the action chooser's commands
        service.onStartCommand(new Intent(app, FloatingShortcutService.class)
                .setAction("com.welsaro.floatingbutton.FloatingShortcutService.action.FORCE_HIDE_ICON"), 0, 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, service.floatingRoot.getVisibility());
        service.onStartCommand(FloatingShortcutService.createForceShowIntent(), 0, 3);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, service.floatingRoot.getVisibility());
    }
}
