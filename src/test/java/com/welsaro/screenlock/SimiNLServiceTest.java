/*
 * Checks that the notification listener snoozes only those of the app's own notifications whose
 * extras set hide_notification to true. The test binds the listener and swaps its private link to
 * the system notification service for a dynamic proxy that records snooze calls. It then posts two
 * notifications that differ only in that flag and compares the recorded keys.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimiNLServiceTest {

    @Test
    public void snoozesOwnNotificationFlaggedHideNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        SimiNLService service = Robolectric.buildService(SimiNLService.class).create().get();
        // onBind is called with the listener service action so the service is set up as if the
        // system had bound it.
        service.onBind(new Intent(NotificationListenerService.SERVICE_INTERFACE));
        // the system's notification service, recording the listener's snooze calls
        List<String> snoozed = new ArrayList<>();
        // INotificationManager is a hidden platform interface, so it is loaded by name and
        // implemented with java.lang.reflect.Proxy.
        Class<?> noMan = Class.forName("android.app.INotificationManager");
        Object recorder = Proxy.newProxyInstance(noMan.getClassLoader(), new Class<?>[]{noMan}, (proxy, method, args) -> {
            // Any snoozeNotification overload counts, and its second argument is kept as the
            // notification key. Every call, snooze or not, returns null.
            if (method.getName().startsWith("snoozeNotification")) {
                snoozed.add((String) args[1]);
            }
            return null;
        });
        // Overwriting the private field mNoMan routes the listener's calls to the system
        // notification manager into the recorder.
        Field field = NotificationListenerService.class.getDeclaredField("mNoMan");
        field.setAccessible(true);
        field.set(service, recorder);

        // addActiveNotification returns the key of the posted notification, which is the value the
        // recorder must receive.
        String hidden = shadowOf(service).addActiveNotification(app.getPackageName(), 1, build(app, true));
        shadowOf(service).addActiveNotification(app.getPackageName(), 2, build(app, false));
        // Each active notification is delivered by hand, as the system would post it.
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            service.onNotificationPosted(sbn);
        }
        // Exactly one snooze must occur, for the flagged notification; the one with the flag set
        // to false is left alone.
        assertEquals(List.of(hidden), snoozed);
    }

    /**
     * Builds a notification on the notification_background channel whose extras set
     * hide_notification to the given value.
     */
    private static Notification build(Application app, boolean hide) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "notification_background")
                .setSmallIcon(R.drawable.ic_notification).setContentTitle("Floating button");
        builder.getExtras().putBoolean("hide_notification", hide);
        return builder.build();
    }
}
