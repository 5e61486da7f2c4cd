/*
 * Drives the screen-blocking service through one full cycle. startBlockScreen queues a start
 * intent, and the test builds the service from that intent. It advances the main looper until the
 * overlay is attached to the window manager, then taps the overlay three times. A DISABLE_SERVICE
 * command must stop the service and start the result screen, which shows the tap count. From that
 * screen's menu the block settings open, and one list row there writes the double-tap preference
 * to ScreenSettings.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import app.util.ScreenSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlockScreenServiceTest {

    @Test
    public void blockScreenCountsTouchesAndUnblockShowsResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        // Without overlay permission the service could not add its overlay window, so the
        // permission is granted first.
        ShadowSettings.setCanDrawOverlays(true);
        // a user who has already seen the unblock tips (their pulse animation repeats forever)
        ScreenSettings.getInstance().store.putBoolean("Tips", false);

        // startBlockScreen is only recorded as a started service; the test builds the service from
        // that exact intent. The startCommand arguments are flags 0 and start id 1.
        BlockScreenService.startBlockScreen(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.welsaro.floatingbutton.BlockScreenService.action.BLOCK_SCREEN", start.getAction());
        BlockScreenService service = Robolectric.buildService(BlockScreenService.class, start)
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // after the countdown the blocking overlay covers the screen and counts the touches
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The overlay counts as shown only when rootFrame is among the views added to the shadow
        // window manager. The next line checks that contentView sits directly inside rootFrame.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().contains(service.rootFrame));
        assertSame(service.rootFrame, service.contentView.getParent());
        // Three clicks on the content view; the result screen has to read back exactly "3".
        for (int i = 0; i < 3; i++) {
            service.contentView.performClick();
        }

        // the notification's DISABLE_SERVICE unblocks and opens the result screen
        Intent disable = new Intent(app, BlockScreenService.class)
                .setAction("com.welsaro.floatingbutton.BlockScreenService.action.DISABLE_SERVICE");
        // The notification's command is sent straight to onStartCommand, with start id 2 after the
        // first start.
        service.onStartCommand(disable, 0, 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(BlockScreenResultVariantActivity.class.getName(), result.getComponent().getClassName());
        // The service must stop itself, not be stopped from outside.
        assertTrue(shadowOf(service).isStoppedBySelf());

        BlockScreenResultVariantActivity screen = Robolectric.buildActivity(BlockScreenResultVariantActivity.class, result)
                .setup().get();
        assertEquals("3", ((TextView) screen.findViewById(R.id.anti_touches)).getText().toString());

        // its menu opens the block settings, where double-tap unblock is turned on
        shadowOf(screen).clickMenuItem(R.id.action_settings);
        Intent settingsIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(BlockScreenSettingVariantActivity.class.getName(), settingsIntent.getComponent().getClassName());
        BlockScreenSettingVariantActivity settings = Robolectric.buildActivity(BlockScreenSettingVariantActivity.class, settingsIntent)
                .setup().get();
        // Idling lets the settings list fill before its row is looked up.
        shadowOf(getMainLooper()).idle();
        // The row is found by its tag, not by its position in the list.
        settings.listView.findViewWithTag("LIST_ITEM_UNBLOCK_DOUBLE_TAP").performClick();
        // The default of false makes this fail unless the click actually stored true.
        assertTrue(ScreenSettings.getInstance().store.getBoolean("UnBlockDoubleTap", false));
    }
}
