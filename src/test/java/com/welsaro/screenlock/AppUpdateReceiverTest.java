/*
 * Robolectric test of the package-replaced broadcast. It starts from stored version "6.2" with a
 * floating-button icon saved and the floating button and shake both enabled, then sends
 * ACTION_MY_PACKAGE_REPLACED. A what's-new notification that opens MainActivity must be posted,
 * and the new and old versions and "AppUpdated" must be stored. The enabling actions of both
 * services must be among the started services. The two flags are cleared at the end, since the
 * settings singleton outlives the test.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ui.ShortcutIconHelper;
import app.util.AppSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateReceiverTest {

    @Test
    public void packageReplacedPostsWhatsNewAndRestartsWhatWasOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);
        AppSettings.getInstance().refresh(); // settings of this test's application (the singleton outlives a test)
        // The stored version is older than the one the receiver writes, so the update path counts
        // as a real version change.
        AppSettings.getInstance().prefs.putString("AppVersion", "6.2");
        // the floating button (with its icon) and shake were on before the update
        IconInfo icon = ShortcutIconHelper.getInstance().getIconList(2).stream()
                .filter(i -> i.mSourceType == 1).findFirst().get();
        // The first icon in list 2 with mSourceType 1 is saved with mShortcutType 2, so a
        // floating-button icon exists when the receiver restarts it.
        icon.mShortcutType = 2;
        ShortcutIconHelper.saveShortcutIcon(app, icon);
        AppSettings.getInstance().prefs.putBoolean("FloatingShortcutEnabled", true);
        AppSettings.getInstance().prefs.putBoolean("ShakePhoneEnabled", true);

        // The broadcast is limited to the app's own package, as the system sends this action.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the id R.string.what_is_new_title, so the receiver
        // must post it with that resource id as its notification id.
        Notification notification = shadowOf(nm).getNotification(R.string.what_is_new_title);
        // The expected text is the title string formatted with the new version strings "6.3" and
        // "551".
        assertEquals(app.getString(R.string.what_is_new_title, "6.3", "551"), shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The previous "6.2" moves to "AppVersionOld" while "AppVersion" becomes "6.3".
        assertEquals("6.3", AppSettings.getInstance().prefs.getString("AppVersion", null));
        assertEquals("6.2", AppSettings.getInstance().prefs.getString("AppVersionOld", null));
        assertTrue(AppSettings.getInstance().prefs.getBoolean("AppUpdated", false));

        // and the services that were on are started again
        List<String> started = new ArrayList<>();
        // Every queued service start is drained, and only the actions are compared, so the order
        // of the starts does not matter.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(service.getAction());
        }
        assertTrue(started.contains("com.welsaro.floatingbutton.FloatingShortcutService.action.ENABLE_SERVICE"));
        assertTrue(started.contains("com.welsaro.floatingbuttonShakePhoneService.action.ENABLE_SERVICE"));
        // The flags are reset so later tests in the same process do not start with both services
        // on.
        AppSettings.getInstance().prefs.putBoolean("FloatingShortcutEnabled", false);
        AppSettings.getInstance().prefs.putBoolean("ShakePhoneEnabled", false);
    }
}
