/*
 * Feeds FCMService three "show_message" data messages directly and checks which of them post a
 * notification. A message whose VersionCodeEqual is 551 is shown with its text and opens
 * MainActivity. A message for 550 posts nothing, and neither does one limited to a country while
 * the remote config names none. The main looper is idled after each message because posting goes
 * through it.
 */
package com.welsaro.messaging.firebase;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.welsaro.floatingbutton.Launcher;
import com.welsaro.screenlock.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    @Test
    public void showMessagePostsItsNotificationAndOtherVersionsAreIgnored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is only created, not started; the test calls onMessageReceived itself
        // instead of the messaging library.
        FCMService service = Robolectric.buildService(FCMService.class).create().get();

        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("Action", "show_message").addData("Message", "Hello there")
                .addData("VersionCodeEqual", "551").build());
        shadowOf(getMainLooper()).idle();
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // 551 matches this build's version code, so exactly one notification is posted.
        assertEquals(1, posted.size());
        assertEquals("Hello there", shadowOf(posted.get(0)).getContentText().toString());
        // The content intent is a PendingIntent; its shadow gives back the intent it wraps, whose
        // component is checked.
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // Clears the first notification so that the counts below reflect only the later messages.
        nm.cancelAll();
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("Action", "show_message").addData("Message", "For another version")
                .addData("VersionCodeEqual", "550").build());
        shadowOf(getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // the remote config names no country: a message for some countries is not for this one
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("Action", "show_message").addData("Message", "For the US")
                .addData("VersionCodeEqual", "551").addData("CountryIso", "us").build());
        shadowOf(getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
