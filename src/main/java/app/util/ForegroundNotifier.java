/*
 * Implements AppUtils.NotificationCallback. When a notification and its channel arrive, it makes
 * sure the channel exists and, if the held context is a Service, moves that service into the
 * foreground under a freshly issued notification id. It then cancels the two other ids reported by
 * AppUtils and passes the new id and notification on to ProximityService and ShakePhoneService.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import app.accessibility.RomPermissionUtils;

import com.welsaro.screenlock.ProximityService;
import com.welsaro.screenlock.ShakePhoneService;

// register eventhandler for notification built
public final class ForegroundNotifier implements AppUtils.NotificationCallback {

    @NonNull
    public final NotificationManager notificationManager;
    @NonNull
    public final Context context;
    public final boolean replaceExisting;

    /**
     * All three values are fixed at construction, so one instance always serves the same manager
     * and context.
     */
    public ForegroundNotifier(@NonNull NotificationManager notificationManager, @NonNull Context context, boolean replaceExisting) {
        this.notificationManager = notificationManager;
        this.context = context;
        this.replaceExisting = replaceExisting;
    }

    @Override
    public void onNotificationBuilt(Notification notification, NotificationChannel notificationChannel) {
        // Channels exist only from Android O onward; on older versions the channel argument is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is registered only when the manager has none with that id, so an
            // existing channel's settings are left untouched.
            if (notificationManager.getNotificationChannel(notificationChannel.getId()) == null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // A non-Service context gets no foreground start, no cancels and no service updates.
        if(context instanceof Service) {
            // The three ids are read before anything starts, so the ids cancelled below are the
            // ones that existed before this foreground start.
            int clsNotificationId = AppUtils.getForegroundNotificationId();
            int notificationId = AppUtils.nextNotificationId();
            int notificationId0 = AppUtils.getServiceNotificationId();
            if(replaceExisting) {
                RomPermissionUtils.setMiNotificationIcon(context, notification);
                AppUtils.startForegroundSafely((Service)context, notificationId, notification);
                // The old ids are cancelled only after startForegroundSafely runs with the new id.
                notificationManager.cancel(clsNotificationId);
                notificationManager.cancel(notificationId0);
            } else {
                RomPermissionUtils.setMiNotificationIcon(context, notification);
                AppUtils.startForegroundSafely((Service)context, notificationId, notification);
                notificationManager.cancel(clsNotificationId);
                notificationManager.cancel(notificationId0);
            }
            // Both services receive the same id that the foreground start used.
            ProximityService.updateNotification(context, notificationId, notification);
            // for shake service
            ShakePhoneService.updateNotification(context, notificationId, notification);
        }
    }
}
