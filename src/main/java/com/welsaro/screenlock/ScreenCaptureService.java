/*
 * Runs a foreground service that takes one screenshot per request through the media projection
 * API, optionally after a countdown shown as an overlay or as a notification. The static
 * startCapture and requestCountDown either start the service or, if it already runs, send the same
 * action as a local broadcast; both routes lead to startCountDown or startProjectionCapture. When
 * the countdown ends, CountdownTimer calls startCapture with the grant stored in
 * ScreenCaptureActivity.projectionIntent. startProjectionCapture wires ImageReader,
 * MediaProjection and VirtualDisplay, and CaptureHandler writes the frame to a file, registers it
 * with the media store and calls stopNow; onDestroy then releases the capture objects.
 */
package com.welsaro.screenlock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.util.JobMgr;

import app.base.KeepAliveService;
import app.ui.ScreenCaptureListener;
import app.util.AppSettings;
import app.util.AppUtils;
import app.accessibility.RomPermissionUtils;
import app.accessibility.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import broadcast.LocalBroadcastHelper;

/**
 * Most fields are public because the nested timer and handler read and write them directly through
 * their weak references to the service.
 */
@TargetApi(21)
public class ScreenCaptureService extends KeepAliveService {
	
	/**
	 * Static flag that startProjectionCapture resets to false before a virtual display is made;
	 * the shown code never sets it to true.
	 */
	public static boolean isCapturing = false;
	
	public NotificationManager notificationManager;
	
	public MediaProjection mediaProjection;
	public VirtualDisplay virtualDisplay;
	/**
	 * Holds at most one RGBA frame and is created only once per service instance, so its size
	 * comes from the first capture call.
	 */
	public ImageReader imageReader;
	
	/**
	 * The handler runs on the background HandlerThread, so frame decoding, compression and file
	 * writing stay off the main thread.
	 */
	public CaptureHandler handler = null;
	public HandlerThread handlerThread = null;
	
	// 倒数计时器
	public CountdownTimer countDownTimer;
	public Bitmap screenBitmap;

	/**
	 * Last whole-second value shown by the countdown; -1 means nothing shown yet, so the first
	 * tick after a reset always updates the display.
	 */
	public int lastTickSeconds = -1;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	// 启动截屏
	public static void startCapture(Context context, Intent projectionIntent, boolean close) {
		if (context == null) return;
		Intent intent = new Intent(context, ScreenCaptureService.class);
		// The "delay" extra carries the close argument; startProjectionCapture reads it back and
		// hands it to ScreenCaptureListener.
		intent.putExtra("projectionResult", projectionIntent);
		intent.putExtra("delay", close);
		intent.setAction("com.welsaro.floatingbutton.action.ScreenCaptureService.START_CAPTURE");
		
		// If the service already runs, the intent goes to captureReceiver as a local broadcast,
		// which avoids another startForegroundService call and its obligation to post a foreground
		// notification.
		if (AppUtils.isServiceRunning(AppUtils.appContext, ScreenCaptureService.class)) {
			LocalBroadcastHelper.getInstance(context).sendBroadcast(intent);
		} else {
			ContextCompat.startForegroundService(context, intent);
		}
	}
	
	// 开始倒数计时
	public static void requestCountDown(Context context) {
		if (context == null) return;
		Intent intent = new Intent(context, ScreenCaptureService.class);
		intent.setAction("com.welsaro.floatingbutton.action.ScreenCaptureService.START_COUNT_DOWN");
		
		if (AppUtils.isServiceRunning(AppUtils.appContext, ScreenCaptureService.class)) {
			LocalBroadcastHelper.getInstance(context).sendBroadcast(intent);
		} else {
			ContextCompat.startForegroundService(context, intent);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

		// On O and later a service started with startForegroundService must call startForeground
		// promptly, so doing it here covers every start path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundNotification();
		}

		handlerThread = new HandlerThread(getClass().getSimpleName() + "-NoneUIHandlerThread", Process.THREAD_PRIORITY_FOREGROUND);
		handlerThread.start(); // 这一步将HandlerThread运行后. 确保此线程基本运行起来后. 就可以将handlerThread的Looper传给Handler.
		handler = new CaptureHandler(this, handlerThread.getLooper());

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welsaro.floatingbutton.action.ScreenCaptureService.START_COUNT_DOWN");
		filter.addAction("com.welsaro.floatingbutton.action.ScreenCaptureService.START_CAPTURE");
		LocalBroadcastHelper.getInstance(this).registerReceiver(captureReceiver, filter);
		
		// The centered overlay is used only with overlay permission and the preference on (default
		// true); otherwise onTick falls back to notifications.
		centerCountdown = RomPermissionUtils.canDrawOverlaysCompat(this) && AppSettings.getInstance().prefs.getBoolean("ScreenCaptureCountdownInCenter", true);
		if (centerCountdown) {
			windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// TYPE_PHONE is not allowed for app overlays from O on, so the window type is
				// switched before any view is added.
				countdownLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			LocalBroadcastHelper.getInstance(this).unregisterReceiver(captureReceiver);
		} catch (Exception ignore) {}

		// Below O the countdown notification is posted with notify under the same id by onTick, so
		// it has to be cancelled explicitly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			notificationManager.cancel(R.string.boom_menu_capture);
		}

		// The virtual display is released before the projection is stopped, since the display was
		// created from that projection.
		if (virtualDisplay != null) {
			virtualDisplay.release();
			virtualDisplay = null;
		}

		if (mediaProjection != null) {
			mediaProjection.stop();
			mediaProjection = null;
		}
		
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}

		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		// The overlay is removed only when it was inflated; it is added only when windowManager
		// existed, which holds in center mode.
		if (countdownView != null && windowManager != null) {
			windowManager.removeView(countdownView);
			countdownView = null;
		}

		if (imageReader != null) {
			imageReader.close();
			imageReader = null;
		}

		// The stored grant is kept when file-crop or file-scrollshot is on; otherwise the next
		// countdown finds none and CountdownTimer.onFinish reopens ScreenCaptureActivity.
		if (!AppSettings.getInstance().isFileCrop() && !AppSettings.getInstance().isFileScrollshot()) {
			ScreenCaptureActivity.projectionIntent = null;
		}
		
		// Shows the floating shortcut icon again, undoing the hide in startProjectionCapture.
		FloatingShortcutService.toggleIconVisibility(this, true);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String action;
		// A null intent ends the command after satisfying the foreground requirement; nothing else
		// happens for it.
		if (intent == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundNotification();
			}
			return START_NOT_STICKY;
		} else {
			action = intent.getAction();
		}
		if ("com.welsaro.floatingbutton.action.ScreenCaptureService.START_COUNT_DOWN".equalsIgnoreCase(action)) {
			// closeFirst is true here because this path follows startForegroundService and must
			// post the foreground notification itself.
			startCountDown(true);
		} else if ("com.welsaro.floatingbutton.action.ScreenCaptureService.START_CAPTURE".equalsIgnoreCase(action)) {
			startProjectionCapture(intent, true);
		} else {
			// An unknown action still posts the foreground notification before stopNow, since the
			// start came through startForegroundService.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundNotification();
			}
			stopNow();
		}
		return START_NOT_STICKY;
	}
	
	/**
	 * Registered in onCreate for the two actions; it passes closeFirst false because the running
	 * service has already posted its foreground notification.
	 */
	public final CaptureActionReceiver captureReceiver = new CaptureActionReceiver();
	private final class CaptureActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent == null) return;
			String action = intent.getAction();
			if ("com.welsaro.floatingbutton.action.ScreenCaptureService.START_COUNT_DOWN".equalsIgnoreCase(action)) {
				startCountDown(false);
			} else if ("com.welsaro.floatingbutton.action.ScreenCaptureService.START_CAPTURE".equalsIgnoreCase(action)) {
				startProjectionCapture(intent, false);
			}
		}
	}
	
	/**
	 * Ticks every 500 ms, twice per displayed second; lastTickSeconds makes only the first tick of
	 * each whole second change the display.
	 */
	public static final class CountdownTimer extends CountDownTimer {

		public final WeakReference<ScreenCaptureService> serviceRef;

		public CountdownTimer(final ScreenCaptureService screenCaptureService, final long countdown) {
			super(countdown, 500);
			// The weak reference lets a destroyed service be collected while the timer is still
			// scheduled; each callback returns early if it was.
			this.serviceRef = new WeakReference<ScreenCaptureService>(screenCaptureService);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			ScreenCaptureService service = serviceRef.get();
			if (service == null) return;
			
			// Integer division floors the remainder: 3998 ms gives 3, 2500 ms gives 2, and
			// anything under 1000 ms gives 0.
			int seconds = (int) (millisUntilFinished / 1000);
			if (service.lastTickSeconds != seconds) {
				service.lastTickSeconds = seconds;
				
				if (service.centerCountdown) {
					// The overlay is inflated and added on the first tick; later ticks only toggle
					// its visibility, hiding it when the count reaches 0.
					if (service.countdownView == null) {
						service.countdownView = (ViewGroup) LayoutInflater.from(AppUtils.appContext).inflate(R.layout.count_down, null, false);
						service.countdownIcon = service.countdownView.findViewById(R.id.count_down_icon);			
						if (service.windowManager != null) service.windowManager.addView(service.countdownView, service.countdownLayoutParams);
					} else if (seconds > 0) {
						service.countdownView.setVisibility(View.VISIBLE); // 隐藏后要再次显示
					} else {
						service.countdownView.setVisibility(View.GONE);
					}
					if (service.countdownIcon != null) {
						service.countdownIcon.setVisibility(View.VISIBLE);
						// Digits exist only for 1 to 5; a value of 0 or above 5 hides the icon, so
						// a 7-second delay shows nothing until 5.
						if (seconds == 1) {
							service.countdownIcon.setImageResource(R.drawable.countdown_1);
						} else if (seconds == 2) {
							service.countdownIcon.setImageResource(R.drawable.countdown_2);
						} else if (seconds == 3) {
							service.countdownIcon.setImageResource(R.drawable.countdown_3);
						} else if (seconds == 4) {
							service.countdownIcon.setImageResource(R.drawable.countdown_4);
						} else if (seconds == 5) {
							service.countdownIcon.setImageResource(R.drawable.countdown_5);
						} else {
							service.countdownIcon.setVisibility(View.GONE);
						}
						AppUtils.animateScaleIn(service.countdownIcon);
					}
				} else {
					// Without the overlay, the same notification id is updated each second with a
					// new icon and text.
					Notification notification = service.createCountdownNotification(seconds);
					if (service.notificationManager != null) {
						service.notificationManager.notify(R.string.boom_menu_capture, notification);
					}
				}
			}
		}
		
		@Override
		public void onFinish() {
			ScreenCaptureService service = serviceRef.get();
			if (service == null) return;
			
			if (service.countdownView != null) service.countdownView.setVisibility(View.GONE);
			// A stored grant leads straight to capture; otherwise the notification, toast and
			// overlay are cleared, ScreenCaptureActivity is opened and the service stops.
			if (ScreenCaptureActivity.projectionIntent != null) {
				startCapture(service, ScreenCaptureActivity.projectionIntent, false);
			} else {
				//未授权的场景结束倒计时
				if (service.notificationManager != null) {
					service.notificationManager.cancel(R.string.boom_menu_capture);
					if (service.countdownToast != null) service.countdownToast.cancel();
					if (service.countdownView != null) service.countdownView.setVisibility(View.GONE);
				}
				ScreenCaptureActivity.start(service, false);
				service.stopNow();
			}
		}
	}

	public boolean centerCountdown = false;
	public WindowManager windowManager;
	/**
	 * Starts as TYPE_PHONE and is switched to TYPE_APPLICATION_OVERLAY in onCreate on O and later;
	 * FLAG_NOT_FOCUSABLE keeps key focus with the app underneath.
	 */
	public final WindowManager.LayoutParams countdownLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
	public ViewGroup countdownView;
	public ImageView countdownIcon;

	public final void startCountDown(boolean closeFirst) {
		// In file-crop mode the floating shortcut service, if running, gets its countdown action
		// synchronously before the timer starts.
		if (AppSettings.getInstance().isFileCrop()) {
			if (closeFirst) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundNotification();
				}
			}
			if (FloatingShortcutService.isServiceRunning()) {
				Intent showTash = new Intent(this, FloatingShortcutService.class);
				showTash.setAction("com.welsaro.floatingbutton.FloatingShortcutService.action.START_SCREEN_CAPTURE_COUNT_DOWN");
				LocalBroadcastHelper.getInstance(this).sendBroadcastSync(showTash);
			}
		}
		if (closeFirst) {
			// The initial notification shows the delay in whole seconds, for example 3000 ms shows
			// 3.
			startForeground(R.string.boom_menu_capture, createCountdownNotification(AppSettings.getInstance().getDelay() / 1000));
		}
		final int mPrefsDelay = AppSettings.getInstance().getDelay();
		// A delay of zero or less skips the countdown, opening ScreenCaptureActivity directly and
		// stopping.
		if (mPrefsDelay <= 0) {
			ScreenCaptureActivity.start(this, false);
			stopNow();
			return;
		}
		// The timer is built once per service instance, so its duration, delay plus one second,
		// stays as read on first use even if the setting later changes.
		if (countDownTimer == null) {
			countDownTimer = new CountdownTimer(this, mPrefsDelay + 1000L);
		}
		lastTickSeconds = -1; // 每次开始要重置
		// Cancelling before start makes a repeated request restart from the full duration instead
		// of running two countdowns.
		countDownTimer.cancel();
		countDownTimer.start();
	}

	public final Notification createCountdownNotification(int seconds) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel is created lazily on O and later, before the builder refers to it.
			if (notificationManager != null && notificationManager.getNotificationChannel("notification_capture_countdown") == null) {
				notificationManager.createNotificationChannel(AppUtils.buildNotificationChannel("notification_capture_countdown"));
			}
		}
		final NotificationCompat.Builder n = new NotificationCompat.Builder(this, "notification_capture_countdown");
		n.setContentTitle(getString(R.string.boom_menu_capture));
		n.setContentText(String.valueOf(seconds));
		if (!centerCountdown) {
			// Values of 5 or more all show the 5 icon; 0 or less shows a transparent icon. The
			// toast mirror depends on RomPermissionUtils and repeats the digit shown.
			if (seconds >= 5) {
				n.setSmallIcon(R.drawable.notification_small_5);
				if (RomPermissionUtils.isXiaomi(this)) showCountdownToast("5");
			} else if (seconds == 4) {
				n.setSmallIcon(R.drawable.notification_small_4);
				if (RomPermissionUtils.isXiaomi(this)) showCountdownToast("4");
			} else if (seconds == 3) {
				n.setSmallIcon(R.drawable.notification_small_3);
				if (RomPermissionUtils.isXiaomi(this)) showCountdownToast("3");
			} else if (seconds == 2) {
				n.setSmallIcon(R.drawable.notification_small_2);
				if (RomPermissionUtils.isXiaomi(this)) showCountdownToast("2");
			} else if (seconds == 1) {
				n.setSmallIcon(R.drawable.notification_small_1);
				if (RomPermissionUtils.isXiaomi(this)) showCountdownToast("1");
			} else {
				n.setSmallIcon(R.drawable.notification_transparent);
				if (RomPermissionUtils.isXiaomi(this)) {
					if (countdownToast != null) {
						countdownToast.cancel();
						countdownToast = null;
					}
				}
			}
		} else {
			n.setSmallIcon(R.drawable.notification_transparent);
			if (RomPermissionUtils.isXiaomi(this)) {
				if (countdownToast != null) {
					countdownToast.cancel();
					countdownToast = null;
				}
			}
		}
		n.setShowWhen(false);
		// Only-alert-once keeps the per-second updates to the same id from sounding or vibrating
		// again.
		n.setOnlyAlertOnce(true);
		n.setCategory(Notification.CATEGORY_SERVICE);
		
		return n.build();
	}
	
	public final void startProjectionCapture(Intent e, boolean closeFirst) {
		// Hides the floating shortcut icon before the frame is taken; onDestroy and the
		// null-projection path show it again.
		FloatingShortcutService.toggleIconVisibility(this, false);
		if (closeFirst && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundNotification();
		}

		// On Q and later without the media projection setting, the screenshot is delegated to
		// AppAccessibilityService, a check job is queued and this service stops.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !AppSettings.getInstance().hasMediaProjectionPermission()) {
			FloatingShortcutService.toggleIconVisibility(this, false);
			Intent accessibilityIntent = new Intent(this, AppAccessibilityService.class);
			accessibilityIntent.setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.SCREENSHOT");
			startService(accessibilityIntent);
			JobMgr.enqueueAccessibilityCheck();
			stopNow();
			return;
		}

		final Intent projectionResultIntent = e.getParcelableExtra("projectionResult");
		final boolean delay = e.getBooleanExtra("delay", false);
		if (projectionResultIntent == null) {
			androidx.activity.DebugLog.log("ScreenCaptureService", "captureAndSaveScreenshot projectionResultIntent == null");
			stopNow();
			return;
		}

		final WindowManager mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// A non-positive density from AppUtils falls back to the system display metrics.
		int mDensity = AppUtils.getScreenDensityDpi();
		if (mDensity <= 0) {
			mDensity = Resources.getSystem().getDisplayMetrics().densityDpi;
		}
		int width, height;
		// From S on, the size comes from the current window bounds, before S from the display's
		// real size; a zero or negative result in either falls back to ScreenUtils.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			WindowMetrics mWindowMetrics = mWindowManager.getCurrentWindowMetrics();
			width = mWindowMetrics.getBounds().width();
			height = mWindowMetrics.getBounds().height();
			if (width <= 0 || height <= 0) {
				final Point screenSize = ScreenUtils.getScreenSize(this, true);
				width = screenSize.x;
				height = screenSize.y;
			}
		} else {
			final Display mDisplay = mWindowManager.getDefaultDisplay();
			mDisplay.getMetrics(new DisplayMetrics());
			final Point size = new Point();
			mDisplay.getRealSize(size);
			width = size.x;
			height = size.y;
			if (width <= 0 || height <= 0) {
				final Point screenSize = ScreenUtils.getScreenSize(this, true);
				width = screenSize.x;
				height = screenSize.y;
			}
		}
		
		if (imageReader == null) {
			imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
		}
		
		if (mediaProjection == null) {
			final MediaProjectionManager mProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			if (mProjectionManager != null) {
				try {
					// On one vendor's Android 12, getMediaProjection can throw
					// NullPointerException; it is handled like a SecurityException, clearing the
					// grant and reopening ScreenCaptureActivity.
					if (RomPermissionUtils.isXiaomi(this) && Build.VERSION.SDK_INT == Build.VERSION_CODES.S) { // Xiaomi Android 12
						try {
							mediaProjection = mProjectionManager.getMediaProjection(Activity.RESULT_OK, projectionResultIntent);
						} catch (NullPointerException exception) {
							androidx.activity.DebugLog.log("ScreenCaptureService", "captureAndSaveScreenshot MediaProjectionManager exception " + exception.getMessage());
							ScreenCaptureActivity.projectionIntent = null;
							ScreenCaptureActivity.start(this, false);
							stopNow();
							return;
						}
					} else {
						mediaProjection = mProjectionManager.getMediaProjection(Activity.RESULT_OK, projectionResultIntent);
					}
				} catch (SecurityException exception) {
					androidx.activity.DebugLog.log("ScreenCaptureService", "captureAndSaveScreenshot MediaProjectionManager exception " + exception.getMessage());
					ScreenCaptureActivity.projectionIntent = null;
					ScreenCaptureActivity.start(this, false);
					stopNow();
					return;
				}
			}
		}
		// A null projection, including a missing MediaProjectionManager, stops the service and
		// restores the floating icon.
		if (mediaProjection == null) {
			androidx.activity.DebugLog.log("ScreenCaptureService", "captureAndSaveScreenshot mMediaProjection == null");
			FloatingShortcutService.toggleIconVisibility(this, true);
			stopNow();
			return;
		}
		
		isCapturing = false;
		// The display and listener are set up only when no display exists, so a repeated call on a
		// live service adds neither.
		if (virtualDisplay == null) {
			try {
				virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror", width, height, mDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, imageReader.getSurface(), null, null);
			} catch (SecurityException exception) {
				androidx.activity.DebugLog.log("ScreenCaptureService", "captureAndSaveScreenshot createVirtualDisplay exception 1 " + exception.getMessage());
				// 失败后改用自动镜像再试一次
				try {
					virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror", width, height, mDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
				} catch (SecurityException exception2) {
					androidx.activity.DebugLog.log("ScreenCaptureService", "captureAndSaveScreenshot createVirtualDisplay exception 2 " + exception2.getMessage());
					mediaProjection.stop();
					mediaProjection = null;
					ScreenCaptureActivity.projectionIntent = null;
					ScreenCaptureActivity.start(this, false);
					stopNow();
					return;
				}
			}
			// Passing handler makes image-available callbacks run on the background thread that
			// CaptureHandler also uses.
			imageReader.setOnImageAvailableListener(new ScreenCaptureListener(this, delay), handler);
		}
	}

	/**
	 * Uses the same channel and id as the countdown notification, so the two replace each other as
	 * one entry.
	 */
	public final void startForegroundNotification() {
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "notification_capture_countdown");
		notificationBuilder.setContentTitle(getString(R.string.boom_menu_capture));
		app.compat.AppUtils.logServiceAction(2, "n_3");
		notificationBuilder.setSmallIcon(R.drawable.ic_notification);
		notificationBuilder.setShowWhen(false);
		notificationBuilder.setOnlyAlertOnce(true);
		notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (notificationManager != null && notificationManager.getNotificationChannel("notification_capture_countdown") == null) {
				notificationManager.createNotificationChannel(AppUtils.buildNotificationChannel("notification_capture_countdown"));
			}
		}
		// The channel is created before startForeground, since on O and later a notification on a
		// missing channel is not shown.
		startForeground(R.string.boom_menu_capture, notificationBuilder.build());
	}

	public String lastToastText;
	public Toast countdownToast;
	public final void showCountdownToast(String countdownSecondsText) {
		// Empty text, the same text as last time, and center-overlay mode produce no toast; a new
		// toast cancels the previous one.
		if (TextUtils.isEmpty(countdownSecondsText)) return;
		if (countdownSecondsText.equalsIgnoreCase(lastToastText)) return;
		if (centerCountdown) return; // 有了自定义in center显示就不需要原来的on bottom了
		lastToastText = countdownSecondsText;
		if (countdownToast != null) countdownToast.cancel();
		countdownToast = Toast.makeText(this.getApplicationContext(), lastToastText, Toast.LENGTH_SHORT);
		countdownToast.show();
	}
	
	public static final class CaptureHandler extends Handler {
		
		/**
		 * Weak reference for the same reason as in CountdownTimer; a collected service ends the
		 * message early.
		 */
		public final WeakReference<ScreenCaptureService> serviceRef;
		
		public CaptureHandler(final ScreenCaptureService screenCaptureService, final Looper looper) {
			super(looper);
			this.serviceRef = new WeakReference<ScreenCaptureService>(screenCaptureService);
		}
		
		@Override
		public void handleMessage(Message message) {
			final ScreenCaptureService service = serviceRef.get();
			if (service == null) return;
			
			// Only message 0 saves a file; every message, handled or not, ends with stopNow, so
			// one service run yields at most one screenshot.
			if (message.what == 0) {
				final long start = System.currentTimeMillis();
				
				final String directory = AppUtils.getScreenCaptureFolder();
				// Names are unique only to the second, so two captures in one second get the same
				// path and the second overwrites the first.
				final String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
				
				final File storeDirectory = new File(directory);
				if (!storeDirectory.exists()) {
					storeDirectory.mkdirs();
				}
				
				final String filePath;
				// The same test picks the extension, the encoder and the MIME type; the three must
				// stay in step.
				if (AppSettings.getInstance().isPreferJpegFormat() == 1) {
					filePath = directory + "/Screenshot_" + timestamp + ".png";
				} else {
					filePath = directory + "/Screenshot_" + timestamp + ".jpg";
				}
				final String fileTitle = filePath.substring(filePath.lastIndexOf("/") + 1);
				
				if (service.imageReader != null) {
					// With maxImages 1 only the newest frame is available; no frame means no file
					// and the service stops.
					final Image image = service.imageReader.acquireLatestImage();
					if (image == null) {
						service.stopNow();
						return;
					}
					final int width = image.getWidth();
					final int height = image.getHeight();
					final Image.Plane[] planes = image.getPlanes();
					final ByteBuffer buffer = planes[0].getBuffer();
					int pixelStride = planes[0].getPixelStride();
					int rowStride = planes[0].getRowStride();
					// rowStride 可能含填充字节
					int rowPadding = rowStride - pixelStride * width;

					service.screenBitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
					service.screenBitmap.copyPixelsFromBuffer(buffer);
					// 裁剪
					service.screenBitmap = Bitmap.createBitmap(service.screenBitmap, 0, 0, width, height);
					if (service.screenBitmap != null) {
						try {
							final File file = new File(filePath);
							// A failed createNewFile is ignored; FileOutputStream then creates or
							// truncates the file itself, or throws IOException.
							if (!file.exists()) try {file.createNewFile();} catch (Exception ignore) {}
							final FileOutputStream outStream = new FileOutputStream(file);
							try {
								if (AppSettings.getInstance().isPreferJpegFormat() == 1) {
									service.screenBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
								} else {
									service.screenBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
								}
								outStream.flush();
							} finally {
								outStream.close();
							}
							final long currentTimeMillis = System.currentTimeMillis();
							// The media store date columns take seconds while datetaken takes
							// milliseconds, for example 12345 ms becomes 12 s.
							final long dateSeconds = currentTimeMillis / 1000;

							Uri uri = null;
							try {
								ContentValues values = new ContentValues();
								final ContentResolver resolver = service.getContentResolver();
								// The raw file path column is set only below R; from R on the file
								// is found through the scan broadcast below.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
									values.put("_data", filePath);
								}
								values.put("title", fileTitle);
								values.put("_display_name", fileTitle);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
									values.put("datetaken", currentTimeMillis);
								}
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
									// From R the row is inserted as pending.
									values.put("is_pending", 1);
								}
								values.put("date_added", dateSeconds);
								values.put("date_modified", dateSeconds);
								if (AppSettings.getInstance().isPreferJpegFormat() == 1) {
									values.put("mime_type", "image/png");
								} else {
									values.put("mime_type", "image/jpeg");
								}
								values.put("width", service.screenBitmap.getWidth());
								values.put("height", service.screenBitmap.getHeight());
								values.put("_size", new File(filePath).length());
								// Insert failures are only logged and leave uri null, which sends
								// the file to the media scanner instead.
								uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							} catch (UnsupportedOperationException e) {
								androidx.activity.DebugLog.log("ScreenCaptureService", "insertScreenshot UnsupportedOperationException");
								app.compat.AppUtils.logException("insertScreenshot ", e);
							} catch (IllegalArgumentException e) {
								androidx.activity.DebugLog.log("ScreenCaptureService", "insertScreenshot IllegalArgumentException");
								app.compat.AppUtils.logException("insertScreenshot ", e);
							}

							// 插入失败或 Android 11+ 时让媒体扫描器处理该文件
							if (uri == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
								service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
							}

							// Tells the UI the capture finished, passing the saved path; NEW_TASK
							// is needed to start an activity from a service context.
							final Intent intent = new Intent("com.welsaro.screenlock.action.FINISH_SCREEN_CAPTURE");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.putExtra("filePath", filePath);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							AppUtils.startActivityOrSend(service, intent, 100, null);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// close ImageReader
					image.close();
				}
			}
			service.stopNow();
		}
		
	}
	
}
