/*
 * Runs a foreground service that blocks touch input by covering the screen with a full-screen
 * overlay window, optionally after a countdown. A BLOCK_SCREEN request first shows a small
 * countdown window, which CountdownHandler advances once a second. The service then replaces that
 * window with the blocking layout inside rootFrame. mode records which stage is showing, and
 * onConfigurationChanged rebuilds that stage when the orientation flips. Blocking ends through
 * stopBlocking, which is reached from the notification's disable action, a double tap, a ringing
 * call or a ringtone audio mode; onDestroy then removes the overlay. The unblock button can be
 * dragged, is kept on screen by clampX and clampY, fades when left alone, and has its centre saved
 * as screen fractions so it reappears in the same place.
 */
package com.welsaro.screenlock;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;


import app.accessibility.RomPermissionUtils;
import app.accessibility.ScreenUtils;
import app.base.KeepAliveService;
import logging.ErrorLogger;
import app.ui.BlockScreenDragListener;
import app.ui.BlockScreenLongClickListener;
import app.ui.InsetsVisibilityListener;
import app.ui.CheckboxRowClickListener;
import app.ui.ScreenBlockUiVisibilityListener;
import app.ui.input.ForwardingTouchListener;
import app.util.AppUtils;
import app.util.PermissionHelper;
import app.util.ScreenSettings;
import app.widget.TooltipOverlay;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.widget.AutoFullscreenRelativeLayout;

import java.lang.ref.WeakReference;

public class BlockScreenService extends KeepAliveService {
    private static final String BLOCK_SCREEN_ACTION = "com.welsaro.floatingbutton.BlockScreenService.action.BLOCK_SCREEN";
    private static final String DISABLE_SERVICE_ACTION = "com.welsaro.floatingbutton.BlockScreenService.action.DISABLE_SERVICE";
    /**
     * Created in onCreate and null until then, so most callers check it before use. It runs on the
     * main looper and carries the countdown ticks, the fade timer and the audio-mode poll.
     */
    public CountdownHandler handler;
    public static final int ZERO_INDEX = 0;
    /**
     * Message codes for CountdownHandler: 1000 fades the unblock button, 1001 advances the
     * countdown by one second, and 1002 polls the audio mode for a ringtone.
     */
    private static final int UPDATE_TOOLTIP_ARROW = 1000;
    private static final int UPDATE_COUNT_DOWN = 1001;
    private static final int CHECK_AUDIO_MODE = 1002;

    public final BlockScreenService.CallStateListener phoneStateListener = new CallStateListener();
    /**
     * Window for the countdown. It wraps its content and is not focusable, so focus stays with the
     * app underneath and touches outside it pass through. onCreate replaces TYPE_PHONE on Android
     * O and later.
     */
    public final WindowManager.LayoutParams countDownParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
    /**
     * Window for the block view. It fills the screen and has no FLAG_NOT_TOUCHABLE, so it receives
     * every touch inside it, which is what keeps taps from reaching other apps. FLAG_NOT_FOCUSABLE
     * is toggled per request from useOverlayFlags, and onCreate sets the gravity and the type.
     */
    public final WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

    public ViewGroup contentView;
    public ViewGroup countDownView;
    public View toastLayout;
    public int mode = 1; //1:count down, 2: block, 3:disabling service

    /**
     * Last size measured by updateScreenSize. It is used to clamp the button and to convert the
     * button's position to and from screen fractions.
     */
    public int screenWidth;
    public int screenHeight;
    public GestureDetector gestureDetector;

    public FrameLayout rootFrame;
    public WindowManager windowManager;

    public long startTime;
    public boolean toastShown = false;
    /**
     * Orientation seen by the last updateScreenSize call. showBlockView uses it to choose the
     * portrait or the landscape layout.
     */
    public boolean portrait = true;

    public View draggingGroup;
    public ImageView unblockButton;
    public View unblockRegionRoot;
    public View tipsView;
    public View indicatorView;
    public View unblockButtonMsg;
    public ImageView countDownIcon;

    public View unblockRegion;
    public boolean dragging;
    /**
     * Touch point inside the button at ACTION_DOWN, in the view's own coordinates. ShadowBuilder
     * scales it to place the drag shadow under the finger.
     */
    public float touchX;
    public float touchY;
    /**
     * Set in onCreate to 1.1 times the system touch slop. A move must exceed it on one axis to
     * start a drag, and again for each step of the drag.
     */
    public float touchSlop = 0;
    /**
     * How far, in pixels, clampX and clampY let the button extend past each screen edge.
     */
    public int buttonPadding;
    public long lastTouchTime;
    public ObjectAnimator alphaAnimator;
    public InsetsVisibilityListener insetsListener;
    public final ScreenBlockUiVisibilityListener visibilityListener = new ScreenBlockUiVisibilityListener(this);
    public final BlockScreenDragListener blockScreenCallback = new BlockScreenDragListener(this);

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * updateScreenSize returns true only when the orientation flipped, so other configuration
     * changes keep the current views. Mode 3 rebuilds nothing because the service is already
     * stopping.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean currentPortrait = updateScreenSize(newConfig.orientation);
        if (currentPortrait) {
            if (mode == 1) {
                showCountdownView();
            } else if (mode == 2) {
                showBlockView();
            }
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system recreates the sticky service after killing it. The
        // notification is still posted before stopping, because a service launched with
        // startForegroundService must call startForeground promptly.
        if (intent == null) {
            startForegroundNotification();
            stopSelf();
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        startForegroundNotification();
        if (BLOCK_SCREEN_ACTION.equals(action)) {
            // Without overlay permission no window is added for this request.
            if (!RomPermissionUtils.canDrawOverlaysCompat(this)) {
                return START_NOT_STICKY;
            }
            // False is passed here and true in stopBlocking, so the two calls pair up around a
            // blocking session.
            FloatingShortcutService.toggleIconVisibility(BlockScreenService.this, false);
            // The overlay stays focusable unless the streaming setting is on and AppUtils reports
            // a streaming package; in that case FLAG_NOT_FOCUSABLE is added. onCreate made the
            // same choice, but it is taken again here because settings may change between
            // requests.
            if (ScreenSettings.getInstance().isNetflixEnabled() && AppUtils.isStreamingAppPackage()) {
                useOverlayFlags = false;
            } else {
                useOverlayFlags = true;
            }
            if (useOverlayFlags) {
                overlayParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            } else {
                overlayParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            // With the default of 5, the icon shows 5 at once and then 4, 3, 2 and 1 at one-second
            // ticks. The tick that takes secondsLeft to 0 calls finishCountdown, so blocking
            // starts about 5 seconds after the request. A value of 0 or less skips the countdown.
            int seconds = ScreenSettings.getInstance().store.getInt("CountdownDuration", 5);
            if (seconds > 0) {
                showCountdownView();
                final CountdownHandler handler = this.handler;
                if (handler != null) {
                    final BlockScreenService service = handler.serviceRef.get();
                    if (service != null) {
                        int countdownDuration = ScreenSettings.getInstance().store.getInt("CountdownDuration", 5);
                        // Resetting secondsLeft and removing any queued tick makes a repeated
                        // request restart the count instead of running two chains of ticks.
                        handler.secondsLeft = countdownDuration;
                        if (countdownDuration <= 0) {
                            service.finishCountdown();
                        } else {
                            showCountdown(service, countdownDuration);
                            service.handler.removeMessages(UPDATE_COUNT_DOWN);
                            service.handler.sendEmptyMessageDelayed(UPDATE_COUNT_DOWN, 1000);
                        }
                    }
                }
            } else {
                finishCountdown();
            }
        } else if (DISABLE_SERVICE_ACTION.equals(action)) {
            // This action comes from the notification's content intent. stopBlocking does nothing
            // while rootFrame is null, for example during the countdown.
            stopBlocking();
        }
        // START_STICKY asks the system to recreate the service if it is killed. The recreated
        // start has a null intent and stops itself at the top of this method.
        return START_STICKY;
    }

    /**
     * Registered in showBlockView when incoming-call unblocking is on, and released in
     * stopBlocking. A ringing call ends blocking.
     */
    final class CallStateListener extends PhoneStateListener {


        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                stopBlocking();
            }
        }

    }

    /**
     * Ends the countdown stage and shows the block view. It returns early if onCreate never
     * created the handler. Both branches stamp lastTouchTime; only the first also cancels the
     * pending tick and hides the countdown window, which showBlockView then removes from the
     * window manager.
     */
    public final void finishCountdown() {
        if (handler == null) {
            return;
        }
        if (countDownView != null) {
            handler.removeMessages(UPDATE_COUNT_DOWN);
            lastTouchTime = System.currentTimeMillis();
            countDownView.setVisibility(View.GONE);
            showBlockView();
        } else {
            lastTouchTime = System.currentTimeMillis();
            showBlockView();
        }
    }

    /**
     * Called from onCreate and from every onStartCommand with the same notification id, so each
     * call replaces the earlier notification instead of adding another.
     */
    public final void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only the first time, on Android O and later, where
            // notifications need a channel.
            if (manager != null && manager.getNotificationChannel("notification_background") == null) {
                manager.createNotificationChannel(AppUtils.buildNotificationChannel("notification_background"));
            }
        }
        String name = getString(R.string.touch_screen_blocked);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "notification_background");
        mBuilder.setContentTitle(name);
        mBuilder.setContentText(getString(R.string.unblock_screen_notification_description));
        app.compat.AppUtils.logServiceAction(2, "n_1");
        mBuilder.setSmallIcon(R.drawable.ic_notification);
        mBuilder.setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mBuilder.setOngoing(true);
        }
        mBuilder.setOngoing(true);
        mBuilder.setCategory("service");

        // Tapping the notification sends DISABLE_SERVICE_ACTION back to this service.
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code.
        Intent hideIntent = new Intent(this, BlockScreenService.class);
        hideIntent.setAction(BlockScreenService.DISABLE_SERVICE_ACTION);
        hideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent hidePi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hidePi = PendingIntent.getForegroundService(this, R.string.boom_menu_block_screen, hideIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            hidePi = PendingIntent.getService(this, R.string.boom_menu_block_screen, hideIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        mBuilder.setContentIntent(hidePi);

        Notification notification = mBuilder.build();

        RomPermissionUtils.setMiNotificationIcon(this, notification);
        startForeground(R.string.unblock_screen, notification);
    }

    // Returns whether the orientation changed since the last call.
    public final boolean updateScreenSize(int orientation) {
        // Without a window manager the fields are left as they are and false is returned. The
        // orientation argument matters only on Android S and later, where it goes to ScreenUtils.
        // Example: portrait is true and the new size is 2400 by 1080; height is less than width,
        // so the method returns true and sets portrait to false. A second call with the same size
        // returns false.
        if (windowManager == null) {
            return false;
        }
        int newWidth, newHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Point point = ScreenUtils.computeScreenSize(this, false, false, orientation);
            newWidth = point.x;
            newHeight = point.y;
        } else {
            Display display = windowManager.getDefaultDisplay();
            Point displaySize = new Point();
            display.getRealSize(displaySize);
            newWidth = displaySize.x;
            newHeight = displaySize.y;
        }

        this.screenWidth = newWidth;
        this.screenHeight = newHeight;

        boolean currentPortrait;
        if (newHeight < newWidth) {
            currentPortrait = portrait;
            portrait = false;
        } else {
            currentPortrait = !portrait;
            portrait = true;
        }
        return currentPortrait;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        startForegroundNotification();
        // Without overlay permission the service asks for it and stops, leaving windowManager and
        // handler null. Later calls that check these then do nothing.
        if (!RomPermissionUtils.canDrawOverlaysCompat(this)) {
            AppUtils.requestOverlayPermission(this, getString(R.string.boom_menu_block_screen), true);
            stopSelf();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                int resourceId = AppUtils.appContext.getResources()
                        .getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    AppUtils.appContext
                            .getResources().getDimensionPixelSize(resourceId);
                }
                AppUtils.dpToPx(24.0f);
            } catch (Exception e) {
            }

        }
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        if (windowManager == null) {
            stopSelf();
            return;
        }

        // Top-start gravity makes the window's coordinate origin the top-left corner of the
        // screen.
        this.overlayParams.gravity = Gravity.START | Gravity.TOP;

        // From Android O, apps cannot use TYPE_PHONE or TYPE_SYSTEM_ALERT, so both windows switch
        // to TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            countDownParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            this.overlayParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // Keeping the screen on defaults to true. The flag goes on both windows so the display
        // stays awake through the countdown and the block.
        if (ScreenSettings.getInstance().store.getBoolean("KeepScreenOn", true)) {
            countDownParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            this.overlayParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        useOverlayFlags = !(ScreenSettings.getInstance().isNetflixEnabled() && AppUtils.isStreamingAppPackage());
        if (useOverlayFlags) {
            overlayParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            overlayParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // The handler must exist before the first onStartCommand, which the framework calls after
        // onCreate. Otherwise onStartCommand skips its countdown branch.
        handler = new CountdownHandler(this);
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop() * 1.1f;
        buttonPadding = getResources().getDimensionPixelSize(R.dimen.block_screen_btn_padding);
        // Passing -1 fills screenWidth, screenHeight and portrait before any layout is chosen. The
        // return value is not needed here.
        updateScreenSize(-1);

    }

    /**
     * Reset in showBlockView and set at the end of updateUnblockState, so the button and tip
     * layout is applied once per block view. Later calls only refresh the screen size.
     */
    public boolean unblockStateApplied = false;
    /**
     * True keeps the overlay focusable, places the tip button at once in updateUnblockState, and
     * lets showBlockView install the system UI listeners. False adds FLAG_NOT_FOCUSABLE and places
     * the button only after the region's fade-in ends.
     */
    public boolean useOverlayFlags = true;


    /**
     * Holds the service through a weak reference, so queued messages do not keep the service
     * alive. Each message returns early when the reference is empty, and onDestroy clears the
     * queue.
     */
    public static final class CountdownHandler extends Handler {
        public final WeakReference<BlockScreenService> serviceRef;
        public int secondsLeft;

        public CountdownHandler(BlockScreenService service) {
            super(Looper.getMainLooper());
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == UPDATE_TOOLTIP_ARROW) {
                final BlockScreenService service = this.serviceRef.get();
                if (service == null) {
                    return;
                }
                // The 3-second fade timer fired, so the button dims to 0.2 alpha.
                service.setButtonAlpha(true);
            } else if (msg.what == UPDATE_COUNT_DOWN) {
                final BlockScreenService service = this.serviceRef.get();
                if (service == null) {
                    return;
                }
                // Example: with secondsLeft at 2 the tick drops it to 1, shows icon 1 and queues
                // the next tick. That tick drops it to 0 and calls finishCountdown.
                secondsLeft--;
                if (secondsLeft <= 0) {
                    service.finishCountdown();
                } else {
                    showCountdown(service, secondsLeft);

                    service.handler.removeMessages(UPDATE_COUNT_DOWN);
                    service.handler.sendEmptyMessageDelayed(UPDATE_COUNT_DOWN, 1000);
                }
            } else if (msg.what == CHECK_AUDIO_MODE) {
                BlockScreenService service = this.serviceRef.get();
                if (service == null) {
                    return;
                }
                // Polling once a second is a second way to end blocking on a call. MODE_RINGTONE
                // ends blocking and stops the polling; any other mode queues the next check.
                AudioManager audioManager =
                        (AudioManager) service.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager == null) {
                    return;
                }
                if (audioManager.getMode() == AudioManager.MODE_RINGTONE) {
                    service.stopBlocking();
                    return;
                } else {
                    if (service.handler != null) {
                        service.handler.removeMessages(CHECK_AUDIO_MODE);
                        service.handler.sendEmptyMessageDelayed(CHECK_AUDIO_MODE, 1000);
                    }
                }
            }
        }
    }

    /**
     * Only values 1 to 5 have images; any other value hides the icon. A duration of 8 therefore
     * shows nothing for three seconds and then counts 5 down to 1. countDownView and countDownIcon
     * must already be set by showCountdownView.
     */
    public static void showCountdown(BlockScreenService service, int secondsLeft) {

        service.countDownView.setVisibility(View.VISIBLE);
        service.countDownIcon.setVisibility(View.VISIBLE);
        if (secondsLeft == 1) {
            service.countDownIcon.setImageResource(R.drawable.countdown_1);
        } else if (secondsLeft == 2) {
            service.countDownIcon.setImageResource(R.drawable.countdown_2);
        } else if (secondsLeft == 3) {
            service.countDownIcon.setImageResource(R.drawable.countdown_3);
        } else if (secondsLeft == 4) {
            service.countDownIcon.setImageResource(R.drawable.countdown_4);
        } else if (secondsLeft == 5) {
            service.countDownIcon.setImageResource(R.drawable.countdown_5);
        } else {
            service.countDownIcon.setVisibility(View.GONE);
        }
        AppUtils.animateScaleIn(service.countDownIcon);

    }

    /**
     * Mode 3 makes onConfigurationChanged rebuild nothing, the shortcut icon is toggled back, and
     * the call listener is released. If the block layout exists, a tooltip is shown before the
     * delayed stop; otherwise the service stops at once.
     */
    public final void stopBlocking() {
        if (rootFrame == null) {
            return;
        }
        mode = 3;
        AppUtils.retryLimit = 3;
        FloatingShortcutService.toggleIconVisibility(BlockScreenService.this, true);
        if (ScreenSettings.getInstance().isIncomingCallEnabled()) {
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    // A SecurityException here turns off the IncomingCall preference, but only
                    // when CALL_PHONE is not granted. Any other failure is ignored.
                    tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                } catch (SecurityException e) {
                    if (PermissionHelper.isAnyDenied(new String[]{Manifest.permission.CALL_PHONE})) {
                        ScreenSettings.getInstance().store.putBoolean("IncomingCall", false);
                    }
                } catch (Exception e) {
                }
            }
        }
        if (contentView != null && unblockRegion != null && unblockRegionRoot != null) {
            if (unblockButton != null) {
                unblockButton.setVisibility(View.GONE);
            }
            // INVISIBLE keeps the region's size and position in the layout, which GONE would drop.
            // The tooltip overlay that fills unblockRegionRoot is then shown against the region.
            unblockRegion.setVisibility(View.INVISIBLE);
            ViewGroup cv = (ViewGroup) this.unblockRegionRoot;
            final TooltipOverlay tooltipOverlay = new TooltipOverlay(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            cv.addView(tooltipOverlay, lp);
            tooltipOverlay.show(unblockRegion);

            // The tooltip gets 400 ms on screen. The no-argument Handler binds to the calling
            // thread's looper, so this must run on a looper thread such as main. k_2 action 13
            // then shows the result (or a toast) and stops the service; onDestroy removes
            // rootFrame.
            new Handler().postDelayed(new androidx.activity.k_2(13, this), 400L);
        } else {
            stopSelf();
        }
    }


    /**
     * Scales the region between 100% and 90% around its centre. Each direction takes 400 ms, so
     * REVERSE with INFINITE repeats gives an 800 ms pulse that runs until the view is replaced or
     * stopped.
     */
    public final void startPulseAnimation() {
        AnimationSet animationSet = new AnimationSet(false);
        Animation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(400);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        animationSet.addAnimation(scaleAnimation);
        unblockRegion.startAnimation(animationSet);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void showBlockView() {
        mode = 2;
        AppUtils.retryLimit = 2;
        try {
            if (countDownView != null && countDownView.getParent() != null) {
                windowManager.removeView(countDownView);
                countDownView = null;
            }
        } catch (Exception e) {
        }

        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(null);
            if (rootFrame != null) {
                rootFrame.removeView(contentView);
            }
            contentView = null;
        }
        if (rootFrame == null) {
            rootFrame = new FrameLayout(this);
            windowManager.addView(rootFrame, overlayParams);
        }

        LayoutInflater li = LayoutInflater.from(this);
        if (portrait) {
            contentView = (ViewGroup) li.inflate(R.layout.activity_screen_block, null, false);
        } else {
            contentView = (ViewGroup) li.inflate(R.layout.activity_screen_block_l, null, false);
        }
        rootFrame.addView(contentView);
        // With double-tap unblocking on, a double tap anywhere on the content calls stopBlocking.
        // The other callbacks return false.
        if (ScreenSettings.getInstance().store.getBoolean("UnBlockDoubleTap", false)) {
            gestureDetector = new GestureDetector(this, new EmptyGestureListener());
            gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    stopBlocking();
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
            contentView.setOnTouchListener(new ForwardingTouchListener(1, this));

        }
        contentView.setOnClickListener(new CheckboxRowClickListener(2, this));
        AutoFullscreenRelativeLayout rootView = contentView.findViewById(R.id.root_view);
        rootView.setAutoHidNavigationBarEnabled(true);
        draggingGroup = contentView.findViewById(R.id.dragging_group);
        unblockButton = contentView.findViewById(R.id.unblock_button);
        unblockRegion = contentView.findViewById(R.id.unblock_region);

        unblockRegionRoot = contentView.findViewById(R.id.unblock_region_root);
        tipsView = contentView.findViewById(R.id.tips);
        indicatorView = contentView.findViewById(R.id.indicator);
        unblockButtonMsg = contentView.findViewById(R.id.unblock_button_msg);
        // Dragging, long-click and fading of the unblock button are wired only when the floating
        // button setting is on.
        if (ScreenSettings.getInstance().isUnblockFloatingBtn()) {
            unblockButton.setOnLongClickListener(new BlockScreenLongClickListener(this));
            unblockButton.setLongClickable(true);
            unblockButton.setClickable(true);
            unblockButton.setOnTouchListener(new View.OnTouchListener() {
                float startX, startY;
                float lastX, lastY;


                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();

                    // While the finger is down, any pending fade is cancelled and the button
                    // returns to full alpha.
                    if (action == MotionEvent.ACTION_DOWN) {
                        touchX = event.getX();
                        touchY = event.getY();
                        startX = lastX = event.getRawX();
                        startY = lastY = event.getRawY();
                        dragging = false;

                        if (handler != null) {
                            handler.removeMessages(UPDATE_TOOLTIP_ARROW);
                        }
                        setButtonAlpha(false);
                    } else if (action == MotionEvent.ACTION_MOVE) {

                        // A drag starts only outside the tip layout, once the finger has moved
                        // more than touchSlop from where it went down.
                        if (!dragging
                                && draggingGroup.getVisibility()
                                != View.VISIBLE) {
                            final float dx = event.getRawX() - startX;
                            final float dy = event.getRawY() - startY;
                            if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                                dragging = true;
                            }
                        }
                        // The button moves only when the finger has moved more than touchSlop
                        // since the last applied step, so it follows in steps. Example: with a
                        // slop of 8.8 px, a 5 px move does nothing and a 12 px move shifts the
                        // button 12 px.
                        if (dragging) {
                            final float dx = event.getRawX() - lastX;
                            final float dy = event.getRawY() - lastY;
                            if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                                lastX = event.getRawX();
                                lastY = event.getRawY();
                                float newX = unblockButton.getX() + dx;
                                float newY = unblockButton.getY() + dy;
                                unblockButton.setX(clampX(newX));
                                unblockButton.setY(clampY(newY));
                            }
                        }

                    } else if (action == MotionEvent.ACTION_UP) {
                        // The centre is stored as a fraction of the screen. Example: x of 500,
                        // width 80 and screen width 1080 store (500 + 40) / 1080 = 0.5.
                        // updateUnblockState reads this back.
                        if (dragging) {
                            ScreenSettings.getInstance().store
                                    .putFloat("UnBlockBtnRelativeCenterX", (unblockButton.getX()
                                            + (unblockButton.getMeasuredWidth() / 2.0f)) / (float) screenWidth);
                            ScreenSettings.getInstance().store
                                    .putFloat("UnBlockBtnRelativeCenterY", (unblockButton.getY()
                                            + (unblockButton.getMeasuredHeight() / 2.0f)) / (float) screenHeight);
                        }
                        dragging = false;
                        // When the tip layout is showing, the button is not dimmed.
                        if (draggingGroup.getVisibility() != View.VISIBLE) {
                            scheduleFade();
                        }
                    }
                    // Returning false leaves the events to the long-click and click handling as
                    // well.
                    return false;
                }
            });
        }
        // Incoming-call unblocking uses two routes: the call-state listener and a one-second
        // audio-mode poll.
        if (ScreenSettings.getInstance().isIncomingCallEnabled()) {
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                } catch (SecurityException e) {
                    if (PermissionHelper.isAnyDenied(new String[]{Manifest.permission.CALL_PHONE})) {
                        ScreenSettings.getInstance().store.putBoolean("IncomingCall", false);
                    }
                } catch (Exception e) {
                }
            }
            if (handler != null) {
                handler.removeMessages(CHECK_AUDIO_MODE);
                handler.sendEmptyMessageDelayed(CHECK_AUDIO_MODE, 1000);
            }
        }
        unblockStateApplied = false;

        // View.VISIBLE is 0, so this checks that no system UI visibility flags are set on the
        // button. In that case the system UI listener is installed and updateUnblockState is not
        // called here. Otherwise the listeners are cleared and updateUnblockState runs at once.
        if (useOverlayFlags && unblockButton.getSystemUiVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (insetsListener == null) {
                    insetsListener = new InsetsVisibilityListener(this, 0);
                }
                unblockButton.setOnApplyWindowInsetsListener(insetsListener);
            } else {
                unblockButton.setOnSystemUiVisibilityChangeListener(visibilityListener);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                unblockButton.setOnApplyWindowInsetsListener(null);
            } else {
                unblockButton.setOnSystemUiVisibilityChangeListener(null);
            }
            updateUnblockState();
        }

    }

    /**
     * The countdown lives in its own small window added with countDownParams, not inside
     * rootFrame. Any old countdown window and content view are removed first, so only one
     * countdown window exists at a time.
     */
    public final void showCountdownView() {
        mode = 1;
        AppUtils.retryLimit = 1;
        try {
            if (countDownView != null && countDownView.getParent() != null) {
                windowManager.removeView(countDownView);
                countDownView = null;
            }
        } catch (Exception e) {
        }

        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(null);
            if (rootFrame != null) {
                rootFrame.removeView(contentView);
            }
            contentView = null;
        }
        LayoutInflater li = LayoutInflater.from(AppUtils.appContext);
        countDownView = (ViewGroup) li.inflate(R.layout.count_down, null, false);
        countDownIcon = countDownView.findViewById(R.id.count_down_icon);
        windowManager.addView(countDownView, countDownParams);
    }

    /**
     * Draws the dragged view at 1.2 times its size. Example: an 80 by 80 view touched at (20, 30)
     * gives a 96 by 96 shadow with its touch point at (24, 36), so the finger stays over the same
     * spot.
     */
    public final class ShadowBuilder extends View.DragShadowBuilder {
        public ShadowBuilder(ImageView v) {
            super(v);
        }

        @Override
        public final void onDrawShadow(Canvas canvas) {
            canvas.scale(1.2f, 1.2f);
            View v = getView();
            if (v != null) {
                v.draw(canvas);
            }
        }

        @Override
        public final void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            View v = getView();
            if (v != null) {
                shadowSize.set((int) (v.getWidth() * 1.2f), (int) (v.getHeight() * 1.2f));
                shadowTouchPoint.set((int) (touchX * 1.2f), (int) (touchY * 1.2f));
            }
        }
    }

    /**
     * Keeps x between -buttonPadding and screenWidth minus (width minus buttonPadding). Example:
     * padding 16, width 80 and screen width 1080 give a range of -16 to 1016.
     */
    public final float clampX(float unclampedX) {
        float x;
        if (unclampedX < -buttonPadding) {
            x = -buttonPadding;
        } else if (unclampedX + unblockButton.getMeasuredWidth() - buttonPadding > screenWidth) {
            x = screenWidth - (unblockButton.getMeasuredWidth() - buttonPadding);
        } else {
            x = unclampedX;
        }
        return x;
    }


    /**
     * The status bar counts as large when it is taller than 24 dp; at density 3 that means more
     * than 72 px. Then y uses the same range rule as clampX. Otherwise both bounds shift down by
     * the status bar height, so with 63 px and padding 16 the top limit becomes 47.
     */
    public final float clampY(float unclampedY) {
        boolean isLargeCutout = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                int resourceId = getResources()
                        .getIdentifier("status_bar_height", "dimen", "android");
                int statusBarInsetHeight = 0;
                if (resourceId > 0) {
                    statusBarInsetHeight = getResources().getDimensionPixelSize(resourceId);
                }
                isLargeCutout = statusBarInsetHeight > (24 * ScreenUtils.getDensity(this));
            } catch (Exception e) {
            }

        }
        float y;
        if (isLargeCutout) {
            if (unclampedY < -buttonPadding) {
                y = -buttonPadding;
            } else if (unclampedY + unblockButton.getMeasuredHeight() - buttonPadding > screenHeight) {
                y = screenHeight - (unblockButton.getMeasuredHeight() - buttonPadding);
            } else {
                y = unclampedY;
            }
        } else {
            final int cutout;
            if (AppUtils.getScreenCategory() == 2) {
                cutout = AppUtils.getStatusBarHeight(true);
                AppUtils.getNavigationBarHeight();
            } else {
                cutout = AppUtils.getStatusBarHeight(true);
            }
            if (unclampedY < -buttonPadding + cutout) {
                y = -buttonPadding + cutout;
            } else if (unclampedY + unblockButton.getMeasuredHeight() - buttonPadding > screenHeight + cutout) {
                y = screenHeight + cutout - (unblockButton.getMeasuredHeight() - buttonPadding);
            } else {
                y = unclampedY;
            }
        }
        return y;
    }

    /**
     * True fades the button to 0.2 alpha over 500 ms. False cancels any fade and sets full alpha
     * at once, so touching the button gives immediate feedback.
     */
    public final void setButtonAlpha(boolean unblockStatePending) {
        float targetAlpha;
        if (unblockStatePending) {
            targetAlpha = 0.2f;
        } else {
            targetAlpha = 1.0f;
        }

        if (targetAlpha == 1.0f) {
            if (alphaAnimator != null) {
                alphaAnimator.cancel();
            }
            unblockButton.setAlpha(1.0f);
            return;
        }

        // If the button is already at 0.2, the fade is not restarted.
        if (unblockButton.getAlpha() == targetAlpha) {
            return;
        }

        // 取消之前的动画（防止叠加）
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }

        // 使用 ObjectAnimator 做平滑过渡
        alphaAnimator = ObjectAnimator.ofFloat(
                unblockButton,
                View.ALPHA,
                unblockButton.getAlpha(),
                targetAlpha
        );

        alphaAnimator.setDuration(500);
        alphaAnimator.start();
    }

    /**
     * Removing the pending message first means only the latest call counts, so the button dims 3
     * seconds after the last touch ends or after the block view appears.
     */
    public final void scheduleFade() {
        if (handler == null) {
            return;
        }
        if (handler != null) {
            handler.removeMessages(UPDATE_TOOLTIP_ARROW);
        }
        handler.sendEmptyMessageDelayed(UPDATE_TOOLTIP_ARROW, 3000);
    }

    public final void updateUnblockState() {
        // The screen size is refreshed on every call, even when the layout was already applied.
        updateScreenSize(AppUtils.getScreenCategory());
        if (unblockStateApplied) {
            return;
        }

        // When tips and the floating button are both on, the tip layout fades in with the button
        // placed just above the indicator. Otherwise the button is restored from its saved
        // position.
        if (ScreenSettings.getInstance().store.getBoolean("Tips", true) && ScreenSettings.getInstance().isUnblockFloatingBtn()) {

            AppUtils.fadeInView(tipsView, 0, null);
            draggingGroup.setVisibility(View.VISIBLE);
            unblockButton.setVisibility(View.INVISIBLE);

            AppUtils.fadeInView(unblockButton, 0, null);
            AppUtils.fadeInView(indicatorView, 0, null);
            AppUtils.fadeInView(unblockButtonMsg, 0, null);
            AppUtils.fadeInView(unblockRegion, 0, new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The pulse starts only after the region has faded in. When the overlay is not
                    // focusable, the button is placed here, after layout, rather than below.
                    startPulseAnimation();
                    if (useOverlayFlags) {
                        return;
                    }
                    int[] point = new int[2];
                    indicatorView.getLocationInWindow(point);
                    // Despite the names, these are the button's top-left coordinates. Example: an
                    // indicator at (100, 800) with width 60 and an 80 px button give x = 100 + 60
                    // - 40 = 120 and y = 800 - 80 = 720. The stored centre is then (120 + 40) /
                    // screenWidth.
                    int btnCenterX = point[0] + indicatorView.getMeasuredWidth()
                            - unblockButton.getMeasuredWidth() / 2;
                    int btnCenterY = point[1] - unblockButton.getMeasuredHeight();
                    unblockButton.setX(clampX(btnCenterX));
                    unblockButton.setY(clampY(btnCenterY));
                    ScreenSettings.getInstance().store
                            .putFloat("UnBlockBtnRelativeCenterX", (btnCenterX
                                    + (unblockButton.getMeasuredWidth() / 2.0f)) / (float) screenWidth);
                    ScreenSettings.getInstance().store
                            .putFloat("UnBlockBtnRelativeCenterY", (btnCenterY
                                    + (unblockButton.getMeasuredHeight() / 2.0f)) / (float) screenHeight);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            if (useOverlayFlags) {
                int[] point = new int[2];
                indicatorView.getLocationInWindow(point);
                int btnCenterX = point[0] + indicatorView.getMeasuredWidth()
                        - unblockButton.getMeasuredWidth() / 2;

                int btnCenterY = point[1] - unblockButton.getMeasuredHeight();
                unblockButton.setX(clampX(btnCenterX));
                unblockButton.setY(clampY(btnCenterY));

                ScreenSettings.getInstance().store
                        .putFloat("UnBlockBtnRelativeCenterX", (btnCenterX
                                + (unblockButton.getMeasuredWidth() / 2.0f)) / (float) screenWidth);
                ScreenSettings.getInstance().store
                        .putFloat("UnBlockBtnRelativeCenterY", (btnCenterY
                                + (unblockButton.getMeasuredHeight() / 2.0f)) / (float) screenHeight);

            }

        } else {
            if (ScreenSettings.getInstance().isUnblockFloatingBtn()) {
                unblockButton.setVisibility(View.VISIBLE);
                // The defaults put the button's centre on the left edge, halfway down. Example:
                // with height 2400 and an 80 px button, y = 1200 - 40 = 1160, and x = -40 is
                // clamped to -buttonPadding.
                float btnCenterX = ScreenSettings.getInstance().store.getFloat("UnBlockBtnRelativeCenterX", 0.0f);
                float btnCenterY = ScreenSettings.getInstance().store.getFloat("UnBlockBtnRelativeCenterY", 0.5f);
                float btnCenterX2 = btnCenterX * screenWidth - (unblockButton.getMeasuredWidth() / 2.0f);
                float btnCenterY2 = btnCenterY * screenHeight - (unblockButton.getMeasuredHeight() / 2.0f);
                unblockButton.setX(clampX(btnCenterX2));
                unblockButton.setY(clampY(btnCenterY2));
            } else {
                unblockButton.setVisibility(View.GONE);
            }
            indicatorView.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
            unblockButtonMsg.setVisibility(View.GONE);
            unblockRegion.setVisibility(View.GONE);
            unblockRegionRoot.setVisibility(View.GONE);
            draggingGroup.setVisibility(View.GONE);

            scheduleFade();
            setButtonAlpha(false);

            // toastShown is never reset in this class, so the blocked-screen toast appears only
            // once per service instance.
            if (!toastShown) {
                toastLayout = contentView.findViewById(R.id.toast_layout);
                toastLayout.setVisibility(View.VISIBLE);
                TextView textView = toastLayout.findViewById(R.id.text);
                textView.setText(R.string.touch_screen_blocked);
                ImageView image = toastLayout.findViewById(R.id.image);
                image.setImageResource(R.drawable.ic_block_screen);
                image.setVisibility(View.VISIBLE);
                AppUtils.fadeOutView(toastLayout, 2000);
                toastShown = true;
            }
        }

        unblockStateApplied = true;
    }

    /**
     * Removes the block overlay. A failed removal is logged rather than thrown, and rootFrame is
     * cleared either way.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (windowManager != null && rootFrame != null) {
            try {
                windowManager.removeView(rootFrame);
            } catch (Exception e) {
                ErrorLogger.logError(e, new StringBuilder("onDestroy "), "BlockScreenService");
            }
            rootFrame = null;
        }

        if (handler != null) {
            // A null token removes every queued message and callback, so no countdown tick, fade
            // or audio poll reaches the destroyed service.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Public entry point. If overlay permission is missing, it requests it and returns without
     * starting the service. Otherwise it starts the service with BLOCK_SCREEN_ACTION, using
     * startForegroundService on Android O and later.
     */
    public static void startBlockScreen(Context context) {
        if(context==null){
            return;
        }

        if (!RomPermissionUtils.canDrawOverlaysCompat(context)) {
            AppUtils.requestOverlayPermission(context,
                    context.getString(R.string.boom_menu_block_screen), true);
            return;
        }

        final Intent intent = new Intent(context, BlockScreenService.class);
        intent.setAction(BLOCK_SCREEN_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Builds the same start intent from the application context, without the permission check that
     * startBlockScreen makes.
     */
    public static Intent createBlockIntent() {
        Intent intent = new Intent(AppUtils.appContext, BlockScreenService.class);
        intent.setAction(BLOCK_SCREEN_ACTION);
        return intent;
    }


}
