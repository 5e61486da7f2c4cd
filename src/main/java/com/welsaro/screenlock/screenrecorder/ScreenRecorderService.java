/*
 * Records the screen from a foreground service: an optional countdown, then a MediaRecorder fed by
 * a virtual display that mirrors a MediaProjection, with an ongoing notification that shows the
 * elapsed time. The static startCountDown and startRecord send intents, which onStartCommand or
 * the local-broadcast recordReceiver turn into actions. Starting runs loadConfig and then
 * startScreenRecord, which calls initMediaRecorder, initMediaProjection, initVirtualDisplay and
 * startMediaRecorder in that order, because the virtual display needs the prepared recorder's
 * surface. Stopping goes through stopRecord or finishWithAction, which publish the file, report
 * the result to ScreenRecorderActivity and stop the service so onDestroy can release the rest. The
 * pieces share instance fields, the static isRecording flag and
 * ScreenRecorderActivity.projectionResultIntent, which the error paths clear.
 */
package com.welsaro.screenlock.screenrecorder;


import logging.ErrorLogger;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.DebugLog;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.IconCompat;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.FloatingShortcutService;

import app.accessibility.RomPermissionUtils;
import app.base.KeepAliveService;
import app.recording.RecorderErrorListener;
import app.recording.RecorderInfoListener;
import app.recording.ServiceCallbackListener;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.RecorderCallbacks;
import app.util.ScreenRecorderSettings;

import androidx.core.app.NotificationCompat;

import androidx.core.content.ContextCompat;

import broadcast.LocalBroadcastHelper;


import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(21)
public class ScreenRecorderService extends KeepAliveService {
    /**
     * These action strings serve both as service intent actions and as local-broadcast actions,
     * and every comparison against them ignores case.
     */
    private static final String ACTION_START_RECORD = "com.welsaro.screenrecorder.action.ScreenRecorderService.START_RECORD";
    private static final String ACTION_STOP_RECORD = "com.welsaro.screenrecorder.action.ScreenRecorderService.STOP_RECORD";
    private static final String ACTION_START_COUNT_DOWN = "com.welsaro.screenrecorder.action.ScreenRecorderService.START_COUNT_DOWN";
    private static final String TAG = "ScreenRecorderService";
    /**
     * Static, so every caller sees it; it is set only after mediaRecorder.start() succeeds and
     * cleared by stopRecord, finishWithAction and onDestroy.
     */
    public static boolean isRecording = false;
    private static final int NOTIFICATION_ID = 1111;
    public ScreenRecorderConfig config;
    public MediaProjection mediaProjection;
    @Nullable
    public RecorderCallbacks shakeListener;
    public MediaRecorder mediaRecorder;
    public VirtualDisplay virtualDisplay;
    @Nullable
    public CountDownHelper countDownTimer;
    public NotificationManager notificationManager;
    /**
     * Target of the notification's tap PendingIntent; it defaults to a stop request and loadConfig
     * may replace it with the config's own intent.
     */
    public Intent stopIntent;
    /**
     * The static flag alone is not enough, so the service must also be reported as running in the
     * foreground.
     */
    public static boolean isRunning() {
        return isRecording && AppUtils.isServiceForeground(AppUtils.appContext, ScreenRecorderService.class);
    }

    /**
     * Always goes through startForegroundService, so the service has to call startForeground soon;
     * onCreate and the countdown branch do this through startForegroundNotification.
     */
    public static void startCountDown(Context context, final ScreenRecorderConfig recordConfig) {
        if (context == null) {
            return;
        }
        Intent serviceIntent = new Intent(context, ScreenRecorderService.class);
        serviceIntent.setAction(ACTION_START_COUNT_DOWN);
        serviceIntent.putExtra("record_config", recordConfig);
        ContextCompat.startForegroundService(context, serviceIntent);
    }

    /**
     * When the service is already in the foreground, the request goes to recordReceiver as a local
     * broadcast instead of a new start command; that receiver ignores it while isRecording is
     * true.
     */
    public static void startRecord(Context context, final ScreenRecorderConfig recordConfig) {
        if (context == null) {
            return;
        }
        Intent serviceIntent = new Intent(context, ScreenRecorderService.class);
        serviceIntent.setAction(ACTION_START_RECORD);
        serviceIntent.putExtra("record_config", recordConfig);
        if (AppUtils.isServiceForeground(context, ScreenRecorderService.class)) {
            LocalBroadcastHelper.getInstance(context).deliver(serviceIntent);
        } else {
            ContextCompat.startForegroundService(context, serviceIntent);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // stopIntent gets a plain stop action here so that the first notification, built at the
        // end of onCreate, already has a tap target before any config is loaded.
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        stopIntent = new Intent(this, ScreenRecorderService.class);
        stopIntent.setAction(ACTION_STOP_RECORD);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(ACTION_START_RECORD);
        filter2.addAction(ACTION_STOP_RECORD);
        // Start and stop requests sent by startRecord as local broadcasts arrive through this
        // receiver while the service runs.
        LocalBroadcastHelper.getInstance(this).registerReceiver(recordReceiver, filter2);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // The screen-off receiver is registered with the system, unlike the local one, because
        // that broadcast comes from the platform.
        registerReceiver(screenOffReceiver, filter);

        // The overlay countdown needs both the overlay permission and the setting, which defaults
        // to true; without them the countdown is shown in the notification instead.
        centerCountdown = RomPermissionUtils.canDrawOverlaysCompat(this) &&
                ScreenRecorderSettings.getInstance().prefs.getBoolean("CountdownInCenterScreen", true);
        if (centerCountdown) {
            windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            // From O onward, overlays must use TYPE_APPLICATION_OVERLAY, so the TYPE_PHONE default
            // in layoutParams is replaced here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        }

        startForegroundNotification();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Below O the notification was posted with notify instead of startForeground, so nothing
        // removes it with the service and it is cancelled by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is swallowed so teardown continues.
        try {
            unregisterReceiver(screenOffReceiver);
        } catch (IllegalArgumentException e) {
        }
        try {
            LocalBroadcastHelper.getInstance(this).unregisterReceiver(recordReceiver);
        } catch (IllegalArgumentException e) {
        }
        if (shakeListener != null) {
            shakeListener.stop();
            shakeListener = null;
        }
        if (elapsedTimerTask != null) {
            // The listener is cleared before the timer is cancelled so that a run already in
            // progress posts no further notification.
            elapsedTimerTask.listener = null;
            elapsedTimerTask.mTimer.cancel();
            elapsedTimerTask.lastText = "";
            elapsedTimerTask = null;
        }
        try {
            if (mediaRecorder != null) {
                // stop() is only valid on a started recorder, so it is skipped unless recording
                // began; reset and release still free the recorder in both cases.
                if (isRecording) {
                    mediaRecorder.stop();
                    isRecording = false;
                }
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("onDestroy "), TAG);
        }
        // Teardown goes from recorder to virtual display to projection to countdown to overlay, so
        // each resource is freed after the ones that depend on it.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The overlay view is added only when windowManager is set, so it is removed only in that
        // case too.
        if (countDownView != null && windowManager != null) {
            windowManager.removeView(countDownView);
            countDownView = null;
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a sticky restart; on O and later the service must still enter
        // the foreground before it stops itself.
        if (intent == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundNotification();
            }
            stopNow();
            return START_NOT_STICKY;
        }
        final String action = intent.getAction();
        if (ACTION_START_COUNT_DOWN.equalsIgnoreCase(action)) {
            // A countdown that arrives while recording is ignored but keeps the service sticky.
            if (isRecording) {
                DebugLog.log(TAG, "onStartCommand ACTION_COUNT_DOWN_START do nothing since recorder is started");
                return START_STICKY;
            }
            loadConfig(intent);
            startForegroundNotification();
            // The floating shortcut service is told about the countdown only if it reports itself
            // as running.
            if (FloatingShortcutService.isServiceRunning()) {
                // Skip if service is not started
                intent = new Intent(this, FloatingShortcutService.class);
                intent.setAction("com.welsaro.floatingbutton.FloatingShortcutService.action.START_SCREEN_RECORD_COUNT_DOWN");
                LocalBroadcastHelper.getInstance(this).startService(intent);
            }
            if (countDownTimer == null) {
                // The timer is created once per service instance and reused, so its length comes
                // from the config in effect at first creation; the extra 1000 ms makes a 3000 ms
                // countdown last about 4000 ms, so the ticks reach second 0 before onFinish.
                countDownTimer = new CountDownHelper(this, config.mCountdownValue + 1000L);
            }
            // Resetting to -1 makes the first tick of a restarted countdown always update the
            // display, even if it lands on the same second as the last tick.
            lastCountDownSecond = -1;
            // Cancelling first makes start() run the full duration again instead of overlapping a
            // countdown that is still running.
            countDownTimer.cancel();
            countDownTimer.start();
            return START_STICKY;
        }
        if (ACTION_START_RECORD.equalsIgnoreCase(action)) {
            loadConfig(intent);
            startForegroundNotification();
            // Recording needs the projection result intent kept by ScreenRecorderActivity and a
            // config; without either, the error finish stops the service.
            if (ScreenRecorderActivity.projectionResultIntent == null || config == null) {
                DebugLog.log(TAG, "ACTION_RECORD_START error " + ScreenRecorderActivity.projectionResultIntent + " " + config);
                finishWithAction("com.welsaro.screenlock.action.FINISH_RECORD_ERROR");
                return START_NOT_STICKY;
            }
            startScreenRecord();
            return START_STICKY;
        }
        if (ACTION_STOP_RECORD.equalsIgnoreCase(action)) {
            // A stop can arrive through the notification's foreground-service PendingIntent, so
            // startForeground is called before the recording is torn down.
            startForegroundNotification();
            stopRecord();
            // The floating shortcut is told to stop only when its visibility setting is not 0 and
            // the service reports itself as running.
            if (ScreenRecorderSettings.getInstance().getFloatingButtonVisibility() != 0
                    && FloatingShortcutService.isServiceRunning()) {
                intent = new Intent(this, FloatingShortcutService.class);
                intent.setAction("com.welsaro.floatingbutton.FloatingShortcutService.action.STOP_SCREEN_RECORD");
                LocalBroadcastHelper.getInstance(this).startService(intent);
            }
            return START_NOT_STICKY;
        }
        // Any other action stops the service without doing any work.
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * Unlike the start branch of onStartCommand, this start path checks isRecording and only
     * reposts the existing notification instead of calling startForeground again.
     */
    public final BroadcastReceiver recordReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (ACTION_START_RECORD.equalsIgnoreCase(action)) {
                if (isRecording) {
                    DebugLog.log(TAG, "onReceive ACTION_RECORD_START do nothing since recorder is started");
                    return;
                }
                loadConfig(intent);
                if (ScreenRecorderActivity.projectionResultIntent == null || config == null) {
                    DebugLog.log(TAG, "ACTION_RECORD_START error " + ScreenRecorderActivity.projectionResultIntent + " " + config);
                    finishWithAction("com.welsaro.screenlock.action.FINISH_RECORD_ERROR");
                    return;
                }
                final Notification notification = buildNotification(null);
                notificationManager.notify(NOTIFICATION_ID, notification);
                startScreenRecord();
            } else if (ACTION_STOP_RECORD.equalsIgnoreCase(action)) {
                stopRecord();
            }
        }
    };

    /**
     * This stops only when the loaded config asks for it; with no config yet, turning the screen
     * off does nothing.
     */
    public final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (config != null && config.mIsScreenOffStop) {
                    stopRecord();
                }
            }
        }
    };

    /**
     * Non-null from startMediaRecorder until stopRecord or onDestroy cancels its timer.
     */
    @Nullable
    public ElapsedTimerTask elapsedTimerTask;

    /**
     * The notification posted under the id R.string.click_to_see_recording is cleared before the
     * recording notification takes NOTIFICATION_ID.
     */
    public final void startForegroundNotification() {
        notificationManager.cancel(R.string.click_to_see_recording);
        final Notification notification = buildNotification(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Ticks arrive every 500 ms, so this value lets onTick act once per whole second; -1 means
     * nothing has been shown yet.
     */
    public int lastCountDownSecond = -1;

    public boolean centerCountdown;
    public WindowManager windowManager;
    /**
     * FLAG_NOT_FOCUSABLE keeps the overlay from taking key focus; the TYPE_PHONE type is replaced
     * on O and later in onCreate.
     */
    public final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSPARENT
    );
    public ViewGroup countDownView;
    public ImageView countDownIcon;

    /**
     * Holds only a weak reference, so a pending countdown does not keep a destroyed service
     * reachable; each callback returns early once the service has been collected.
     */
    public static final class CountDownHelper extends CountDownTimer {
        public final WeakReference<ScreenRecorderService> serviceRef;

        public CountDownHelper(ScreenRecorderService context, long millisInFuture) {
            super(millisInFuture, 500L);
            serviceRef = new WeakReference<>(context);
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            final ScreenRecorderService service = serviceRef.get();
            if (service == null) {
                return;
            }
            // Integer division rounds down, so 2999 ms and 2000 ms both give second 2, and the
            // last ticks under 1000 ms give 0.
            final int second = (int) (millisUntilFinished / 1000);
            if (service.lastCountDownSecond == second) {
                return;
            }
            service.lastCountDownSecond = second;
            if (service.centerCountdown) {
                // The first tick inflates the overlay and adds it to the window; later ticks only
                // switch it between visible (second above 0) and gone (second 0).
                if (service.countDownView == null) {
                    LayoutInflater inflate = LayoutInflater.from(AppUtils.appContext);
                    service.countDownView = (ViewGroup) inflate.inflate(R.layout.count_down, null, false);
                    service.countDownIcon = service.countDownView.findViewById(R.id.count_down_icon);
                    if (service.windowManager != null) {
                        service.windowManager.addView(service.countDownView, service.layoutParams);
                    }
                } else {
                    if (second > 0) {
                        service.countDownView.setVisibility(View.VISIBLE);
                    } else {
                        service.countDownView.setVisibility(View.GONE);
                    }
                }
                // Only seconds 1 to 5 have images; any other value, for example 0 or 7, hides the
                // icon while the overlay stays.
                if (service.countDownIcon != null) {
                    service.countDownIcon.setVisibility(View.VISIBLE);
                    if (second == 1) {
                        service.countDownIcon.setImageResource(R.drawable.countdown_1);
                    } else if (second == 2) {
                        service.countDownIcon.setImageResource(R.drawable.countdown_2);
                    } else if (second == 3) {
                        service.countDownIcon.setImageResource(R.drawable.countdown_3);
                    } else if (second == 4) {
                        service.countDownIcon.setImageResource(R.drawable.countdown_4);
                    } else if (second == 5) {
                        service.countDownIcon.setImageResource(R.drawable.countdown_5);
                    } else {
                        service.countDownIcon.setVisibility(View.GONE);
                    }
                    AppUtils.animateScaleIn(service.countDownIcon);
                }
            } else {
                // The channel is created lazily on O and later, because posting to a channel that
                // does not exist would fail.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && service.notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                    service.notificationManager.createNotificationChannel(AppUtils.buildNotificationChannel(NOTIFICATION_CHANNEL_ID));
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(service, NOTIFICATION_CHANNEL_ID);
                builder.setContentTitle(service.getString(R.string.boom_menu_screen_recorder));
                builder.setContentText(String.valueOf(second));
                if (service.centerCountdown) {
                    builder.setSmallIcon(service.notificationIcon);
                    if (RomPermissionUtils.isXiaomi(service) && service.toast != null) {
                        service.toast.cancel();
                        service.toast = null;
                    }
                } else {
                    // Seconds of 5 or more all use the 5 icon; on devices matched by the ROM
                    // check, a toast repeats the digit as well, and showToast drops repeats.
                    if (second >= 5) {
                        builder.setSmallIcon(R.drawable.notification_small_5);
                        if (RomPermissionUtils.isXiaomi(service)) {
                            service.showToast("5");
                        }
                    } else if (second == 4) {
                        builder.setSmallIcon(R.drawable.notification_small_4);
                        if (RomPermissionUtils.isXiaomi(service)) {
                            service.showToast("4");
                        }
                    } else if (second == 3) {
                        builder.setSmallIcon(R.drawable.notification_small_3);
                        if (RomPermissionUtils.isXiaomi(service)) {
                            service.showToast("3");
                        }
                    } else if (second == 2) {
                        builder.setSmallIcon(R.drawable.notification_small_2);
                        if (RomPermissionUtils.isXiaomi(service)) {
                            service.showToast("2");
                        }
                    } else if (second == 1) {
                        builder.setSmallIcon(R.drawable.notification_small_1);
                        if (RomPermissionUtils.isXiaomi(service)) {
                            service.showToast("1");
                        }
                    } else {
                        builder.setSmallIcon(service.notificationIcon);
                        if (RomPermissionUtils.isXiaomi(service) && service.toast != null) {
                            service.toast.cancel();
                            service.toast = null;
                        }
                    }
                }
                builder.setShowWhen(false);
                builder.setOngoing(true);
                builder.setOnlyAlertOnce(true);
                builder.setLocalOnly(true);
                builder.setCategory("service");
                // The countdown reuses NOTIFICATION_ID, so each tick replaces the foreground
                // notification instead of adding a new one.
                final Notification notification = builder.build();
                if (service.notificationManager != null) {
                    service.notificationManager.notify(NOTIFICATION_ID, notification);
                }
            }
        }

        @Override
        public final void onFinish() {
            final ScreenRecorderService service = serviceRef.get();
            if (service == null) {
                return;
            }
            // The overlay is only hidden here and stays attached; onDestroy removes it.
            if (service.countDownView != null) {
                service.countDownView.setVisibility(View.GONE);
            }
            // When AppUtils.startScreenRecording returns false, the code falls back to
            // ScreenRecorderActivity.launchRecorder.
            if (!AppUtils.startScreenRecording(service, false)) {
                ScreenRecorderActivity.launchRecorder(service, false);
            }
        }
    }

    /**
     * Each task owns its Timer, so cancelling mTimer ends just this task; run is called on that
     * timer's thread, not the main thread.
     */
    public static final class ElapsedTimerTask extends TimerTask {
        public final Timer mTimer = new Timer();
        public long startTime;
        public String lastText = "";
        @Nullable
        public ElapsedListener listener;

        /**
         * The action to run
         */
        @Override
        public final void run() {
            // A local copy keeps the listener from turning null between the check and the call
            // when stopRecord clears it at the same moment.
            final ElapsedListener currentListener = listener;
            if (currentListener != null) {
                String text = AppUtils.formatDuration(System.currentTimeMillis() - startTime);
                // Runs come every 500 ms, but the listener fires only when the formatted duration
                // changes, so the notification updates at the resolution that text shows.
                if (!lastText.equalsIgnoreCase(text)) {
                    lastText = text;
                    currentListener.onElapsedChanged(text);
                }
            }
        }

        public interface ElapsedListener {
            void onElapsedChanged(String elapsedSeconds);
        }
    }

    /**
     * The timer and shake listener go first, so no notification update or shake stop can run
     * against a recorder that is being released.
     */
    public final void stopRecord() {
        if (elapsedTimerTask != null) {
            elapsedTimerTask.listener = null;
            elapsedTimerTask.mTimer.cancel();
            elapsedTimerTask.lastText = "";
            elapsedTimerTask = null;
        }
        if (shakeListener != null) {
            shakeListener.stop();
            shakeListener = null;
        }
        if (mediaRecorder != null) {
            try {
                // Calling stop() on a recorder that never started would throw, so it runs only
                // when isRecording is set.
                if (isRecording) {
                    mediaRecorder.stop();
                }
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Exception e) {
                ErrorLogger.logError(e, new StringBuilder("ACTION_RECORD_STOP "), TAG);
            }
            // The file is published and the success finish sent only when a recorder existed; with
            // no recorder, this method only clears the fields and the service keeps running.
            notifyMediaStore();
            finishWithAction("com.welsaro.screenlock.action.FINISH_RECORD");
        }
        mediaRecorder = null;
        isRecording = false;
    }

    /**
     * Writes a MediaStore row for the finished file from the config's path, name and size; insert
     * errors are logged, and the scan broadcast at the end serves as the fallback.
     */
    private void notifyMediaStore() {
        if (config == null) {
            DebugLog.log(TAG, "notifyMediaStore() config is null");
            return;
        }
        ContentValues values;
        long currentTimeMillis = System.currentTimeMillis();
        // DATE_ADDED and DATE_MODIFIED are in seconds, while DATE_TAKEN uses milliseconds, so for
        // example 12345678 ms becomes 12345 s.
        long dateSeconds = (long) (currentTimeMillis / 1000);
        Uri uri = null;
        try {
            values = new ContentValues();
            ContentResolver contentResolver = getContentResolver();
            values.put(MediaStore.MediaColumns.DATA, config.mOutputPath);
            values.put(MediaStore.MediaColumns.TITLE, config.mFileName);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, config.mFileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DATE_TAKEN, currentTimeMillis);
            }
            values.put(MediaStore.MediaColumns.WIDTH, config.mVideoWidth);
            values.put(MediaStore.MediaColumns.HEIGHT, config.mVideoHeight);
            values.put(MediaStore.MediaColumns.DATE_ADDED, dateSeconds);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateSeconds);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (UnsupportedOperationException e) {
            DebugLog.log(TAG, "insertScreenshot UnsupportedOperationException");
        } catch (IllegalArgumentException e) {
            DebugLog.log(TAG, "insertScreenshot IllegalArgumentException");
        } catch (SecurityException e) {
            DebugLog.log(TAG, "insertScreenshot SecurityException");
        }
        // The media scan broadcast is sent when the insert gave no Uri, and on R and later
        // whenever a path exists, even after a successful insert.
        if ((uri == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && !TextUtils.isEmpty(config.mOutputPath)) {
            final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(config.mOutputPath)));
            sendBroadcast(intent);
        }
    }

    public final void loadConfig(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing extra keeps the config from an earlier call, so later intents can leave it
        // out.
        final ScreenRecorderConfig recordConfig = intent.getParcelableExtra("record_config");
        if (recordConfig != null) {
            config = recordConfig;
        }
        // The lines below read config without a null check, so callers rely on the extra or an
        // earlier config being present.
        if (config.mNotificationSmallIconResourceId > 0) {
            notificationIcon = config.mNotificationSmallIconResourceId;
        } else {
            notificationIcon = R.drawable.ic_notification_screen_record;
        }
        if (TextUtils.isEmpty(config.mNotificationTitle)) {
            title = "";
        } else {
            title = config.mNotificationTitle;
        }
        if (TextUtils.isEmpty(config.mNotificationDescription)) {
            contentText = "";
        } else {
            contentText = config.mNotificationDescription;
        }
        // With no custom intent, tapping the notification sends a stop request that carries this
        // config.
        if (config.mNotificationIntent == null) {
            stopIntent = new Intent(this, ScreenRecorderService.class);
            stopIntent.putExtra("record_config", config);
            stopIntent.setAction(ACTION_STOP_RECORD);
        } else {
            stopIntent = config.mNotificationIntent;
        }
    }

    /**
     * Returns true at once if a recorder already exists, and false after an error finish;
     * exceptions from MediaRecorder propagate so startScreenRecord can retry. The setters follow
     * MediaRecorder's required order: sources, output format, encoders and sizes, output file,
     * then prepare.
     */
    public final boolean initMediaRecorder() throws IllegalStateException, IOException {
        if (mediaRecorder != null) {
            DebugLog.traceCaller();
            return true;
        }
        mediaRecorder = new MediaRecorder();
        if (config.mIsAudioEnabled) {
            mediaRecorder.setAudioSource(config.mAudioSource);
        }
        mediaRecorder.setVideoSource(config.mVideoSource);
        mediaRecorder.setOutputFormat(config.mOutputFormat);
        // -1 means no orientation hint is written into the file.
        if (config.mOrientationHint != -1) {
            mediaRecorder.setOrientationHint(config.mOrientationHint);
        }
        if (config.mIsAudioEnabled) {
            mediaRecorder.setAudioEncoder(config.mAudioEncoder);
            mediaRecorder.setAudioEncodingBitRate(config.mAudioEncodingBitRate);
            mediaRecorder.setAudioSamplingRate(config.mAudioSamplingRate);
        }
        mediaRecorder.setVideoEncoder(config.mVideoEncoder);
        mediaRecorder.setVideoSize(config.mVideoWidth, config.mVideoHeight);
        mediaRecorder.setVideoFrameRate(config.mVideoFrameRate);

        ParcelFileDescriptor parcelFileDescriptor = null;
        // An output Uri takes precedence over a file path; the descriptor is opened read-write
        // through the content resolver.
        if (config.mOutputUri != null) {
            try {
                parcelFileDescriptor = getContentResolver().openFileDescriptor(config.mOutputUri, "rw");
                //noinspection ConstantConditions
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                mediaRecorder.setOutputFile(fileDescriptor);
            } catch (Exception e) {
                closeQuietly(parcelFileDescriptor);
                DebugLog.log(TAG, "initMediaRecorder " + e.getMessage());
                finishWithAction("com.welsaro.screenlock.action.FINISH_RECORD_ERROR");
                return false;
            }
        } else {
            if (TextUtils.isEmpty(config.mOutputPath)) {
                DebugLog.log(TAG, "initMediaRecorder output path is empty");
                finishWithAction("com.welsaro.screenlock.action.FINISH_RECORD_ERROR");
                return false;
            } else {
                mediaRecorder.setOutputFile(config.mOutputPath);
            }
        }
        try {
            mediaRecorder.setVideoEncodingBitRate(config.mVideoEncodingBitRate);
            mediaRecorder.setMaxFileSize(config.mMaxFileSize);
            mediaRecorder.prepare();
        } finally {
            // The descriptor is closed after prepare in every case, including when prepare throws.
            closeQuietly(parcelFileDescriptor);
        }
        // The listeners are attached after prepare and get the service itself, so recorder errors
        // and info events reach it.
        mediaRecorder.setOnErrorListener(new RecorderErrorListener(this));
        mediaRecorder.setOnInfoListener(new RecorderInfoListener(this));
        return true;
    }

    private static void closeQuietly(@Nullable ParcelFileDescriptor descriptor) {
        if (descriptor == null) {
            return;
        }
        try {
            descriptor.close();
        } catch (IOException e) {
        }
    }

    /**
     * Allows one retry per service instance; retryOrFinish clears it on first use.
     */
    public boolean canRetry = true;

    /**
     * On the first failure, this frees the recorder and virtual display, clears the projection
     * result and relaunches ScreenRecorderActivity for a new grant; the next failure ends with an
     * error finish. mediaProjection is kept, and initMediaProjection returns it as is.
     */
    public final void retryOrFinish() {
        if (canRetry) {
            if (shakeListener != null) {
                shakeListener.stop();
                shakeListener = null;
            }
            if (mediaRecorder != null) {
                try {
                    // stop() is tried even if recording never began, and its exception is logged,
                    // so that reset and release still run.
                    mediaRecorder.stop();
                } catch (Exception e2) {
                    ErrorLogger.logError(e2, new StringBuilder("retryInitOrFinishWithError exception e2 "), TAG);
                }
                try {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                } catch (Exception e3) {
                    ErrorLogger.logError(e3, new StringBuilder("retryInitOrFinishWithError exception e3 "), TAG);
                }
                mediaRecorder = null;
            }
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            DebugLog.log(TAG, "retryInitOrFinishWithError retry");
            canRetry = false;
            ScreenRecorderActivity.projectionResultIntent = null;
            ScreenRecorderActivity.launchRecorder(this, false);
        } else {
            DebugLog.log(TAG, "retryInitOrFinishWithError no retry");
            finishWithAction("com.welsaro.screenlock.action.FINISH_RECORD_ERROR");
        }
    }

    /**
     * A recorder setup exception, a virtual display failure or a start failure leads to a retry,
     * while a projection failure ends straight in an error finish; a false from initMediaRecorder
     * means it already finished with an error.
     */
    public final void startScreenRecord() {
        boolean success = false;
        try {
            success = initMediaRecorder();
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("startScreenRecord exception "), TAG);
            retryOrFinish();
            return;
        }
        if (!success) {
            return;
        }
        success = initMediaProjection();
        if (success) {
            success = initVirtualDisplay();
        } else {
            DebugLog.log(TAG, "startScreenRecord fail to init MediaProjection");
            finishWithAction("com.welsaro.screenlock.action.FINISH_RECORD_ERROR");
            return;
        }
        if (success) {
            success = startMediaRecorder();
        }
        if (!success) {
            retryOrFinish();
        }
    }

    /**
     * Reuses an existing projection; otherwise it builds one from the stored grant. A
     * SecurityException, or a NullPointerException on devices matched by the ROM check at API S,
     * clears the grant, relaunches ScreenRecorderActivity and returns false.
     */
    private boolean initMediaProjection() {
        if (mediaProjection != null) {
            DebugLog.traceCaller();
            return true;
        }
        final MediaProjectionManager projectionManager = (MediaProjectionManager)
                getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        boolean success = false;
        if (projectionManager != null) {
            try {
                if (RomPermissionUtils.isXiaomi(this) && Build.VERSION.SDK_INT == Build.VERSION_CODES.S) {
                    try {
                        mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK,
                                ScreenRecorderActivity.projectionResultIntent);
                        success = true;
                    } catch (NullPointerException e) {
                        DebugLog.log(TAG, "initMediaProjection getMediaProjection exception " + e.getMessage());
                        ScreenRecorderActivity.projectionResultIntent = null;
                        ScreenRecorderActivity.launchRecorder(this, false);
                    }
                } else {
                    mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK,
                            ScreenRecorderActivity.projectionResultIntent);
                    success = true;
                }
            } catch (SecurityException e) {
                DebugLog.log(TAG, "initMediaProjection getMediaProjection exception " + e.getMessage());
                ScreenRecorderActivity.projectionResultIntent = null;
                ScreenRecorderActivity.launchRecorder(this, false);
            }
        } else {
            DebugLog.log(TAG, "initMediaProjection MediaProjectionManager is not available");
        }
        return success;
    }

    /**
     * Mirrors the screen onto the prepared recorder's surface at the config's video size and the
     * screen's density, so it relies on initMediaRecorder and initMediaProjection having run; it
     * returns true whenever no exception is thrown.
     */
    private boolean initVirtualDisplay() {
        if (virtualDisplay != null) {
            DebugLog.traceCaller();
            return true;
        }
        virtualDisplay = mediaProjection.createVirtualDisplay("screen-recorder",
                config.mVideoWidth,
                config.mVideoHeight,
                AppUtils.getScreenDensityDpi(),
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(),
                null,
                null);
        return true;
    }

    /**
     * Returns true if recording has already started, and false if there is no recorder or start()
     * throws; isRecording is set only after start() succeeds.
     */
    private boolean startMediaRecorder() {
        if (isRecording) {
            DebugLog.log(TAG, "startMediaRecorder() recorder is started");
            return true;
        }
        if (mediaRecorder == null) {
            DebugLog.log(TAG, "startMediaRecorder() recorder is null");
            return false;
        }
        boolean recordSuccess = false;

        // A leftover task has its own Timer cancelled before a new one replaces it, so two timers
        // never post elapsed times at once.
        if (elapsedTimerTask != null) {
            elapsedTimerTask.mTimer.cancel();
            elapsedTimerTask.lastText = "";
            elapsedTimerTask = null;
        }
        elapsedTimerTask = new ElapsedTimerTask();
        // Refresh the notification title with the elapsed recording time
        elapsedTimerTask.listener = text -> {
            // The check guards against a run that was already in progress when stopRecord cleared
            // the task.
            if (elapsedTimerTask != null) {
                final Notification notification = buildNotification(text);
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        };
        elapsedTimerTask.startTime = System.currentTimeMillis();
        // The task runs at once and then every 500 ms, measuring from startTime, which is set just
        // before it is scheduled.
        elapsedTimerTask.mTimer.schedule(elapsedTimerTask, 0, 500);

        // The floating shortcut is told before start() is attempted, so it hears about the start
        // even if start() then fails.
        if (AppSettings.getInstance().isFloatingShortcutEnabled() && FloatingShortcutService.isServiceRunning()) {
            Intent floatingServiceIntent = new Intent(this, FloatingShortcutService.class);
            floatingServiceIntent.setAction("com.welsaro.floatingbutton.FloatingShortcutService.action.SCREEN_RECORD_START");
            LocalBroadcastHelper.getInstance(this).startService(floatingServiceIntent);
        }
        try {
            mediaRecorder.start();
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("startMediaRecorder fail to start media recorder "), TAG);
            return recordSuccess;
        }
        isRecording = true;
        // Shake-to-stop is optional and off by default; any earlier listener is stopped so only
        // one sensor listener exists, and sensitivity defaults to 1.
        if (ScreenRecorderSettings.getInstance().prefs.getBoolean("ShakeStop", false)) {
            if (shakeListener != null) {
                shakeListener.stop();
                shakeListener = null;
            }
            shakeListener = new RecorderCallbacks();
            shakeListener.start(new ServiceCallbackListener(this),
                    ScreenRecorderSettings.getInstance().prefs.getInt("ShakeStopSensitivity", 1));
        }
        recordSuccess = true;
        return recordSuccess;
    }


    /**
     * The current countdown toast; showToast cancels it before showing the next one.
     */
    @Nullable
    public Toast toast;
    /**
     * The last toast text shown; showToast skips an identical message so a repeated tick does not
     * show it again.
     */
    @Nullable
    public String lastToastMessage;

    private static final String NOTIFICATION_CHANNEL_ID = "notification_capture_countdown";

    /**
     * Builds the recording notification; with a non-empty string, the title becomes title plus the
     * string in parentheses, for example "Rec" and "12" give "Rec (12)", and the stop icon is
     * added as the large icon.
     */
    public final Notification buildNotification(@Nullable String countDownString) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(AppUtils.buildNotificationChannel(NOTIFICATION_CHANNEL_ID));
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        if (TextUtils.isEmpty(countDownString)) {
            builder.setContentTitle(title);
        } else {
            builder.setContentTitle(String.format("%s (%s)", title, countDownString));
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_media_stop_color));
        }
        builder.setContentText(contentText);
        app.compat.AppUtils.logServiceAction(2, "n_4_" + notificationIcon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // On M and later, the icon drawable is turned into a bitmap icon; a drawable that
                // is not a BitmapDrawable throws on the cast, and the code then falls back to the
                // resource id.
                Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(AppUtils.appContext, notificationIcon)).getBitmap();
                builder.setSmallIcon(IconCompat.createWithBitmap(bitmap));
            } catch (Exception e) {
                builder.setSmallIcon(notificationIcon);
            }
        } else {
            builder.setSmallIcon(notificationIcon);
        }
        builder.setShowWhen(false);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setLocalOnly(true);
        builder.setCategory("service");
        PendingIntent pendingIntent;
        // getForegroundService is used on O and later so that tapping can start the service from
        // the background; FLAG_UPDATE_CURRENT with the same request code replaces the extras of an
        // earlier PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getForegroundService(this, NOTIFICATION_ID, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(this, NOTIFICATION_ID, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        builder.setContentIntent(pendingIntent);
        return builder.build();
    }

    /**
     * Defaults used until loadConfig sets these from the config; they feed buildNotification.
     */
    public int notificationIcon = R.drawable.ic_notification_screen_record;
    public String title = "No Title";
    public String contentText = "No Context";

    /**
     * Shows nothing for empty text, a repeat of the last message, or when the overlay countdown is
     * active.
     */
    public final void showToast(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (message.equalsIgnoreCase(lastToastMessage)) {
            return;
        }
        if (centerCountdown) {
            return;
        }
        lastToastMessage = message;
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), lastToastMessage, Toast.LENGTH_SHORT);
        toast.show();
    }

    public final void finishWithAction(String action) {
        // On error, this also clears the stored projection grant, so the next start has to ask for
        // it again, and frees the recorder; stop() is tried regardless of state, with its
        // exception logged.
        if ("com.welsaro.screenlock.action.FINISH_RECORD_ERROR".equalsIgnoreCase(action)) {
            ScreenRecorderActivity.projectionResultIntent = null;
            if (shakeListener != null) {
                shakeListener.stop();
                shakeListener = null;
            }
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.stop();
                } catch (Exception e2) {
                    ErrorLogger.logError(e2, new StringBuilder("stopServiceDirectly exception e2 "), TAG);
                }
                try {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                } catch (Exception e3) {
                    ErrorLogger.logError(e3, new StringBuilder("stopServiceDirectly exception e3 "), TAG);
                }
                mediaRecorder = null;
            }
            isRecording = false;
        }
        // When results are not to be shown, only a successful finish is still sent to
        // ScreenRecorderActivity, while error finishes are dropped.
        if (ScreenRecorderSettings.getInstance().shouldShowResult()) {
            ScreenRecorderActivity.sendActionIntent(this, action, config);
        } else {
            if ("com.welsaro.screenlock.action.FINISH_RECORD".equalsIgnoreCase(action)) {
                ScreenRecorderActivity.sendActionIntent(this, action, config);
            }
        }
        // Stopping the service runs onDestroy, which frees the virtual display, the projection and
        // the countdown.
        Intent intent = new Intent(this, ScreenRecorderService.class);
        stopService(intent);
    }

}
