/*
 * Runs a sticky foreground service that listens for phone shakes through a RecorderCallbacks
 * detector and, on each shake, runs the floating-button action the user picked. The static helpers
 * start or nudge the running service with action intents, and onStartCommand refreshes the
 * foreground notification before it starts, stops or restarts detection. The static notification
 * fields are shared state: updateNotification writes them before sending its intent, and
 * startForegroundNotification reads them. A screen-state receiver registered in onCreate stops the
 * detector when the screen turns off and restarts it when it turns on. Shakes are ignored while a
 * fake power-off screen is in front or screen recording is running.
 */
package com.welsaro.screenlock;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.item.BoomMenuItem;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderService;

import app.base.KeepAliveService;
import app.ui.ShortcutIconHelper;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.RecorderCallbacks;
import app.util.ScreenRecorderSettings;
import app.util.ScreenSettings;

public class ShakePhoneService extends KeepAliveService {

    /**
     * Shared with callers through updateNotification; when non-null, startForegroundNotification
     * posts it on API 26+ instead of the service's own notification.
     */
    public static Notification notification;
    /**
     * Id paired with the shared notification; -1 means no caller-supplied id.
     */
    public static int notificationId = -1;
    /**
     * Id in use before the last updateNotification call; startForegroundNotification cancels it
     * once when falling back to the default notification, then resets it to -1.
     */
    public static int previousNotificationId = -1;

    public final ScreenStateReceiver screenReceiver = new ScreenStateReceiver();
    public RecorderCallbacks shakeDetector;
    /**
     * True between a successful startShakeDetection and stopShakeDetection; the screen receiver
     * stops and restarts the detector without changing it.
     */
    public boolean listening = false;

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only talk to the service through start intents.
        return null;
    }

    public static void startShakeService(Context context) {

        if(context == null) return;

        // If the service is already running, RESET makes it stop and restart detection so the
        // sensitivity is read again; otherwise ENABLE starts it. On API 26+ startForegroundService
        // is used, and onStartCommand calls startForeground first to meet its deadline.
        if (AppUtils.isServiceRunning(context, ShakePhoneService.class)) {
            Intent intent = android.support.v4.media.Builders.actionIntent(context, ShakePhoneService.class,
                    "com.welsaro.floatingbuttonShakePhoneService.action.RESET_SERVICE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            }
            else {
                context.startService(intent);
            }
        }
        else {
            Intent intent = android.support.v4.media.Builders.actionIntent(context, ShakePhoneService.class,
                    "com.welsaro.floatingbuttonShakePhoneService.action.ENABLE_SERVICE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            }
            else {
                context.startService(intent);
            }
        }
    }

    public static void updateNotification(Context context, int notificationId, Notification notification) {

        if(context == null) return;

        // Returns early only when the same id and the same notification instance (reference
        // comparison) are already stored; an id of -1 always goes through. For example, two calls
        // with (5, n) do the work once, but two calls with (-1, null) both proceed.
        if (notificationId != -1 &&
            ShakePhoneService.notificationId == notificationId &&
            ShakePhoneService.notification == notification) {
            return;
        }

        // The outgoing id is kept so the notification it belongs to can be cancelled later.
        previousNotificationId = ShakePhoneService.notificationId;
        ShakePhoneService.notificationId = notificationId;
        ShakePhoneService.notification = notification;

        // The UPDATE_NOTIFICATION branch of onStartCommand does nothing by itself; the new
        // notification is applied by the startForegroundNotification call that comes before every
        // action check. When the service is not running, it is started only if shake is enabled.
        if (AppUtils.isServiceRunning(context, ShakePhoneService.class)) {
            Intent intent = android.support.v4.media.Builders.actionIntent(context, ShakePhoneService.class,
                    "com.welsaro.floatingbuttonShakePhoneService.action.UPDATE_NOTIFICATION");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            }
            else {
                context.startService(intent);
            }
        }
        else {
            if(AppSettings.getInstance().isShakePhoneEnabled()) {
                startShakeService(context);
            }
        }
    }

    /**
     * Returns true only when detection was actually running and has been stopped.
     */
    public final boolean stopShakeDetection() {

        if(listening) {
            // The notification state is updated first, with a shortcut icon when shake notify is
            // on and without one otherwise, and only then is the sensor stopped.
            if (AppSettings.getInstance().isShakeNotifyEnabled()) {
                AppUtils.updateNotificationState(this, true, ShortcutIconHelper.loadShortcutIcon(3), false);
            }
            else {
                AppUtils.updateNotificationState(this, false, null, false);
            }
            // stop sensor listening
            shakeDetector.stop();
            listening = false;
            return true;
        }

        return false;
    }

    public final void startShakeDetection() {

        // Calling again while listening does nothing, so a restart needs stopShakeDetection first.
        if(listening) return;

        // With shake disabled, the service stops itself instead of listening; the sensitivity
        // comes from the "ShakePhoneSensitivity" preference, which defaults to 1.
        if(AppSettings.getInstance().isShakePhoneEnabled()) {
            startForegroundNotification();
            shakeDetector.start(shakeListener, AppSettings.getInstance().prefs.getInt("ShakePhoneSensitivity", 1));
            listening = true;
        }
        else {
            stopSelf();
        }
    }

    public final void startForegroundNotification() {
        // Below API 26 no startForeground call is made here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A caller-supplied notification wins. Otherwise a previous id is cancelled so its
            // notification does not linger, and the service's own notification is posted under a
            // string resource id used as the notification id.
            if (notification != null) {
                startForeground(ShakePhoneService.notificationId, notification);
            }
            else {
                if(previousNotificationId != -1) {
                    NotificationManager notificationManager =
                            (NotificationManager) AppUtils.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(previousNotificationId);
                    }
                    previousNotificationId = -1;
                }
                startForeground(R.string.air_gesture_notification_title, buildNotification());
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // The detector must exist before onStartCommand or the screen receiver use it, and
        // onCreate runs before both.
        shakeDetector = new RecorderCallbacks();
        // Going foreground here as well meets the startForegroundService deadline before any
        // command arrives.
        startForegroundNotification();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on/off broadcasts are registered at runtime here and unregistered in onDestroy.
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public final void onDestroy() {

        try {
            unregisterReceiver(screenReceiver);
        }
        catch (IllegalArgumentException e) {
            // ignore receiver not registered
        }

        // stop sensor listening
        if (AppSettings.getInstance().isShakeNotifyEnabled() ||
            AppSettings.getInstance().isProximityEnabled() ||
            ProximityService.shouldRun()) {
            // When shake notify, proximity, or ProximityService still needs to run, the full stop
            // path also updates the notification state; otherwise only the detector is stopped.
            stopShakeDetection();
        }
        else {
            if(listening) {
                shakeDetector.stop();
                listening = false;
            }
        }
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Runs for every command, whatever the action, so each startForegroundService request is
        // answered with startForeground.
        startForegroundNotification();

        // A null intent is what a sticky service gets when the system recreates it; it is treated
        // like ENABLE.
        if (intent == null) {
            startShakeDetection();
        }
        else {
            String action = intent.getAction();
            // ENABLE and DISABLE are matched case-sensitively, UPDATE_NOTIFICATION and RESET
            // case-insensitively; any other action only refreshes the notification.
            if ("com.welsaro.floatingbuttonShakePhoneService.action.ENABLE_SERVICE".equals(action)) {
                startShakeDetection();
            }
            else if ("com.welsaro.floatingbuttonShakePhoneService.action.DISABLE_SERVICE".equals(action)) {
                stopShakeDetection();
                // onDestroy then finds listening already false, so the detector is not stopped
                // twice.
                stopSelf();
            }
            else if ("com.welsaro.floatingbuttonShakePhoneService.action.UPDATE_NOTIFICATION".equalsIgnoreCase(action)) {
                // do nothing!
            }
            else if("com.welsaro.floatingbuttonShakePhoneService.action.RESET_SERVICE".equalsIgnoreCase(action)) {
                // The stop is needed because startShakeDetection returns early while listening;
                // without it the new sensitivity would not be applied.
                if(listening) {
                    stopShakeDetection();
                }
                startShakeDetection(); // update sensitivity
            }
        }
        // START_STICKY lets the system recreate the service after it is killed, delivering a null
        // intent.
        return START_STICKY;
    }

    public final class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String action = intent.getAction();

            // Restarts only if shake is enabled and the detector's own started flag is false; the
            // service's listening flag is not checked.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (AppSettings.getInstance().isShakePhoneEnabled()) {
                    if(!shakeDetector.started) {
                        int shakePhoneSensitivity = AppSettings.getInstance().prefs.getInt("ShakePhoneSensitivity", 1);
                        shakeDetector.start(shakeListener, shakePhoneSensitivity);
                    }
                }
            }
            else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Stops on every screen-off, leaving listening true, so the service still counts
                // itself as active.
                shakeDetector.stop();
            }
        }
    }

    /**
     * A single listener instance is passed to every start call.
     */
    public final ShakeListener shakeListener = new ShakeListener();

    public final class ShakeListener implements RecorderCallbacks.Listener {

        @Override
        public final void onIdle() {

        }

        @Override
        public final void onShake() {

            // The shake is ignored when one of the four fake power-off activity names is in front
            // (case-insensitive), when ScreenRecorderService is running, or when the "ShakeStop"
            // recorder setting is on and a recording is running.
            String foregroundActName = ScreenLockApplication.getForegroundActName();
            boolean fakePowerOff =
                "Fake_Power_Off_Clock".equalsIgnoreCase(foregroundActName) ||
                "Fake_Power_Off_Clock_L".equalsIgnoreCase(foregroundActName) ||
                "Fake_Power_Off".equalsIgnoreCase(foregroundActName) ||
                "Fake_Power_Off_L".equalsIgnoreCase(foregroundActName);
            boolean fakePowerOffShowing = fakePowerOff ||
                AppUtils.isServiceRunning(AppUtils.appContext, ScreenRecorderService.class);
            if(!fakePowerOffShowing) {
                if(ScreenRecorderSettings.getInstance().prefs.getBoolean("ShakeStop", false) &&
                    ScreenRecorderService.isRunning()) {
                    fakePowerOffShowing = true;
                }
            }

            if(fakePowerOffShowing) return;

            final Context context = ShakePhoneService.this;

            // The chosen action is stored as JSON under "shakePhone"; an empty value falls back to
            // the default BoomMenuItem.fromCustomId(-1, 14).
            String prefAction = context.getSharedPreferences("FloatingButtonAction", Context.MODE_PRIVATE)
                    .getString("shakePhone", "");
            final BoomMenuItem action = TextUtils.isEmpty(prefAction)
                    ? BoomMenuItem.fromCustomId(-1, 14)
                    : BoomMenuItem.fromJson(prefAction);

            // Three customIds are handled here, and consumeClick records whether they were
            // handled. For 7 and 38 the helper's result decides; for example, if
            // startScreenCaptureIfPermitted returns false, the same item still goes through
            // performMenuAction below.
            boolean consumeClick = false;
            switch (action.customId) {
                case 22:
                    consumeClick = true;
                    // On API 31+ with hardware-button blocking on but its accessibility support
                    // off, the setup screen opens instead of the block screen.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        ScreenSettings.getInstance().isBlockHardwareButtons() &&
                        !AppUtils.isHardwareButtonAccessibilityEnabled()) {

                        AppUtils.openHardwareButtonSetup(context, false, true);
                    }
                    else {
                        BlockScreenService.startBlockScreen(context);
                    }
                    break;
                case 7:
                    consumeClick = AppUtils.startScreenCaptureIfPermitted(context);
                    break;
                case 38:
                    consumeClick = AppUtils.startScreenRecording(context, ScreenRecorderSettings.getInstance().isCountdownEnabled());
                    break;
            }
            if (!consumeClick) {
                // Unhandled actions first check whether a background start is allowed, then go
                // through the shared menu-action path with the shake description.
                AppUtils.checkBackgroundStartAllowed(context);

                String description = context.getString(R.string.shake_phone_action);
                FloatingActionActivity.performMenuAction(AppUtils.appContext, 2011, 110L, description, action);
            }
        }
    }
}
