/*
 * Handles only the broadcast sent after this app's own package has been replaced. It compares the
 * version stored in preferences with the built-in one. On a change it may post a "what's new"
 * notification that opens MainActivity, then records that an update happened along with the
 * previous version. It stores the built-in version every time. Afterwards it re-applies the
 * features that settings mark as on: the floating shortcut, the notification icon, the proximity
 * service and the shake service.
 */
package com.welsaro.screenlock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.activity.DebugLog;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;

import app.accessibility.RomPermissionUtils;
import app.ui.ShortcutIconHelper;
import app.util.AppSettings;
import app.util.AppUtils;

import androidx.core.app.NotificationCompat;

public class AppUpdateReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null context or intent ends handling before any state is touched.
        if (context == null || intent == null) {
            return;
        }

        // The application context is seeded here because the notification code below reads
        // AppUtils.appContext.
        if (AppUtils.appContext == null) {
            AppUtils.setAppContext(context.getApplicationContext());
        }

        final String action = intent.getAction();
        // Any other action returns before the version check, so no preference is written for it.
        if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            return;
        }
        DebugLog.log("AppUpdateReceiver", "onReceive " + action);
        final String latestVersion = "6.3";
        // The default equals latestVersion, so when no version has been stored yet the two match
        // and the update branch is skipped. A stored value that differs, ignoring case, enters the
        // branch.
        String oldVersion = AppSettings.getInstance().prefs.getString("AppVersion", latestVersion);
        if (!latestVersion.equalsIgnoreCase(oldVersion)) {
            // The notification is on by default. The two update records after this block are
            // written whether or not it is shown.
            if (AppSettings.getInstance().prefs.getBoolean("NewVersionNotification", true)) {
                final Context appContext = AppUtils.appContext;
                if (appContext != null) {
                    NotificationManager notificationManager = (NotificationManager) appContext
                            .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        // On API 26 and up a notification needs a channel, so the channel is
                        // created only when the manager does not already have it.
                        if (Build.VERSION.SDK_INT >= 26
                                && notificationManager.getNotificationChannel("notification_what_is_new") == null) {
                            notificationManager.createNotificationChannel(
                                    AppUtils.buildNotificationChannel("notification_what_is_new"));
                        }
                        String title = appContext.getString(R.string.what_is_new_title,
                                latestVersion, String.valueOf(551));
                        NotificationCompat.Builder builder =
                                new NotificationCompat.Builder(appContext, "notification_what_is_new");
                        builder.setContentTitle(AppUtils.getAppName());
                        builder.setContentText(title);
                        app.compat.AppUtils.logServiceAction(2, "n_9");
                        builder.setSmallIcon(R.drawable.ic_notification);
                        builder.setShowWhen(false);
                        builder.setAutoCancel(true);
                        Intent launchIntent = new Intent(appContext, MainActivity.class);
                        // NEW_TASK is required to start an activity from a receiver's context, and
                        // CLEAR_TOP removes any activities above an existing MainActivity in its
                        // task.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // CANCEL_CURRENT replaces any earlier PendingIntent made with request code
                        // 1000, and IMMUTABLE states the fixed mutability that recent Android
                        // versions require.
                        builder.setContentIntent(PendingIntent.getActivity(appContext, 1000, launchIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                        Notification notification = builder.build();
                        RomPermissionUtils.setMiNotificationIcon(appContext, notification);
                        // The string resource id doubles as the notification id, so a later post
                        // with the same id replaces this notification.
                        notificationManager.notify(R.string.what_is_new_title, notification);
                        DebugLog.log("d0", "showNewVersionUpdateNotification finish");
                    }
                }
            }
            AppSettings.getInstance().prefs.putBoolean("AppUpdated", true);
            // oldVersion still holds the value stored before this update, because AppVersion is
            // overwritten only on the next line.
            AppSettings.getInstance().prefs.putString("AppVersionOld", oldVersion);
        }
        // Written on every package-replaced broadcast, so the next update compares against this
        // version.
        AppSettings.getInstance().prefs.putString("AppVersion", latestVersion);

        // Each feature is restored only when its setting is on; the two icons also need
        // loadShortcutIcon to return a non-null icon.
        boolean needNotification = AppSettings.getInstance().isNotificationIconEnabled();
        if (AppSettings.getInstance().isFloatingIconEnabled()) {
            IconInfo iconInfo = ShortcutIconHelper.loadShortcutIcon(2);
            if (iconInfo != null) {
                AppUtils.updateFloatingShortcut(context, true, iconInfo);
            }
        }
        if (needNotification) {
            IconInfo iconInfo = ShortcutIconHelper.loadShortcutIcon(3);
            if (iconInfo != null) {
                AppUtils.updateNotificationState(context, true, iconInfo, false);
            }
        }
        if (ProximityService.shouldRun()) {
            ProximityService.enableService(context);
        }
        if (AppSettings.getInstance().isShakeEnabled()) {
            ShakePhoneService.startShakeService(context);
        }
    }
}
