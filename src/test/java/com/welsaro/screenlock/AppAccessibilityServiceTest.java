/*
 * Robolectric test of the accessibility service's request handling. Each static sender queues a
 * start intent for the service. The loop replays those intents into onStartCommand one at a time,
 * and the shadow records the global actions performed, in order, for the assertion. A launch
 * request is then checked by the activity it started. Finally window-state events are fed in, and
 * AppUtils.currentAppPackage must follow the app in front, both for a full-screen window and for
 * an ordinary one.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

import com.welsaro.floatingbutton.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.BoomMenuActivity;
import app.util.AppUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppAccessibilityServiceTest {

    @Test
    public void performsTheGlobalActionOfEachRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        AppAccessibilityService service = Robolectric.buildService(AppAccessibilityService.class).create().get();
        ShadowAccessibilityService shadow = shadowOf(service);
        List<AccessibilityAction> systemActions = new ArrayList<>();
        for (int id = 1; id <= 9; id++) {
            systemActions.add(new AccessibilityAction(id, "action " + id));
        }
        // System actions with ids 1 to 9 are registered on the shadow, covering every global
        // action id the assertion below expects.
        shadow.setSystemActions(systemActions);

        // each request as the app's own senders build it, delivered as Android would
        AppAccessibilityService.sendBack(app);
        AppAccessibilityService.sendHome(app);
        AppAccessibilityService.sendRecents(app);
        AppAccessibilityService.sendNotification(app);
        AppAccessibilityService.sendLockScreen(app);
        AppAccessibilityService.sendSplitScreen(app);
        AppAccessibilityService.sendLastApp(app);
        AppAccessibilityService.sendLaunchActivity(app, BoomMenuActivity.createIntent(app, 1, 0L, ""));
        // The power menu is requested by building the intent with its action string directly.
        Intent powerMenu = new Intent(app, AppAccessibilityService.class)
                .setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.SHOW_POWER_MENU");
        app.startService(powerMenu);
        Intent request;
        int startId = 1;
        // The shadow only records started services and does not run them, so each queued request
        // is delivered by hand; intents for other services are drained and ignored.
        while ((request = shadowOf(app).getNextStartedService()) != null) {
            if (AppAccessibilityService.class.getName().equals(request.getComponent().getClassName())) {
                // startId grows by one per request, numbering them the way the system would.
                service.onStartCommand(request, 0, startId++);
                // Advancing 300 ms after each request lets any step the service posts with a delay
                // finish before the next request, so the recorded order matches the list below.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
            }
        }

        // BACK 1, HOME 2, RECENTS 3, NOTIFICATIONS 4, LOCK_SCREEN 8, SPLIT_SCREEN 7, LAST_APP (RECENTS
        // twice), POWER_DIALOG 6
        assertEquals(Arrays.asList(1, 2, 3, 4, 8, 7, 3, 3, 6), shadow.getGlobalActionsPerformed());
        // The launch request shows up as a started activity, BoomMenuVariantActivity, though its
        // intent was built by BoomMenuActivity.createIntent.
        assertEquals(BoomMenuVariantActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a full-screen app coming to the front is reported
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.game");
        // This event has no class name, so the full-screen flag alone has to be enough for the
        // package to be recorded.
        event.setFullScreen(true);
        service.onAccessibilityEvent(event);
        assertEquals("com.example.game", AppUtils.currentAppPackage);

        // an ordinary app window coming to the front is reported too
        event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.mail");
        // Here the full-screen flag is unset, and the event carries a class name instead.
        event.setClassName("com.example.mail.InboxActivity");
        service.onAccessibilityEvent(event);
        assertEquals("com.example.mail", AppUtils.currentAppPackage);
    }
}
