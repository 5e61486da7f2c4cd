/*
 * Tests FloatingShortcutService, which shows the floating button as a view in an overlay window.
 * The first test turns the button on from the settings list with overlay and accessibility access
 * already given, checks that the view is added and visible, and taps it to send the stored back
 * action to the accessibility service; it then hides and shows the button by start commands. The
 * second test shows that without overlay permission the switch opens a permission dialog, and that
 * only that dialog's button, pressed after the grant, starts the service. The third test uses the
 * snap-to-edge mode and checks the edge position, the hidden-state notification, and a position
 * kept across hide, show and restart. AppSettings outlives a test, so the later tests reset the
 * settings they rely on.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.item.BoomMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import app.ui.ShortcutIconHelper;
import app.util.AppSettings;
import app.util.AppUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingShortcutServiceTest {

    @Test
    public void mainSwitchShowsButtonWhoseTapRunsItsAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        // Overlay permission is granted up front so that the switch starts the service instead of
        // asking for it.
        ShadowSettings.setCanDrawOverlays(true);
        // This app's accessibility service is listed as enabled, in package/class form, so that
        // the back action can be sent to it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + AppAccessibilityService.class.getName());
        // an icon chosen earlier, and "back" as the single-tap action
        IconInfo icon = ShortcutIconHelper.getInstance().getIconList(2).stream()
                .filter(i -> i.mSourceType == 1).findFirst().get();
        // The saved icon is the first entry of list 2 with mSourceType 1, changed to mShortcutType
        // 2 before saving so that the service has a saved icon to draw.
        icon.mShortcutType = 2;
        ShortcutIconHelper.saveShortcutIcon(app, icon);
        // Action 12 under singleTap is the back action checked after the tap.
        app.getSharedPreferences("FloatingButtonAction", 0).edit()
                .putString("singleTap", BoomMenuItem.fromCustomId(-1, 12).toJson().toString()).commit();

        // the main screen's switch starts the service
        SettingVariantActivity settings = Robolectric.buildActivity(SettingVariantActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = settings.findViewById(com.welsaro.floatingbutton.R.id.listview);
        // Measuring and laying out the list at 1080 by 5000 creates its row views; without a
        // layout pass a ListView has no children for findViewWithTag to search.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        list.findViewWithTag("FLOATING_BUTTON").performClick();
        // The click only records a service start, so the test builds the service itself from that
        // recorded intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FloatingShortcutService.class.getName(), start.getComponent().getClassName());

        FloatingShortcutService service = Robolectric.buildService(FloatingShortcutService.class, start)
                .create().startCommand(0, 1).get();
        shadowOf(getMainLooper()).idle();
        WindowManager windowManager = app.getSystemService(WindowManager.class);
        // The shadow window manager lists the views added to it, so containment shows that the
        // button's root went into a window.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        assertTrue(views.contains(service.floatingRoot));
        assertEquals(View.VISIBLE, service.floatingRoot.getVisibility());

        // a tap on the button sends "back" to the accessibility service
        View button = service.floatingRoot;
        // Down and up at the same point, 50 ms apart, make a short tap with no movement.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // One second of looper time lets any delayed tap handling run before the started service
        // is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The back action reaches the accessibility service as a service start carrying the BACK
        // action.
        Intent back = shadowOf(app).getNextStartedService();
        assertEquals("com.welsaro.floatingbutton.AppAccessibilityService.action.BACK", back.getAction());

        // hidden and shown again from the action chooser's commands
        service.onStartCommand(new Intent(app, FloatingShortcutService.class)
                .setAction("com.welsaro.floatingbutton.FloatingShortcutService.action.FORCE_HIDE_ICON"), 0, 2);
        // Hiding gets two seconds of looper time, and the view must then be INVISIBLE, not GONE or
        // removed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, service.floatingRoot.getVisibility());
        // createForceShowIntent builds the show command, and a plain idle is enough for the view
        // to be visible again.
        service.onStartCommand(FloatingShortcutService.createForceShowIntent(), 0, 3);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, service.floatingRoot.getVisibility());
    }

    @Test
    public void switchAsksForTheOverlayPermissionFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        IconInfo icon = ShortcutIconHelper.getInstance().getIconList(2).stream()
                .filter(i -> i.mSourceType == 1).findFirst().get();
        icon.mShortcutType = 2;
        ShortcutIconHelper.saveShortcutIcon(app, icon);
        AppSettings.getInstance().setShortcutEnabled(false); // the settings outlive a test

        // without the permission the switch shows the permission dialog, not the button
        SettingVariantActivity settings = Robolectric.buildActivity(SettingVariantActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = settings.findViewById(R.id.listview);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        // The permission is checked on the click, so no service start is recorded and the dialog
        // shows its overlay-permission row instead.
        list.findViewWithTag("FLOATING_BUTTON").performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.draw_overlays_group).getVisibility());

        // granted in the system settings, "next step" turns the button on
        ShadowSettings.setCanDrawOverlays(true);
        // Pressed after the grant, the dialog's negative button starts the service and turns the
        // floating shortcut setting on.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(FloatingShortcutService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(AppSettings.getInstance().isFloatingShortcutEnabled());
    }

    @Test
    public void snapsToTheEdgeAndHidesToTheNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().refresh(); // settings of this test's application (the singleton outlives a test)
        ShadowSettings.setCanDrawOverlays(true);
        // an icon whose own notice is hidden, in the snap-to-edge mode
        IconInfo icon = ShortcutIconHelper.getInstance().getIconList(2).stream()
                .filter(i -> i.mSourceType == 1).findFirst().get();
        icon.mShortcutType = 2;
        // With mForegroundService false, the foreground notification the service posts carries
        // hide_notification set to true, which is checked below.
        icon.mForegroundService = false;
        ShortcutIconHelper.saveShortcutIcon(app, icon);
        // This putInt takes the value first and the key second: value 2 under
        // FloatingShortcutInteractionMode.
        AppSettings.getInstance().prefs.putInt(2, "FloatingShortcutInteractionMode");
        AppSettings.getInstance().setShortcutEnabled(true);

        // The service is started with ENABLE_SERVICE and kept as a controller so that it can later
        // be destroyed as stopService would.
        ServiceController<FloatingShortcutService> controller = Robolectric.buildService(FloatingShortcutService.class,
                new Intent(app, FloatingShortcutService.class)
                        .setAction("com.welsaro.floatingbutton.FloatingShortcutService.action.ENABLE_SERVICE"))
                .create().startCommand(0, 1);
        FloatingShortcutService service = controller.get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service).getLastForegroundNotification().extras.getBoolean("hide_notification"));

        // the button went to the edge at its own height
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) service.floatingRoot.getLayoutParams();
        int x = window.x;
        int y = window.y;
        // y must be above 0 and x at an edge: at most 0 on the left, or at least screenWidth minus
        // iconWidth on the right. For example, with screenWidth 1080 and iconWidth 150, x must be
        // 930 or more.
        assertTrue(y > 0);
        assertTrue(x <= 0 || x >= service.screenWidth - service.iconWidth);
        // The window params and the service's own iconParams must agree on x, so the stored
        // position matches the drawn one.
        assertEquals(x, service.iconParams.x);

        // hidden until the notification brings it back, at the same place
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The hide posts a notification whose id is the resource id floating_button_hide_state,
        // which is looked up after the idle.
        service.onStartCommand(new Intent(app, FloatingShortcutService.class)
                .setAction("com.welsaro.floatingbutton.FloatingShortcutService.action.FORCE_HIDE_ICON"), 0, 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, service.floatingRoot.getVisibility());
        assertNotNull(shadowOf(notifications).getNotification(R.string.floating_button_hide_state));
        // Showing again must cancel that notification and restore the window to the x and y read
        // before hiding.
        service.onStartCommand(FloatingShortcutService.createForceShowIntent(), 0, 3);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, service.floatingRoot.getVisibility());
        assertNull(shadowOf(notifications).getNotification(R.string.floating_button_hide_state));
        window = (WindowManager.LayoutParams) service.floatingRoot.getLayoutParams();
        assertEquals(x, window.x);
        assertEquals(y, window.y);

        // turned off while hidden, the button leaves no notice, and turned on again it shows
        service.onStartCommand(new Intent(app, FloatingShortcutService.class)
                .setAction("com.welsaro.floatingbutton.FloatingShortcutService.action.FORCE_HIDE_ICON"), 0, 4);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The enabled flag is turned off before destroy, as a stop from the switch would leave it,
        // and no hide notice may remain after destroy.
        AppUtils.setServiceEnabled(false);
        controller.destroy(); // what the system does on stopService
        assertNull(shadowOf(notifications).getNotification(R.string.floating_button_hide_state));
        // Clearing the started-service queue makes the next read return only the start caused by
        // turning the service back on.
        shadowOf(app).clearStartedServices();
        AppUtils.setServiceEnabled(true);
        // A new service instance is built from that start, and its button must be visible even
        // though the previous instance was hidden when destroyed.
        service = Robolectric.buildService(FloatingShortcutService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 5).get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, service.floatingRoot.getVisibility());
        AppSettings.getInstance().prefs.putInt(1, "FloatingShortcutInteractionMode"); // for later tests
    }
}
