/*
 * Runs as a started service (onBind returns null) and builds the ongoing notification it uses,
 * while keeping AppUtils.appContext set. buildNotification makes sure the
 * "notification_background" channel exists on Android 8 and later. The notification is titled with
 * the shortcut name. Tapping it opens that channel's system settings on Android 8 and later, or
 * MainActivity on older versions. stopNow records that the stop was requested before calling
 * stopSelf.
 */
package app.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.MainActivity;

import app.util.AppUtils;
import app.util.LocaleHelper;

public class KeepAliveService extends Service {

    /**
     * Set when the service stops itself through {@link #stopNow()}.
     */
    public boolean stopRequested = false;

    public final Notification buildNotification() {
        final int sdkInt = Build.VERSION.SDK_INT;

        if (sdkInt >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Checked first, so the channel is created only when it is missing.
            if (notificationManager != null && notificationManager.getNotificationChannel("notification_background") == null) {
                notificationManager.createNotificationChannel(AppUtils.buildNotificationChannel("notification_background"));
            }
        }
        //Label for notification
        String contentTitle = getString(R.string.background_service_notification_title, AppUtils.getShortcutName());

        String contentText = getString(R.string.click_to_close_notify);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                "notification_background");
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        app.compat.AppUtils.logServiceAction(2, "n_5");
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setShowWhen(false);

        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            builder.setOngoing(true);
        }

        // Ongoing on every version, so the user cannot swipe the notification away.
        builder.setOngoing(true);
        builder.setCategory(Notification.CATEGORY_SERVICE);

        //Start the configuration interface through the notification bar
        final Intent configIntent;

        // On Android 8 and later, a tap opens the channel's settings, where the user can turn the
        // notification off.
        if (sdkInt >= Build.VERSION_CODES.O) {
            configIntent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            configIntent.putExtra(Settings.EXTRA_CHANNEL_ID, "notification_background");
            configIntent.putExtra(Settings.EXTRA_APP_PACKAGE, this.getPackageName());
        } else {
            configIntent = new Intent(this, MainActivity.class);
            // Starting an activity from a service needs NEW_TASK; CLEAR_TOP reuses an existing
            // MainActivity in that task.
            configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. UPDATE_CURRENT
        // replaces the extras of an earlier PendingIntent with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        stopRequested = false;

        // Also set in attachBaseContext; whichever runs first with a base context fills it.
        if (AppUtils.appContext == null && this.getBaseContext() != null) {
            AppUtils.setAppContext(this.getApplicationContext());
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // The wrapped context makes getString in this service use the locale LocaleHelper
        // supplies.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));

        // The base context was just attached by super, so getApplicationContext is available here.
        if (AppUtils.appContext == null && this.getBaseContext() != null) {
            AppUtils.setAppContext(this.getApplicationContext());
        }
    }

    public final void stopNow() {
        // The flag is set before stopSelf, so code reading it during shutdown sees the stop as
        // requested.
        stopRequested = true;
        stopSelf();
    }

    @Override
    public final boolean stopService(Intent name) {
        return super.stopService(name);
    }
}
