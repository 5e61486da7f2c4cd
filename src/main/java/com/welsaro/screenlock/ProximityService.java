package com.welsaro.screenlock;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.welsaro.floatingbutton.R;

import app.base.KeepAliveService;
import app.ui.ShortcutIconHelper;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.SensorGestureManager;

/**
 * Service that keeps the proximity monitor running while any setting in shouldRun() needs it. The
 * static fields hold the foreground notification that other code supplies through
 * updateNotification.
 */
public class ProximityService extends KeepAliveService {
  public static int notificationId = -1;
  //The id of the previously used notification, or -1 if there is none to remove.
  public static int lastNotificationId = -1;
  /**
   * When null, showForegroundNotification builds its own notification under a fixed id.
   */
  public static Notification notification;
  public SensorGestureManager proximityMonitor;
  /**
   * Stops startMonitoring from starting the monitor twice. It is cleared again by
   * DISABLE_SERVICE or by a RESET_SERVICE that stops the service.
   */
  public boolean started = false;
  
  @Override
  public final IBinder onBind(Intent intent) {
    // Started-only service; binding is not supported.
    return null;
  }
  
  @Override
  public final void onCreate() {
    super.onCreate();
    
    proximityMonitor = new SensorGestureManager();
    // Entering foreground on create and again on every command keeps foreground state on O and
    // later, whichever entry point ran first.
    showForegroundNotification();
  }
  
  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    // With START_STICKY, the system can restart the service with a null intent after killing it.
    // In that case monitoring resumes without an action.
    if (intent == null) {
      startMonitoring();
      return START_STICKY;
    }
    
    //Show notification if possible
    showForegroundNotification();
    
    String action = intent.getAction();
    if ("com.welsaro.floatingbuttonProximityService.action.ENABLE_SERVICE".equals(action)) {
      startMonitoring();
    }
    else if ("com.welsaro.floatingbuttonProximityService.action.DISABLE_SERVICE".equals(action)) {
      // Notification state is restored and the monitor stopped only if monitoring had begun.
      // stopSelf runs either way.
      if (started) {
        if(AppSettings.getInstance().isNotificationEnabled()) {
          AppUtils.updateNotificationState(ProximityService.this, true, ShortcutIconHelper.loadShortcutIcon(3), false);
        }
        else {
          AppUtils.updateNotificationState(ProximityService.this, false, null, false);
        }
        proximityMonitor.stop();
        started = false;
      }
      stopSelf();
    }
    else if ("com.welsaro.floatingbuttonProximityService.action.UPDATE_NOTIFICATION".equalsIgnoreCase(action)) {
      //The notification has already been refreshed above
    }
    else if ("com.welsaro.floatingbuttonProximityService.action.RESET_SERVICE".equalsIgnoreCase(action)) {
      // If not started, this takes the normal start path, which checks shouldRun itself. If
      // started but no setting needs it any more, the service stops. Otherwise start is called
      // again on the running monitor.
      if (!started) {
        startMonitoring();
      }
      else if (!shouldRun()) {
        proximityMonitor.stop();
        started = false;
        stopSelf();
      }
      else {
        proximityMonitor.start();
      }
    }
    
    return START_STICKY;
  }
  
  /**
   * @return true if any setting needs proximity monitoring.
   */
  public static boolean shouldRun() {
    return AppSettings.getInstance().isProximityLockEnabled() || AppSettings.getInstance().isProximityUnlockEnabled()
            || AppSettings.getInstance().getGestureSensorType() == 1;
  }
  
  public static void enableService(Context context) {
    if (context == null) return;
    // A running instance gets RESET so it re-evaluates its settings; otherwise ENABLE starts it.
    if (AppUtils.isServiceRunning(context, ProximityService.class)) {
      Intent intent = android.support.v4.media.Builders.actionIntent(context, ProximityService.class,
              "com.welsaro.floatingbuttonProximityService.action.RESET_SERVICE");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent);
      } else {
        context.startService(intent);
      }
    }
    else {
      //Start service
      Intent intent = android.support.v4.media.Builders.actionIntent(context, ProximityService.class,
              "com.welsaro.floatingbuttonProximityService.action.ENABLE_SERVICE");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent);
      } else {
        context.startService(intent);
      }
    }
  }
  
  public static void disableService(Context context) {
    if (context == null) return;
    // Does nothing unless the service is running. DISABLE is delivered first so the monitor is
    // stopped before stopService.
    if (AppUtils.isServiceRunning(context, ProximityService.class)) {
      Intent intent = new Intent(context, ProximityService.class);
      intent.setAction("com.welsaro.floatingbuttonProximityService.action.DISABLE_SERVICE");
      context.startService(intent);
      context.stopService(intent);
    }
  }
  
  /**
   * @param context a context
   * @param id the ID used for the notification, or -1
   * @param notification the new notification to show in foreground
   */
  public static void updateNotification(Context context, int id, Notification notification) {
    if (context == null) return;
    //Nothing has changed if the ID is not -1 and both ID and notification object are the same
    if (id != -1 && (ProximityService.notificationId == id) && (ProximityService.notification == notification)) {
      //NOP if the same notification instance
    }
    else {
      // Keeps the old id so showForegroundNotification can cancel it when falling back to the
      // built notification.
      lastNotificationId = notificationId;
      ProximityService.notificationId = id;
      ProximityService.notification = notification;
      //Try to update the service with foreground notification
      if (AppUtils.isServiceRunning(context, ProximityService.class)) {
        Intent intent = android.support.v4.media.Builders.actionIntent(context, ProximityService.class,
                "com.welsaro.floatingbuttonProximityService.action.UPDATE_NOTIFICATION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          context.startForegroundService(intent);
        } else {
          context.startService(intent);
        }
      }
      //Or start it
      else if (ProximityService.shouldRun()) {
        enableService(context);
      }
    }
  }
  
  public final void startMonitoring() {
    if (started) return;
    if (!shouldRun()) {
      //Nothing needs monitoring
      stopSelf();
      return;
    }
    
    showForegroundNotification();
    
    proximityMonitor.start();
    started = true;
  }
  
  public final void showForegroundNotification() {
    // Below O, the service never enters foreground here.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
    
    if (notification != null) {
      startForeground(notificationId, notification);
    }
    else {
      //Remove previous notification (if have)
      if (lastNotificationId != -1) {
        NotificationManager manager = (NotificationManager) AppUtils.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(lastNotificationId);
        // Cleared so the old notification is cancelled only once.
        lastNotificationId = -1;
      }
      Notification notification = buildNotification();
      // A string resource id serves as the notification id, so it stays the same every time this
      // fallback runs.
      startForeground(R.string.air_gesture_notification_title, notification);
    }
  }
}
