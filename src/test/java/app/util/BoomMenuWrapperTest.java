/*
 * Checks that the floating shortcut service, on a local broadcast asking for the native boom menu,
 * adds a menu window that holds the "Lock screen" and "Flashlight" items, and that a click on an
 * item runs its action. The service is built and started first. The broadcast is then sent and the
 * main looper idled so that it is delivered. The window manager's shadow lists the added views,
 * and a recursive walk collects the visible TextViews whose texts are matched.
 */
package app.util;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.screenlock.FlashLightVariantActivity;
import com.welsaro.screenlock.FloatingShortcutService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import broadcast.LocalBroadcastHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoomMenuWrapperTest {

    @Test
    public void nativeBoomMenuIsAddedToWindowAndTapRunsAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the manifest's content providers by hand, as the app's start-up would.
        Launcher.startProviders(app);
        ShadowSettings.setCanDrawOverlays(true);
        // Precondition: the app settings choose the native menu; without it the rest of the test
        // would not reach that menu.
        assertTrue(AppSettings.getInstance().useNativeBoomMenu());
        FloatingShortcutService service = Robolectric.buildService(FloatingShortcutService.class,
                new Intent(app, FloatingShortcutService.class)).create().startCommand(0, 1).get();
        // Lets the service finish the work it posted during create and start before the broadcast
        // arrives.
        shadowOf(getMainLooper()).idle();

        LocalBroadcastHelper.getInstance(app).sendBroadcast(
                new Intent("com.welsaro.floatingbutton.FloatingShortcutService.action.SHOW_NATIVE_BOOM_MENU")
                        .putExtra("boom_menu_id", 0L).putExtra("boom_menu_title", "My menu")
                        .putExtra("boom_menu_animation", false));
        // The broadcast is delivered through the main looper, so the menu exists only after this
        // idle.
        shadowOf(getMainLooper()).idle();

        assertNotNull(service.boomMenuLayout);
        WindowManager windowManager = app.getSystemService(WindowManager.class);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        // The menu layout must be one of the views the service actually added to the window
        // manager, not only built.
        assertTrue(views.contains(service.boomMenuLayout));
        List<TextView> texts = texts(service.boomMenuLayout, new ArrayList<>());
        List<String> shown = new ArrayList<>();
        for (TextView t : texts) {
            shown.add(t.getText().toString());
        }
        assertTrue(shown.toString(), shown.containsAll(List.of("Lock screen", "Flashlight")));

        // a tap on an item runs its action: the flashlight screen opens
        ((View) texts.get(shown.indexOf("Flashlight")).getParent()).performClick();
        shadowOf(getMainLooper()).idle();
        // getNextStartedActivity takes the first recorded start, so the flashlight activity must
        // be the first activity started after the click.
        assertEquals(FlashLightVariantActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Collects, depth first, each TextView for which isShown is true, meaning it and all its
     * ancestors are visible and attached, so hidden items are left out. Returns the same list it
     * was given, now filled.
     */
    static List<TextView> texts(View view, List<TextView> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add((TextView) view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
