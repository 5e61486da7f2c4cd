/*
 * Keeps a draggable floating button on screen in an overlay window and turns touches on it into
 * configured actions. Taps, swipes and long presses ask gestureActions for a BoomMenuItem, then
 * run a back, lock-screen or menu action directly or pass the item to FloatingActionActivity.
 * onCreate inflates the views, sets the overlay window types and registers a system screen
 * receiver and a local action receiver; onStartCommand calls initialize, which sizes the icon,
 * loads its image, adds the windows and builds the GestureHandler. The position lives in
 * iconParams and is saved as the icon center's fraction of the screen, while MainHandler on the
 * main looper runs the delayed work: long press, idle fade, auto move, unhide, icon rotation and
 * weather display. updateAutoHide decides visibility from fullscreen state, the foreground app,
 * orientation, temporary hides and recording state.
 */
package com.welsaro.screenlock;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.iigo.library.ClockView;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.item.BoomMenuItem;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderService;
import com.welsaro.screenlock.weather.WeatherInfo;
import com.welsaro.screenlock.widget.AnalogClockView;
import com.welsaro.screenlock.widget.BoomMenuRelativeLayout;
import com.welsaro.screenlock.widget.DigitalClockView;
import com.welsaro.screenlock.widget.DrawerFrameLayout;

import app.base.BatteryView;
import app.base.KeepAliveService;
import app.base.ClockHandStyle;
import broadcast.LocalBroadcastHelper;
import callbacks.KeyEventCallback;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.BoomMenuWrapper;
import app.util.GestureHandler;
import app.util.IconSettings;
import app.util.QuickSettings;
import app.util.ScreenRecorderSettings;
import app.util.ScreenSettings;
import app.accessibility.RomPermissionUtils;
import app.accessibility.ScreenUtils;
import app.image.ImageLoadCallback;
import app.icon.ImageLoadBuilder;
import app.icon.StorageImageLoader;
import connectivity.ConnectivityListener;
import connectivity.ConnectivityMonitor;
import ui.tooltip.RevealTooltipView;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.widget.TooltipOverlay;
import app.ui.BoomMenuActivity;
import app.ui.FloatingShortcutAnimatorListener;
import app.ui.LayoutChangeListener;
import app.ui.ShortcutAnimatorListener;
import app.ui.ShortcutAnimatorListener2;
import app.ui.ShortcutFadeListener;
import app.ui.ShortcutIconHelper;
import app.ui.ShortcutPaddingAnimatorListener;
import app.ui.ShortcutSlideListener;
import app.ui.VersionReportHelper;
import colorutil.VibrationPattern;
import app.weather.ConnectivityReceiver;
import app.weather.WeatherUpdater;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Extends KeepAliveService, whose stopNow() is called whenever the button cannot or should not
 * run; implementing WeatherUpdater.UpdateCallback lets loadIcon pass this service to the updater
 * as its displayTarget.
 */
public class FloatingShortcutService extends KeepAliveService implements WeatherUpdater.UpdateCallback {
    public static final int defaultArg = 0;

    static final String TAG = "FloatingShortcutService";
    /**
     * Message codes for MainHandler. Weather results with status 0 or 6 arrive at once as
     * MSG_UPDATE_WEATHER; any other status arrives 5 s later as MSG_INVALID_WEATHER_STATUS.
     * handleMessage runs the same branch for both.
     */
    private static final int MSG_UPDATE_WEATHER = 1;
    private static final int MSG_INVALID_WEATHER_STATUS = 2;
    /**
     * Queued by scheduleLongPress and removed by cancelMoveAnimation. onTouch, the tap handlers
     * and the long-press handler all call cancelMoveAnimation, so lifting the finger before the
     * timeout drops a pending long press.
     */
    private static final int MSG_LONG_PRESS = 3;
    /**
     * Queued by scheduleIdle after FloatingShortcutIdleTime (default 5000 ms). Its handler sets
     * idle and fades the icon through updateAlpha, and the next onDown starts the countdown again.
     */
    private static final int MSG_IDLE = 10;
    /**
     * Queued 60 s ahead by scheduleAutoMove. Each run either nudges the icon by half its size or
     * undoes the previous nudge, then queues the next run.
     */
    private static final int MSG_AUTO_MOVE = 11;
    /**
     * Queued by setTemporarilyHidden when it hides the button; its handler calls
     * setTemporarilyHidden(false) to bring the button back.
     */
    private static final int MSG_UNHIDE = 13;
    /**
     * Drives rotation for source type 9 icons: scheduleIconChange queues it, and updateMultiIcon
     * handles it and queues the next one.
     */
    private static final int MSG_UPDATE_MULTI_ICON = 14;

    /**
     * loadIcon creates the clock and battery widgets inside normalGroup for source types 8 and 11.
     * initialize and onDestroy remove them and null these fields, so a new icon starts from an
     * empty group.
     */
    public DigitalClockView digitalClock;
    public ClockView clockView;
    public BatteryView batteryView;
    /**
     * Root view of the button window. initialize adds it once with iconParams and onDestroy sets
     * it to null, which is why the handlers test it before use.
     */
    public ViewGroup floatingRoot;
    /**
     * floatingGroup receives the press, release and hide animations. normalGroup holds the icon
     * and widget views and is faded to 0 while the stop-recording panel is shown.
     */
    public ViewGroup floatingGroup;
    /**
     * showMoveTooltip dismisses and clears this before it shows its own overlay.
     */
    public RevealTooltipView pendingTask;
    /**
     * Panel group shown while recording when the recorder's floating-button visibility is 2;
     * stopScreenRecord hides it again.
     */
    public ViewGroup notifyGroup;
    /**
     * Created at the end of initialize, so touches before the first successful initialize have no
     * detector. touchListener reads its detector and listener.
     */
    public GestureHandler gestureHelper;
    public ViewGroup normalGroup;
    /**
     * Supplies the BoomMenuItem bound to each gesture. A null result, a placeholder or type 0
     * means nothing usable is configured, and each handler treats these cases in its own way.
     */
    public com.google.android.gms.internal.measurement.FloatingButtonActions gestureActions;
    /**
     * Full-screen window that hosts the stack of boom menus. showBoomMenuAt creates it on first
     * use, and closeBoomMenu or closeAllBoomMenus removes it once the stack is empty.
     */
    public BoomMenuRelativeLayout boomMenuLayout;
    /**
     * Full-screen, non-touchable window under the button that shows the drag path and the tooltip;
     * setLayoutVisible switches it between VISIBLE and GONE.
     */
    public ViewGroup backgroundGroup;
    public View fakeGroup;
    /**
     * Draws the finger trail: setPath(pathPoints) while dragging, and setPath(null) once the
     * position is settled.
     */
    public DrawerFrameLayout drawerPanel;
    /**
     * Invisible window used only to detect fullscreen mode: updateAutoHide treats its top at
     * screen y 0 as fullscreen. It is created only when the icon turns on auto-hide in fullscreen.
     */
    public FrameLayout fullscreenHider;
    /**
     * Weather text for source type 3; loadIcon hides and empties it for every other type.
     */
    public TextView currentTemp;
    public TextView maxMinTemp;
    public TextView statusText;
    public TextView debugView;
    /**
     * Stop-recording control. isPanelShown reports its visibility, and the gestures check that to
     * decide whether a tap should stop recording instead of running an action.
     */
    public View stopRecording;
    /**
     * Current icon settings, loaded in initialize; most methods return early while it is null.
     */
    public IconInfo iconInfo;
    /**
     * Resting position of the icon window. In mode 1 the icon returns here and saveIconPosition
     * stores it, while iconParams may still hold a position from the middle of a drag.
     */
    public float iconX;
    public float iconY;
    /**
     * Screen size from ScreenUtils.computeScreenSize, refreshed on each orientation change; saved
     * positions are stored as fractions of these values.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Window width and height of the button, computed in initialize from the launcher icon size
     * and iconInfo.mScale.
     */
    public int iconWidth;
    /**
     * Transparent padding around a scaled-down image so the window keeps the launcher icon size.
     * clampPosition and animateToEdge shift this padding, and the window x can then go below 0.
     */
    public int iconInset;
    /**
     * Top of the boomMenus stack, the menu currently shown.
     */
    public BoomMenuWrapper currentBoomMenu;
    /**
     * Offset applied by the last auto-move nudge. A non-zero value means the icon is displaced,
     * and resetAutoMove will subtract it.
     */
    public int autoMoveX;
    public int autoMoveY;
    /**
     * Built in initialize: over 50 ms the view scales to 90% on press and back to 100% on release,
     * both around its center and held after they end.
     */
    public AnimationSet pressAnimation;
    public AnimationSet releaseAnimation;
    public Set<String> autoHideAppList;
    public Set<String> autoShowAppList;
    /**
     * MainHandler on the main looper. It is null after onDestroy, so every scheduling method
     * checks it first.
     */
    public MainHandler handler;
    /**
     * Tooltip overlay that showMoveTooltip adds to backgroundGroup. hideRunnable clears it, and so
     * do the SHOW_ICON and HIDE_ICON broadcasts.
     */
    public TooltipOverlay tooltipView;
    public WindowManager windowManager;
    /**
     * The one position animation in progress, from moveToEdge or animateToEdge. onDown checks
     * isStarted() to tell a touch that interrupts a move-back from a fresh press.
     */
    public ValueAnimator moveAnimator;
    public ImageView iconView;
    public ImageView errorIconView;
    /**
     * Runs the clock widget's timer task once a minute. startClockTimer replaces it, and it is
     * cancelled whenever the button is hidden or the screen goes off.
     */
    public Timer clockTimer;
    public AnalogClockView analogClock;
    /**
     * Layout of the button window; x and y are the icon position in pixels from the top-left. On
     * API 26 and above onCreate replaces TYPE_SYSTEM_ALERT with TYPE_APPLICATION_OVERLAY, and does
     * the same for the other three windows.
     */
    public final WindowManager.LayoutParams iconParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);
    /**
     * Not touchable, so touches reach the apps below while the path or tooltip is drawn.
     */
    public final WindowManager.LayoutParams backgroundParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            PixelFormat.TRANSLUCENT);
    /**
     * One pixel wide, full height and not touchable. Nothing is drawn in it; updateAutoHide only
     * reads its location on screen.
     */
    public final WindowManager.LayoutParams fullscreenParams = new WindowManager.LayoutParams(
            1,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSPARENT);
    /**
     * Flags start at 0; showBoomMenuAt adds or clears FLAG_NOT_FOCUSABLE before adding the menu
     * window.
     */
    public final WindowManager.LayoutParams boomMenuParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 0, PixelFormat.TRANSLUCENT);
    /**
     * Package of the app in front, as reported by the accessibility broadcast. initialize(true)
     * sets the marker fromReCreate until a real package arrives.
     */
    public String foregroundPackage = "";
    /**
     * On release in mode 1 the icon slides back along its drag path unless a long press locked the
     * new spot. In mode 2 it snaps to the nearer side edge, in mode 3 dragging does not move it,
     * and in 0 and any other mode it stays where dropped.
     */
    public int interactionMode = 1;
    /**
     * Taken from iconInfo.mLockMethod. With 1 a double tap runs showMoveTooltip; with 0 a single
     * tap that has no action does.
     */
    public int lockMethod = 0;
    /**
     * Set by a long press during a mode 1 drag, so onTouch confirms or locks the new position
     * instead of sliding back; onDown clears it.
     */
    public boolean positionLockPending = false;
    /**
     * Set in onCreate to 1.1 times the scaled system touch slop; in onScroll2, movement past it
     * re-arms the long-press timer.
     */
    public float touchSlop = 0.0F;
    /**
     * Same values as Configuration.orientation, which onConfigurationChanged passes in: 1 for
     * portrait, 2 for landscape. It selects branches in setIconEdge, the auto-move bounds and the
     * portrait and landscape auto-hide settings.
     */
    public int orientation = 1;
    public int iconHeight = 0;
    public int paddingY = 0;
    public int paddingX = 0;
    /**
     * True between SCREEN_OFF and SCREEN_ON; auto move and icon rotation do nothing while it is
     * set.
     */
    public boolean screenOff = false;
    /**
     * Stack of open boom menus, newest last; closing the top one shows the previous one again.
     */
    public final ArrayList<BoomMenuWrapper> boomMenus = new ArrayList<>();
    /**
     * Next auto-move direction: 0 up, 1 down, 2 left, 3 right, wrapping modulo 4.
     */
    public int moveStep = 0;
    /**
     * loadIcon creates it for source type 3; it is stopped when another type loads or the service
     * is destroyed.
     */
    public WeatherUpdater weatherUpdater = null;
    /**
     * Every drag sample, holding the window position and the icon paddings at that moment;
     * moveToEdge animates over its indices.
     */
    public final ArrayList<ClockHandStyle> touchPoints = new ArrayList<>();
    /**
     * Samples that drawerPanel shows. They are added only while tracking is on and cleared at the
     * start of a fresh touch.
     */
    public final ArrayList<ClockHandStyle> pathPoints = new ArrayList<>();
    /**
     * False until the first successful initialize. It guards adding floatingRoot to the window
     * manager, and updateAutoHide and updateForegroundService do nothing before it is set.
     */
    public boolean initialized = false;
    /**
     * Last time showMoveTooltip acted; calls within 750 ms of it are ignored.
     */
    public long lastTapTime = System.currentTimeMillis();
    /**
     * True once onScroll2 has seen movement in the current touch; a finished tap or double tap
     * clears it.
     */
    public boolean dragging = false;
    /**
     * Set by the long-press message, so a single tap confirmed afterwards is ignored.
     */
    public boolean longPressed = false;
    /**
     * Set when a swipe action runs; onTouch then slides the icon back with no idle delay.
     */
    public boolean swiping = false;
    /**
     * Alpha the last updateAlpha animation ended at; the next animation starts from it, and it
     * begins at -1.
     */
    public float currentAlpha = -1.0F;
    /**
     * Set by MSG_IDLE and cleared by scheduleIdle. When idle fading is enabled, updateAlpha
     * multiplies the alpha by the idle percentage while this is set.
     */
    public boolean idle = false;
    /**
     * True while a HIDE_BUTTON_TEMP hide is in force; showRunnable and updateAutoHide keep the
     * button hidden while it is set.
     */
    public boolean hiddenTemporarily = false;

    /**
     * Receives the gesture callbacks from GestureHandler and the release from touchListener; all
     * of them read and change the enclosing service's shared drag state.
     */
    public final GestureHandler.GestureListener gestureListener = new GestureHandler.GestureListener() {
        // Raw position where the finger last moved farther than touchSlop; each such move re-arms
        // the long-press timer.
        public float lastX;
        public float lastY;
        // Finger position minus the window position at ACTION_DOWN, so the icon keeps its offset
        // under the finger instead of jumping its corner to it.
        public float offsetX;
        public float offsetY;
        // Whether the drag path is drawn in this touch: FBTrack is on and the mode is 1 or 2. It
        // is fixed at ACTION_DOWN.
        public boolean trackEnabled;

        @Override
        public final boolean onSingleTapConfirmed2() {
            FloatingShortcutService service = FloatingShortcutService.this;
            // A long press already fired in this touch, so the release that ended it is not
            // treated as a tap.
            if (service.longPressed) {
                return false;
            }
            VersionReportHelper.reportVersionCheck();
            View root = service.floatingRoot;
            if (root != null) {
                root.playSoundEffect(SoundEffectConstants.CLICK);
            }
            boolean panelShown = isPanelShown(service);
            boolean gotoActivity = true;
            // While recording with visibility setting 2 the button is the stop control, so the tap
            // only stops recording and tells the recorder service to stop.
            if (panelShown && ScreenRecorderSettings.getInstance().getFloatingButtonVisibility() == 2) {
                stopScreenRecord(service, true);
            } else {
                BoomMenuItem actionInfo = service.gestureActions.singleTap();
                // No action is configured for the tap; with lock method 0 the tap falls back to
                // showMoveTooltip.
                if (actionInfo == null) {
                    if (service.lockMethod == 0) {
                        showMoveTooltip(service);
                    }
                } else if (!actionInfo.isPlaceholder()) {
                    int shortcutCustomId = actionInfo.customId;
                    if (shortcutCustomId == 14) {
                        showMoveTooltip(service);
                    } else if (shortcutCustomId == 12) {
                        runBackAction(service);
                    } else if (shortcutCustomId == 22) {
                        runLockScreenAction(service);
                    } else if (shortcutCustomId == 16) {
                        showBoomMenu(service, 100L,
                                service.getString(R.string.floating_button_action_single_tap), true);
                    } else {
                        if (shortcutCustomId == 7) {
                            // The helper returns true when it started the capture itself; only a
                            // false result falls through to the activity.
                            gotoActivity = !AppUtils.startScreenCaptureIfPermitted(service);
                        } else if (shortcutCustomId == 38) {
                            gotoActivity = !AppUtils.startScreenRecording(service,
                                    ScreenRecorderSettings.getInstance().isCountdownEnabled());
                        }
                        if (gotoActivity) {
                            AppUtils.checkBackgroundStartAllowed(service);
                            // Request code 2000 and menu id 100 identify the single tap. The other
                            // gestures pair the same way: double tap 2001/101, long press
                            // 2002/102, swipe up 2003/103, down 2004/104, right 2005/105, left
                            // 2006/106.
                            FloatingActionActivity.performMenuAction(service, 2000, 100L,
                                    service.getString(R.string.floating_button_action_single_tap), actionInfo);
                        }
                    }
                }
            }
            // The tap ends the touch, so the drag flag is cleared and any move animation and
            // pending long press are dropped.
            service.dragging = false;
            cancelMoveAnimation(service);
            return false;
        }

        @Override
        public final void onShowPress2() {
        }

        @Override
        public final void onSwipeUp() {
            VersionReportHelper.reportVersionCheck();
            FloatingShortcutService service = FloatingShortcutService.this;
            if (!isPanelShown(service) || ScreenRecorderSettings.getInstance().getFloatingButtonVisibility() != 2) {
                BoomMenuItem actionInfo = service.gestureActions.swipeUp();
                if (actionInfo != null && !actionInfo.isPlaceholder()) {
                    boolean gotoActivity = true;
                    // Set before the action runs, so the release that follows slides the icon back
                    // at once.
                    service.swiping = true;
                    if (!actionInfo.isPlaceholder()) {
                        int shortcutCustomId = actionInfo.customId;
                        if (shortcutCustomId == 12) {
                            runBackAction(service);
                        } else if (shortcutCustomId == 22) {
                            runLockScreenAction(service);
                        } else if (shortcutCustomId == 16) {
                            showBoomMenu(service, 103L,
                                    service.getString(R.string.floating_button_action_swipe_up), true);
                        } else {
                            if (shortcutCustomId == 7) {
                                gotoActivity = !AppUtils.startScreenCaptureIfPermitted(service);
                            } else if (shortcutCustomId == 38) {
                                gotoActivity = !AppUtils.startScreenRecording(service,
                                        ScreenRecorderSettings.getInstance().isCountdownEnabled());
                            }
                            if (gotoActivity) {
                                AppUtils.checkBackgroundStartAllowed(service);
                                Context context = FloatingShortcutService.this;
                                FloatingActionActivity.performMenuAction(context, 2003, 103L,
                                        context.getString(R.string.floating_button_action_swipe_up), actionInfo);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public final boolean onDoubleTapEvent2() {
            return false;
        }

        @Override
        public final void onTouch(MotionEvent motionEvent) {
            FloatingShortcutService service = FloatingShortcutService.this;
            View root = service.floatingRoot;
            if (root == null) {
                return;
            }
            root.setPressed(false);
            service.floatingGroup.startAnimation(service.releaseAnimation);
            // This also removes the pending long press, so releasing before the timeout never
            // fires it.
            cancelMoveAnimation(service);
            service.scheduleAutoMove();
            int mode = service.interactionMode;
            ArrayList<ClockHandStyle> pathPoints = service.pathPoints;
            if (mode == 1) {
                // On API 31 and above the path overlay is hidden and the drawn path cleared as
                // soon as the finger lifts.
                if (Build.VERSION.SDK_INT >= 31) {
                    service.setLayoutVisible(false);
                    pathPoints.clear();
                }
                // A long press during the drag asked to keep the new spot. With
                // UpdateFloatingButtonPositionDlg on (default true) the path and icon are hidden
                // and FloatingButtonPosChangeConfirmActivity starts. The RETURN_BUTTON_POS and
                // CHANGE_BUTTON_POS branches in actionReceiver show the icon again and slide it
                // back or lock the spot. With the preference off the spot is locked at once.
                if (service.positionLockPending) {
                    if (AppSettings.getInstance().prefs.getBoolean("UpdateFloatingButtonPositionDlg", true)) {
                        service.drawerPanel.setPath(null);
                        service.setIconVisible(false);
                        Intent intent = new Intent(service, FloatingButtonPosChangeConfirmActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
                        // service context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        service.startActivity(intent);
                    } else {
                        lockPosition(service);
                    }
                } else {
                    // No lock was requested, so the icon slides back along the path: at once after
                    // a swipe, otherwise after the move-back idle time.
                    moveToEdge(service, !service.swiping);
                }
            } else if (mode == 2) {
                if (Build.VERSION.SDK_INT >= 31) {
                    service.setLayoutVisible(false);
                    pathPoints.clear();
                }
                if (service.dragging) {
                    // The edge is chosen from the finger's x minus the offset taken at
                    // ACTION_DOWN, which is the icon's left edge as dragged; y stays where it was
                    // dragged.
                    int amount = (int) (motionEvent.getRawX() - offsetX);
                    motionEvent.getRawY();
                    service.animateToEdge(amount, !service.swiping);
                }
            } else if (mode != 3 && service.dragging) {
                if (mode == 0) {
                    WindowManager.LayoutParams params = service.iconParams;
                    service.iconX = params.x;
                    service.iconY = params.y;
                }
                service.drawerPanel.setPath(null);
                service.saveIconPosition();
            }
        }

        @Override
        public final boolean shouldHandleSingleTapUp() {
            return false;
        }

        @Override
        public final boolean onScroll2(MotionEvent motionEvent) {
            FloatingShortcutService service = FloatingShortcutService.this;
            View root = service.floatingRoot;
            if (root == null) {
                return false;
            }
            root.setPressed(false);
            service.dragging = true;
            // The path overlay becomes visible as soon as the drag starts.
            if (trackEnabled) {
                service.setLayoutVisible(true);
            }
            float distanceX = motionEvent.getRawX() - lastX;
            float distanceY = motionEvent.getRawY() - lastY;
            // Moves within touchSlop do not count, so a finger that rests after moving can still
            // reach the long press that asks for a position lock.
            if (Math.abs(distanceX) > service.touchSlop || Math.abs(distanceY) > service.touchSlop) {
                lastX = motionEvent.getRawX();
                lastY = motionEvent.getRawY();
                scheduleLongPress(service, true);
            }
            // In mode 3 the icon stays fixed, even though dragging is set and the long press was
            // re-armed.
            if (service.interactionMode == 3) {
                return false;
            }
            // clampPosition writes the clamped position into iconParams and updates the window, so
            // the sample below reads the final position, not the raw finger position.
            service.clampPosition((int) (motionEvent.getRawX() - offsetX), (int) (motionEvent.getRawY() - offsetY));
            // ClockHandStyle serves as the sample record. faceAlpha and tickCount hold the window
            // x and y, handLength the pressure, handWidth and pivotRadius the touch size scaled by
            // the icon scale percent, and the four color fields the icon's left, right, top and
            // bottom padding.
            ClockHandStyle point = new ClockHandStyle();
            WindowManager.LayoutParams params = service.iconParams;
            point.faceAlpha = params.x;
            point.tickCount = params.y;
            point.handLength = motionEvent.getPressure();
            point.handWidth = motionEvent.getTouchMajor() * service.iconInfo.mScale / 100.0F;
            point.pivotRadius = motionEvent.getTouchMinor() * service.iconInfo.mScale / 100.0F;
            motionEvent.getAxisValue(MotionEvent.AXIS_DISTANCE);
            motionEvent.getAxisValue(MotionEvent.AXIS_TILT);
            motionEvent.getOrientation();
            point.hourHandColor = service.iconView.getPaddingLeft();
            point.minuteHandColor = service.iconView.getPaddingRight();
            point.secondHandColor = service.iconView.getPaddingTop();
            point.ticksColor = service.iconView.getPaddingBottom();
            // Every sample goes into touchPoints. When tracking, the same object also goes into
            // pathPoints, which is how onDown can later tell which touch points belong to the
            // drawn path.
            service.touchPoints.add(point);
            if (trackEnabled) {
                ArrayList<ClockHandStyle> pathPoints = service.pathPoints;
                pathPoints.add(point);
                service.drawerPanel.setPath(pathPoints);
            }
            return false;
        }

        @Override
        public final boolean onDoubleTap2() {
            VersionReportHelper.reportVersionCheck();
            FloatingShortcutService service = FloatingShortcutService.this;
            if (!isPanelShown(service) || ScreenRecorderSettings.getInstance().getFloatingButtonVisibility() != 2) {
                boolean gotoActivity = true;
                if (service.lockMethod == 1) {
                    showMoveTooltip(service);
                } else {
                    BoomMenuItem actionInfo = service.gestureActions.doubleTap();
                    if (actionInfo != null && !actionInfo.isPlaceholder()) {
                        int shortcutCustomId = actionInfo.customId;
                        if (shortcutCustomId == 12) {
                            runBackAction(service);
                        } else if (shortcutCustomId == 22) {
                            runLockScreenAction(service);
                        } else if (shortcutCustomId == 16) {
                            showBoomMenu(service, 101L,
                                    service.getString(R.string.floating_button_action_double_tap), true);
                        } else {
                            if (shortcutCustomId == 7) {
                                gotoActivity = !AppUtils.startScreenCaptureIfPermitted(service);
                            } else if (shortcutCustomId == 38) {
                                gotoActivity = !AppUtils.startScreenRecording(service,
                                        ScreenRecorderSettings.getInstance().isCountdownEnabled());
                            }
                            if (gotoActivity) {
                                AppUtils.checkBackgroundStartAllowed(service);
                                FloatingActionActivity.performMenuAction(service, 2001, 101L,
                                        service.getString(R.string.floating_button_action_double_tap), actionInfo);
                            }
                        }
                    }
                }
            }
            service.dragging = false;
            cancelMoveAnimation(service);
            return false;
        }

        @Override
        public final void onLongPress2() {
        }

        @Override
        public final void onSwipeLeft() {
            VersionReportHelper.reportVersionCheck();
            FloatingShortcutService service = FloatingShortcutService.this;
            if (!isPanelShown(service) || ScreenRecorderSettings.getInstance().getFloatingButtonVisibility() != 2) {
                BoomMenuItem actionInfo = service.gestureActions.swipeLeft();
                if (actionInfo != null && !actionInfo.isPlaceholder()) {
                    boolean gotoActivity = true;
                    service.swiping = true;
                    if (!actionInfo.isPlaceholder()) {
                        int shortcutCustomId = actionInfo.customId;
                        if (shortcutCustomId == 12) {
                            runBackAction(service);
                        } else if (shortcutCustomId == 22) {
                            runLockScreenAction(service);
                        } else if (shortcutCustomId == 16) {
                            showBoomMenu(service, 106L,
                                    service.getString(R.string.floating_button_action_swipe_left), true);
                        } else {
                            if (shortcutCustomId == 7) {
                                gotoActivity = !AppUtils.startScreenCaptureIfPermitted(service);
                            } else if (shortcutCustomId == 38) {
                                gotoActivity = !AppUtils.startScreenRecording(service,
                                        ScreenRecorderSettings.getInstance().isCountdownEnabled());
                            }
                            if (gotoActivity) {
                                AppUtils.checkBackgroundStartAllowed(service);
                                Context context = FloatingShortcutService.this;
                                FloatingActionActivity.performMenuAction(context, 2006, 106L,
                                        context.getString(R.string.floating_button_action_swipe_left), actionInfo);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public final boolean onFlingComplete() {
            return false;
        }

        @Override
        public final void onSwipeDown() {
            VersionReportHelper.reportVersionCheck();
            FloatingShortcutService service = FloatingShortcutService.this;
            if (!isPanelShown(service) || ScreenRecorderSettings.getInstance().getFloatingButtonVisibility() != 2) {
                BoomMenuItem actionInfo = service.gestureActions.swipeDown();
                if (actionInfo != null && !actionInfo.isPlaceholder()) {
                    boolean gotoActivity = true;
                    service.swiping = true;
                    if (!actionInfo.isPlaceholder()) {
                        int shortcutCustomId = actionInfo.customId;
                        if (shortcutCustomId == 12) {
                            runBackAction(service);
                        } else if (shortcutCustomId == 22) {
                            runLockScreenAction(service);
                        } else if (shortcutCustomId == 16) {
                            showBoomMenu(service, 104L,
                                    service.getString(R.string.floating_button_action_swipe_down), true);
                        } else {
                            if (shortcutCustomId == 7) {
                                gotoActivity = !AppUtils.startScreenCaptureIfPermitted(service);
                            } else if (shortcutCustomId == 38) {
                                gotoActivity = !AppUtils.startScreenRecording(service,
                                        ScreenRecorderSettings.getInstance().isCountdownEnabled());
                            }
                            if (gotoActivity) {
                                AppUtils.checkBackgroundStartAllowed(service);
                                Context context = FloatingShortcutService.this;
                                FloatingActionActivity.performMenuAction(context, 2004, 104L,
                                        context.getString(R.string.floating_button_action_swipe_down), actionInfo);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public final void onSwipeRight() {
            VersionReportHelper.reportVersionCheck();
            FloatingShortcutService service = FloatingShortcutService.this;
            if (!isPanelShown(service) || ScreenRecorderSettings.getInstance().getFloatingButtonVisibility() != 2) {
                BoomMenuItem actionInfo = service.gestureActions.swipeRight();
                if (actionInfo != null && !actionInfo.isPlaceholder()) {
                    boolean gotoActivity = true;
                    service.swiping = true;
                    if (!actionInfo.isPlaceholder()) {
                        int shortcutCustomId = actionInfo.customId;
                        if (shortcutCustomId == 12) {
                            runBackAction(service);
                        } else if (shortcutCustomId == 22) {
                            runLockScreenAction(service);
                        } else if (shortcutCustomId == 16) {
                            showBoomMenu(service, 105L,
                                    service.getString(R.string.floating_button_action_swipe_right), true);
                        } else {
                            if (shortcutCustomId == 7) {
                                gotoActivity = !AppUtils.startScreenCaptureIfPermitted(service);
                            } else if (shortcutCustomId == 38) {
                                gotoActivity = !AppUtils.startScreenRecording(service,
                                        ScreenRecorderSettings.getInstance().isCountdownEnabled());
                            }
                            if (gotoActivity) {
                                AppUtils.checkBackgroundStartAllowed(service);
                                Context context = FloatingShortcutService.this;
                                FloatingActionActivity.performMenuAction(context, 2005, 105L,
                                        context.getString(R.string.floating_button_action_swipe_right), actionInfo);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public final boolean onDown(MotionEvent motionEvent) {
            FloatingShortcutService service = FloatingShortcutService.this;
            View root = service.floatingRoot;
            if (root == null) {
                return false;
            }
            root.setPressed(true);
            int mode = service.interactionMode;
            trackEnabled = AppSettings.getInstance().prefs.getBoolean("FBTrack", true) && (mode == 1 || mode == 2);
            mode = service.interactionMode;
            // In modes 1 and 2 a running move animation leaves dragging as it was, so a touch that
            // catches the sliding icon continues the earlier drag.
            if (mode != 1 && mode != 2) {
                service.dragging = false;
            } else {
                ValueAnimator animator = service.moveAnimator;
                if (animator == null || !animator.isStarted()) {
                    service.dragging = false;
                }
            }
            service.longPressed = false;
            service.swiping = false;
            service.positionLockPending = false;
            lastX = motionEvent.getRawX();
            lastY = motionEvent.getRawY();
            WindowManager.LayoutParams params = service.iconParams;
            offsetX = lastX - params.x;
            offsetY = lastY - params.y;
            service.floatingGroup.startAnimation(service.pressAnimation);
            Drawable drawable = service.iconView.getDrawable();
            // Animated icons are set to one-shot in loadIcon, so each press replays them from the
            // first frame.
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable frameAnimation = (AnimationDrawable) drawable;
                frameAnimation.stop();
                frameAnimation.start();
            }
            // scheduleIdle resets idle when idle fading is on, so the updateAlpha that follows
            // lifts the idle dimming.
            service.scheduleIdle();
            service.updateAlpha();
            scheduleLongPress(service, false);
            int currentMode = service.interactionMode;
            boolean trackPath = AppSettings.getInstance().prefs.getBoolean("FBTrack", true)
                    && (currentMode == 1 || currentMode == 2);
            ValueAnimator animator = service.moveAnimator;
            ArrayList<ClockHandStyle> pathPoints = service.pathPoints;
            ArrayList<ClockHandStyle> touchPoints = service.touchPoints;
            // The touch caught a move-back in progress, so it is stopped where it is and the path
            // shown again.
            if (animator != null && animator.isStarted()) {
                service.moveAnimator.cancel();
                service.moveAnimator = null;
                service.setLayoutVisible(true);
                // keep only the touch points that are part of the drawn path
                for (int i = touchPoints.size() - 1; i >= 0; i--) {
                    ClockHandStyle point = touchPoints.get(i);
                    if (point != null && !pathPoints.contains(point)) {
                        touchPoints.remove(i);
                    }
                }
                if (trackPath) {
                    service.drawerPanel.setPath(pathPoints);
                }
            } else {
                // Fresh touch: both lists restart with one sample at the resting position iconX,
                // iconY, with the current paddings.
                touchPoints.clear();
                pathPoints.clear();
                ClockHandStyle point = new ClockHandStyle();
                point.faceAlpha = (int) service.iconX;
                point.tickCount = (int) service.iconY;
                point.handLength = motionEvent.getPressure();
                point.handWidth = motionEvent.getTouchMajor();
                point.pivotRadius = motionEvent.getTouchMinor();
                motionEvent.getAxisValue(MotionEvent.AXIS_DISTANCE);
                motionEvent.getAxisValue(MotionEvent.AXIS_TILT);
                motionEvent.getOrientation();
                point.hourHandColor = service.iconView.getPaddingLeft();
                point.minuteHandColor = service.iconView.getPaddingRight();
                point.secondHandColor = service.iconView.getPaddingTop();
                point.ticksColor = service.iconView.getPaddingBottom();
                touchPoints.add(point);
                pathPoints.add(point);
            }
            return false;
        }
    };

    /**
     * Every event goes to the gesture detector. onTouch is invoked from here for both ACTION_UP and
     * ACTION_CANCEL, so a cancelled touch still clears the pressed state and settles the icon.
     * Returning false leaves the event unconsumed by this listener.
     */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            FloatingShortcutService service = FloatingShortcutService.this;
            // Without a window manager there is no window to move, so events are ignored.
            if (service.windowManager != null && view != null) {
                GestureHandler gestureHandler = service.gestureHelper;
                // The detector sees each event first. If it reports a swipe on this ACTION_UP,
                // swiping is already set when onTouch chooses the move-back delay.
                gestureHandler.detector.onTouchEvent(motionEvent);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    GestureHandler.GestureListener listener = gestureHandler.listener;
                    if (listener != null) {
                        listener.onTouch(motionEvent);
                    }
                }
            }
            return false;
        }
    };

    /**
     * Posted on backgroundGroup to remove the tooltip and hide the overlay. Callers remove any
     * earlier post first so only one is pending.
     */
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            FloatingShortcutService service = FloatingShortcutService.this;
            TooltipOverlay tt = service.tooltipView;
            if (tt != null) {
                tt.dismiss();
                service.tooltipView = null;
            }
            service.setLayoutVisible(false);
        }
    };

    /**
     * Posted 300 ms after setIconVisible(true). When it runs it checks the hide-to-notification
     * setting and the temporary hide again, since either can start during the delay, and only then
     * shows the button and restarts auto move, the clock and icon rotation.
     */
    public final Runnable showRunnable = new Runnable() {
        @Override
        public final void run() {
            if (!AppSettings.getInstance().prefs.getBoolean("FloatingShortcutHideToNotification", false)) {
                FloatingShortcutService service = FloatingShortcutService.this;
                if (!service.hiddenTemporarily) {
                    service.floatingRoot.setVisibility(View.VISIBLE);
                    service.scheduleAutoMove();
                    service.startClockTimer();
                    service.scheduleIconChange(false);
                }
            }
        }
    };

    /**
     * Handles the app's local broadcasts, each matched by its action string without regard to
     * case.
     */
    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            FloatingShortcutService service = FloatingShortcutService.this;
            // The position change was declined, so the icon is shown and slides back along the
            // drag path with no delay.
            if ("com.welsaro.floatingbutton.action.FloatingShortcutService.RETURN_BUTTON_POS".equalsIgnoreCase(action)) {
                service.setIconVisible(true);
                moveToEdge(service, false);
            } else if ("com.welsaro.floatingbutton.action.FloatingShortcutService.CHANGE_BUTTON_POS".equalsIgnoreCase(action)) {
                service.setIconVisible(true);
                lockPosition(service);
            } else if ("com.welsaro.floatingbutton.AppAccessibilityService.action.FOREGROUND_AP_CHANGED".equalsIgnoreCase(action)) {
                service.foregroundPackage = intent.getStringExtra("packageName");
                service.updateAutoHide();
                if (AppSettings.getInstance().prefs.getBoolean("FBHideInCurrentApp", false)) {
                    AppSettings.getInstance().prefs.putBoolean("FBHideInCurrentApp", false);
                    AppAccessibilityService.stopWindowStateChange();
                    startForceShowIcon(context);
                }
            } else if ("com.welsaro.floatingbutton.FloatingShortcutService.action.UPDATE_NOTIFICATION".equalsIgnoreCase(action)) {
                service.updateForegroundService();
            } else if ("com.welsaro.floatingbutton.FloatingShortcutService.action.SHOW_ICON".equalsIgnoreCase(action)) {
                TooltipOverlay tt = service.tooltipView;
                if (tt != null) {
                    tt.dismiss();
                    service.tooltipView = null;
                }
                service.updateAutoHide();
            } else if ("com.welsaro.floatingbutton.FloatingShortcutService.action.HIDE_ICON".equalsIgnoreCase(action)) {
                TooltipOverlay tt = service.tooltipView;
                if (tt != null) {
                    tt.dismiss();
                    service.tooltipView = null;
                }
                service.setIconVisible(false);
            } else if ("com.welsaro.floatingbutton.FloatingShortcutService.action.START_SCREEN_CAPTURE_COUNT_DOWN".equalsIgnoreCase(action)) {
                service.setIconVisible(false);
            } else if ("com.welsaro.floatingbutton.FloatingShortcutService.action.STOP_SCREEN_RECORD".equalsIgnoreCase(action)) {
                stopScreenRecord(service, false);
            } else if ("com.welsaro.floatingbutton.FloatingShortcutService.action.SCREEN_RECORD_START".equalsIgnoreCase(action)) {
                if (ScreenRecorderSettings.getInstance().getFloatingButtonVisibility() == 2) {
                    service.stopRecording.setVisibility(View.VISIBLE);
                    service.normalGroup.setAlpha(0.0F);
                    service.notifyGroup.setBackground(null);
                    service.notifyGroup.setVisibility(View.VISIBLE);
                    service.setIconVisible(true);
                } else if (ScreenRecorderSettings.getInstance().getFloatingButtonVisibility() == 1) {
                    service.stopRecording.setVisibility(View.GONE);
                    service.notifyGroup.setBackground(null);
                    service.notifyGroup.setVisibility(View.GONE);
                    service.setIconVisible(true);
                } else {
                    service.setIconVisible(false);
                    service.stopRecording.setVisibility(View.GONE);
                    service.notifyGroup.setBackground(null);
                    service.notifyGroup.setVisibility(View.GONE);
                }
                service.normalGroup.setVisibility(View.VISIBLE);
            } else if ("com.welsaro.floatingbutton.FloatingShortcutService.action.START_SCREEN_RECORD_COUNT_DOWN".equalsIgnoreCase(action)) {
                service.setIconVisible(true);
            } else if ("com.welsaro.floatingbutton.action.FloatingShortcutService.FINISH_SCREEN_CAPTURE".equalsIgnoreCase(action)) {
                service.setIconVisible(true);
            } else if ("com.welsaro.floatingbutton.action.FloatingShortcutService.FINISH_SCREEN_RECORD".equalsIgnoreCase(action)) {
                service.setIconVisible(true);
            } else if ("com.welsaro.floatingbutton.action.FloatingShortcutService.HIDE_BUTTON_TEMP".equalsIgnoreCase(action)) {
                // The extra defaults to 50000 when missing; setTemporarilyHidden treats the value
                // as seconds.
                long duration = intent.getLongExtra("duration", 50000L);
                service.setTemporarilyHidden(true, duration);
            } else if ("com.welsaro.floatingbutton.action.FloatingShortcutService.UPDATE_MULTIPLE_ICON_CHANGE_FREQUENCY".equalsIgnoreCase(action)) {
                // Restarts rotation so the new interval counts from now.
                service.scheduleIconChange(true);
            } else if ("com.welsaro.floatingbutton.action.FloatingShortcutService.UPDATE_MULTIPLE_ICON".equalsIgnoreCase(action)) {
                IconInfo info = service.iconInfo;
                // Only multi-icon buttons, source type 9, rotate.
                if (info == null || info.mSourceType != 9) {
                    return;
                }
                service.updateMultiIcon();
            } else if ("com.welsaro.floatingbutton.FloatingShortcutService.action.SHOW_NATIVE_BOOM_MENU".equalsIgnoreCase(action)) {
                long boomMenuId = intent.getLongExtra("boom_menu_id", -1L);
                boolean animation = intent.getBooleanExtra("boom_menu_animation", true);
                String title = intent.getStringExtra("boom_menu_title");
                // An id of -1 means the extra is missing, and nothing is shown.
                if (boomMenuId == -1L) {
                    return;
                }
                showBoomMenu(service, boomMenuId, title, animation);
            } else if ("com.welsaro.floatingbutton.FloatingShortcutService.action.UPDATE_ORIENTATION".equalsIgnoreCase(action)) {
                // Defaults to portrait (1) when the extra is missing.
                int orientation = intent.getIntExtra("boom_menu_orientation", 1);
                service.onOrientationChange(orientation);
            } else if ("com.welsaro.floatingbutton.FloatingShortcutService.action.SHOW_NATIVE_BOOM_MENU_FOLDER".equalsIgnoreCase(action)) {
                long boomMenuId = intent.getLongExtra("boom_menu_id", -1L);
                if (boomMenuId == -1L) {
                    return;
                }
                String title = intent.getStringExtra("boom_menu_title");
                int x = intent.getIntExtra("boom_menu_from_x", -1);
                int y = intent.getIntExtra("boom_menu_from_y", -1);
                // Opens a folder menu at the given origin. The source menu id, page index and item
                // index say which entry it came from, and each is -1 when missing.
                int fromType = intent.getIntExtra("boom_menu_from_type", 16);
                long fromBoomMenuId = intent.getLongExtra("boom_menu_from_boom_menu_id", -1L);
                int fromPageIndex = intent.getIntExtra("boom_menu_from_page_index", -1);
                int fromItemIndex = intent.getIntExtra("boom_menu_from_item_index", -1);
                FloatingShortcutService.this.showBoomMenuAt(fromType, x, y, boomMenuId, title, true,
                        fromBoomMenuId, fromPageIndex, fromItemIndex);
            } else if ("com.welsaro.floatingbutton.FloatingShortcutService.action.SHOW_CURRENT_BOOM_MENU".equalsIgnoreCase(action)) {
                // SHOW_CURRENT_BOOM_MENU and HIDE_CURRENT_BOOM_MENU only change the menu window's
                // visibility; the menus on the stack are kept.
                View view = service.boomMenuLayout;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            } else if ("com.welsaro.floatingbutton.FloatingShortcutService.action.HIDE_CURRENT_BOOM_MENU".equalsIgnoreCase(action)) {
                View view = service.boomMenuLayout;
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
            } else if ("com.welsaro.floatingbutton.FloatingShortcutService.action.CURRENT_ALL_BOOM_MENU".equalsIgnoreCase(action)) {
                // Closes only the top menu and shows the one under it, unlike CLOSE_ALL_BOOM_MENU.
                BoomMenuWrapper boomMenu = service.currentBoomMenu;
                if (boomMenu != null) {
                    service.closeBoomMenu(boomMenu);
                }
            } else if ("com.welsaro.floatingbutton.FloatingShortcutService.action.CLOSE_ALL_BOOM_MENU".equalsIgnoreCase(action)) {
                service.closeAllBoomMenus();
            }
        }
    };

    /**
     * Follows the system screen-on and screen-off broadcasts, registered in onCreate.
     */
    public final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            FloatingShortcutService service = FloatingShortcutService.this;
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Only after a real off period: visibility is re-evaluated and the weather updater
                // restarted unless its state is 0.
                if (service.screenOff) {
                    service.updateAutoHide();
                    WeatherUpdater weatherUpdater = service.weatherUpdater;
                    if (weatherUpdater != null && weatherUpdater.state != 0) {
                        weatherUpdater.startUpdate2(false);
                    }
                }
                service.screenOff = false;
                // Any pending tooltip hide is replaced by one that runs now, so no tooltip or path
                // survives the screen change.
                View background = service.backgroundGroup;
                if (background != null) {
                    background.removeCallbacks(service.hideRunnable);
                    service.backgroundGroup.post(service.hideRunnable);
                }
                // Restarts the periodic work stopped at screen off; the icon change runs at once
                // if its interval has already passed.
                service.scheduleIconChange(false);
                service.scheduleAutoMove();
                service.startClockTimer();
                service.setLayoutVisible(false);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Timed work stops while the screen is off; updateMultiIcon and scheduleAutoMove
                // also check screenOff.
                service.screenOff = true;
                View background = service.backgroundGroup;
                if (background != null) {
                    background.removeCallbacks(service.hideRunnable);
                    service.backgroundGroup.post(service.hideRunnable);
                }
                service.cancelAutoMove();
                service.cancelClockTimer();
            }
        }
    };

    /**
     * Intent for the FORCE_SHOW_ICON branch of onStartCommand, used as the content intent of both
     * hidden-button notifications.
     */
    public static Intent createForceShowIntent() {
        Intent intent = new Intent(AppUtils.appContext, FloatingShortcutService.class);
        intent.setAction("com.welsaro.floatingbutton.FloatingShortcutService.action.FORCE_SHOW_ICON");
        return intent;
    }

    /**
     * Asks the running service to hide the button for duration seconds through a local broadcast;
     * it does nothing when the service is not running.
     */
    public static void startHideTemp(Context context, long duration) {
        if (context == null) {
            return;
        }
        if (!isServiceRunning()) {
            return;
        }
        Intent intent = android.support.v4.media.Builders.actionIntent(context, FloatingShortcutService.class,
                "com.welsaro.floatingbutton.action.FloatingShortcutService.HIDE_BUTTON_TEMP");
        intent.putExtra("duration", duration);
        LocalBroadcastHelper.getInstance(context).sendBroadcast(intent);
    }

    public static boolean isServiceRunning() {
        return AppUtils.isServiceRunning(AppUtils.appContext, FloatingShortcutService.class);
    }

    /**
     * Delivers FORCE_SHOW_ICON through onStartCommand rather than a broadcast, using
     * startForegroundService on API 26 and above, where a plain start from the background is not
     * allowed.
     */
    public static void startForceShowIcon(Context context) {
        if (context == null) {
            return;
        }
        if (!isServiceRunning()) {
            return;
        }
        Intent intent = new Intent(context, FloatingShortcutService.class);
        if (context instanceof BoomMenuActivity) {
            intent.putExtra("delayTime", 1000L);
        }
        intent.setAction("com.welsaro.floatingbutton.FloatingShortcutService.action.FORCE_SHOW_ICON");
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Sends SHOW_ICON or HIDE_ICON only when the service is started and the shortcut is enabled.
     */
    public static void toggleIconVisibility(Context context, boolean visibleAction) {
        if (context == null) {
            return;
        }
        if (!AppUtils.isServiceStarted(context, FloatingShortcutService.class)) {
            return;
        }
        if (!AppSettings.getInstance().isShortcutEnabled()) {
            return;
        }
        Intent intent = new Intent(context, FloatingShortcutService.class);
        if (visibleAction) {
            intent.setAction("com.welsaro.floatingbutton.FloatingShortcutService.action.SHOW_ICON");
        } else {
            intent.setAction("com.welsaro.floatingbutton.FloatingShortcutService.action.HIDE_ICON");
        }
        LocalBroadcastHelper.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Broadcasts SHOW_NATIVE_BOOM_MENU_FOLDER with origin type 16, the origin point and the source
     * menu, page and item.
     */
    public static void startBoomMenuFolder(int x, int y, long boomMenuId, String title,
                                           long fromBoomMenuId, int fromPageIndex, int fromItemIndex) {
        Intent intent = new Intent("com.welsaro.floatingbutton.FloatingShortcutService.action.SHOW_NATIVE_BOOM_MENU_FOLDER");
        intent.putExtra("boom_menu_id", boomMenuId);
        intent.putExtra("boom_menu_title", title);
        intent.putExtra("boom_menu_animation", true);
        intent.putExtra("boom_menu_from_x", x);
        intent.putExtra("boom_menu_from_y", y);
        intent.putExtra("boom_menu_from_type", 16);
        intent.putExtra("boom_menu_from_boom_menu_id", fromBoomMenuId);
        intent.putExtra("boom_menu_from_page_index", fromPageIndex);
        intent.putExtra("boom_menu_from_item_index", fromItemIndex);
        LocalBroadcastHelper.getInstance(AppUtils.appContext).sendBroadcastSync(intent);
    }

    public static void sendUpdateNotification(Context context) {
        if (context == null) {
            return;
        }
        if (!isServiceRunning()) {
            return;
        }
        Intent intent = android.support.v4.media.Builders.actionIntent(context, FloatingShortcutService.class,
                "com.welsaro.floatingbutton.FloatingShortcutService.action.UPDATE_NOTIFICATION");
        LocalBroadcastHelper.getInstance(context).sendBroadcastSync(intent);
    }

    /**
     * Stops the running move animation and removes the pending long press; called wherever a
     * gesture ends the current drag or replaces a long press.
     */
    public static void cancelMoveAnimation(FloatingShortcutService service) {
        ValueAnimator animator = service.moveAnimator;
        if (animator != null) {
            animator.cancel();
            service.moveAnimator = null;
        }
        Handler handler = service.handler;
        if (handler != null) {
            handler.removeMessages(MSG_LONG_PRESS);
        }
    }

    /**
     * A visible stop-recording control is the only sign of recording-panel mode; the result is
     * false before the view exists.
     */
    public static boolean isPanelShown(FloatingShortcutService service) {
        View view = service.stopRecording;
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Queues MSG_LONG_PRESS and replaces any earlier pending one. With useDroppedState false, for
     * the initial press, nothing is queued when the action from gestureActions.longPress() is a
     * placeholder or of type 0. The delay is then the FloatingShortcutLongPressTimeout preference,
     * defaulting to the system long-press timeout. With useDroppedState true, for a finger that
     * moved during a drag, it acts only in mode 1, cancels any move animation and always uses the
     * system timeout.
     */
    public static void scheduleLongPress(FloatingShortcutService service, boolean useDroppedState) {
        // A null action still schedules the message; handleMessage then falls back to the icon's
        // own custom type and id.
        if (!useDroppedState) {
            BoomMenuItem action = service.gestureActions.longPress();
            if (action != null && (action.isPlaceholder() || action.type == 0)) {
                return;
            }
        }
        if (!useDroppedState || service.interactionMode == 1) {
            if (useDroppedState) {
                ValueAnimator animator = service.moveAnimator;
                if (animator != null) {
                    animator.cancel();
                    service.moveAnimator = null;
                }
            }
            Handler handler = service.handler;
            if (handler != null) {
                handler.removeMessages(MSG_LONG_PRESS);
                if (useDroppedState) {
                    service.handler.sendEmptyMessageDelayed(MSG_LONG_PRESS, ViewConfiguration.getLongPressTimeout());
                } else {
                    long timeout = ViewConfiguration.getLongPressTimeout();
                    service.handler.sendEmptyMessageDelayed(MSG_LONG_PRESS,
                            AppSettings.getInstance().prefs.getLong("FloatingShortcutLongPressTimeout", timeout));
                }
            }
        }
    }

    /**
     * sendStop is true when the user tapped the stop control, so the recorder is told to stop. On
     * the STOP_SCREEN_RECORD broadcast only the panel is reset.
     */
    public static void stopScreenRecord(FloatingShortcutService service, boolean sendStop) {
        Context context = AppUtils.appContext;
        if (sendStop) {
            Intent intent = android.support.v4.media.Builders.actionIntent(context, ScreenRecorderService.class,
                    "com.welsaro.screenrecorder.action.ScreenRecorderService.STOP_RECORD");
            LocalBroadcastHelper.getInstance(context).sendBroadcastSync(intent);
        }
        View group = service.notifyGroup;
        if (group != null) {
            group.findViewById(R.id.stop_recording).setVisibility(View.GONE);
            service.notifyGroup.setBackground(null);
            service.notifyGroup.setVisibility(View.GONE);
        }
        // Undoes the fade applied when the panel was shown.
        service.normalGroup.setAlpha(1.0F);
    }

    /**
     * Makes the dropped spot the new resting position. It saves it, clears the path and gives
     * vibration and toast feedback, and does nothing outside mode 1 or without a pending lock.
     */
    public static void lockPosition(FloatingShortcutService service) {
        if (service.interactionMode == 1 && service.positionLockPending) {
            WindowManager.LayoutParams params = service.iconParams;
            service.iconX = params.x;
            service.iconY = params.y;
            service.positionLockPending = false;
            service.setLayoutVisible(false);
            service.saveIconPosition();
            service.drawerPanel.setPath(null);
            AppUtils.vibrateSafely((Vibrator) service.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE),
                    VibrationPattern.POSITION_LOCKED);
            AppUtils.showShortToast(service, service.getString(R.string.position_locked));
        }
    }

    /**
     * Slides the icon back along the recorded drag, and does nothing when no drag took place. The
     * animated value counts down through the touchPoints indices, for example 39 to 0 for 40
     * samples, and ShortcutSlideListener receives each value.
     */
    public static void moveToEdge(FloatingShortcutService service, boolean useDelay) {
        if (service.dragging) {
            int mode = service.interactionMode;
            boolean useTracker = AppSettings.getInstance().prefs.getBoolean("FBTrack", true) && (mode == 1 || mode == 2);
            ValueAnimator animator = ValueAnimator.ofObject(new IntEvaluator(), service.touchPoints.size() - 1, 0);
            service.moveAnimator = animator;
            if (useDelay) {
                // Without a swipe the icon waits at the drop point for
                // FloatingShortcutMoveBackIdleTime (default 2200 ms) and then returns over 800 ms.
                // After a swipe it starts at once and takes 500 ms.
                animator.setStartDelay(AppSettings.getInstance().prefs.getLong("FloatingShortcutMoveBackIdleTime", 2200L));
                service.moveAnimator.setDuration(800L);
            } else {
                animator.setStartDelay(0L);
                service.moveAnimator.setDuration(500L);
            }
            service.moveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            service.moveAnimator.addUpdateListener(new ShortcutSlideListener(service, useTracker));
            service.moveAnimator.addListener(new ShortcutAnimatorListener2(service));
            service.moveAnimator.start();
        }
    }

    /**
     * Locks the screen through AppUtils.lockScreenInternal. It returns early during a mode 1 drag
     * and ignores calls within 750 ms of the last one. If the lock succeeds and animations are
     * enabled or forced, it shows the tooltip overlay anchored at the button for 3 s.
     */
    public static void showMoveTooltip(FloatingShortcutService service) {
        if (service.interactionMode != 1 || !service.dragging) {
            long now = System.currentTimeMillis();
            long elapsed = now - service.lastTapTime;
            // A negative elapsed time means the clock went backwards, so it is treated like a long
            // gap.
            if (elapsed < 0L || elapsed > 750L) {
                service.lastTapTime = now;
                AppSettings.getInstance().prefs.getBoolean("TooltipFloatingButtonLongPress2", true);
                service.setLayoutVisible(false);
                RevealTooltipView reveal = service.pendingTask;
                TooltipOverlay overlay = null;
                if (reveal != null) {
                    reveal.dismiss();
                    service.pendingTask = null;
                }
                if (AppUtils.lockScreenInternal(service, "fs service", false)
                        && (AppSettings.getInstance().isAnimationForced()
                        || AppSettings.getInstance().prefs.getBoolean("AnimationEnabled", false))) {
                    // The overlay is created once and reused; if backgroundGroup does not exist,
                    // tooltipView stays null.
                    if (service.tooltipView == null) {
                        ViewGroup group = service.backgroundGroup;
                        if (group != null) {
                            overlay = new TooltipOverlay(service);
                            group.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                        service.tooltipView = overlay;
                    }
                    service.setLayoutVisible(true);
                    service.tooltipView.show(service.floatingRoot);
                    View background = service.backgroundGroup;
                    background.removeCallbacks(service.hideRunnable);
                    // hideRunnable removes the tooltip after 3 s and replaces any earlier pending
                    // removal.
                    service.backgroundGroup.postDelayed(service.hideRunnable, 3000L);
                }
            }
        }
    }

    /**
     * Sends Back through the accessibility service when it is on; otherwise asks the user to turn
     * it on.
     */
    public static void runBackAction(FloatingShortcutService service) {
        if (AppUtils.isAccessibilityServiceOn()) {
            AppAccessibilityService.sendBack(service);
        } else {
            AppUtils.promptAccessibility(service, service.getString(R.string.boom_menu_back), false);
        }
    }

    /**
     * Starts the block screen when a background start is allowed. On API 31 and above, if hardware
     * buttons should be blocked but that is not ready, it opens the setup instead.
     */
    public static void runLockScreenAction(FloatingShortcutService service) {
        if (AppUtils.checkBackgroundStartAllowed(service)) {
            if (Build.VERSION.SDK_INT >= 31 && ScreenSettings.getInstance().isBlockHardwareButtons()
                    && !AppUtils.isHardwareButtonBlockReady()) {
                AppUtils.openHardwareButtonSetup(service, false, true);
            } else {
                BlockScreenService.startBlockScreen(service);
            }
        }
    }

    /**
     * Opens a boom menu centered on the button: the screen location of floatingGroup plus half the
     * icon size, so a group at (1032, 600) with a 48 px icon gives (1056, 624). The native overlay
     * menu needs the overlay permission and asks for it when missing; without the native setting
     * BoomMenuActivity is launched.
     */
    public static void showBoomMenu(FloatingShortcutService service, long menuId, String menuTitle,
                                    boolean useAnimation) {
        View root = service.floatingRoot;
        if (root != null) {
            root.setPressed(false);
            service.setLayoutVisible(false);
            int[] imageCoordinates = new int[2];
            View group = service.floatingGroup;
            if (group != null) {
                group.getLocationOnScreen(imageCoordinates);
                imageCoordinates[0] = service.iconWidth / 2 + imageCoordinates[0];
                imageCoordinates[1] = service.iconHeight / 2 + imageCoordinates[1];
            }
            if (AppSettings.getInstance().useNativeBoomMenu()) {
                if (RomPermissionUtils.canDrawOverlaysCompat(AppUtils.appContext)) {
                    service.showBoomMenuAt(2, imageCoordinates[0], imageCoordinates[1], menuId, menuTitle,
                            useAnimation, -1L, -1, -1);
                } else {
                    AppUtils.requestOverlayPermission(AppUtils.appContext, null, true);
                }
            } else {
                BoomMenuActivity.launch(service, 2, imageCoordinates[0], imageCoordinates[1], menuId, menuTitle,
                        service.toString(), -1L, -1, -1);
            }
        }
    }

    /**
     * Sends RESET_DATA through onStartCommand, which resets the settings and stops the service.
     */
    public static void resetData(Context context) {
        if (context == null) {
            return;
        }
        if (!isServiceRunning()) {
            return;
        }
        Intent intent = android.support.v4.media.Builders.actionIntent(context, FloatingShortcutService.class,
                "com.welsaro.floatingbutton.FloatingShortcutService.action.RESET_DATA");
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Posts or cancels the countdown notification for a temporary hide; here duration is in
     * milliseconds.
     */
    public static void showHideNotification(long duration, Context context, boolean show) {
        if (context == null) {
            return;
        }
        if (show) {
            int sdkInt = Build.VERSION.SDK_INT;
            // On API 26 and above any existing channel is removed through AppUtils, and a new one
            // is created when the channel is missing or its importance is not IMPORTANCE_LOW.
            if (sdkInt >= 26 && AppUtils.hasNotificationChannel("notification_show_floating_button")) {
                AppUtils.deleteNotificationChannel("notification_show_floating_button");
            }
            if (sdkInt >= 26) {
                NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null && (notificationManager.getNotificationChannel("notification_show_floating_button") == null
                        || notificationManager.getNotificationChannel("notification_show_floating_button").getImportance()
                        != NotificationManager.IMPORTANCE_LOW)) {
                    notificationManager.createNotificationChannel(
                            AppUtils.buildNotificationChannel("notification_show_floating_button"));
                }
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notification_show_floating_button");
            // The title uses whole minutes above one minute and seconds otherwise: 300000 ms shows
            // 5 and 45000 ms shows 45, while 90000 ms shows 1 because the division truncates.
            if (duration > 60000L) {
                builder.setContentTitle(context.getString(R.string.hide_floating_button_for_minutes,
                        String.valueOf(duration / 1000L / 60L)));
            } else {
                builder.setContentTitle(context.getString(R.string.boom_menu_hide_floating_button_temp,
                        String.valueOf(duration / 1000L)));
            }
            builder.setContentText(context.getString(R.string.floating_button_hide_state_description));
            // The chronometer counts down to the end of the hide; the countdown extra applies from
            // API 24.
            long when = System.currentTimeMillis() + duration;
            if (sdkInt >= 24) {
                builder.getExtras().putBoolean("android.chronometerCountDown", true);
            }
            builder.setUsesChronometer(true);
            builder.setWhen(when);
            app.compat.AppUtils.logServiceAction(2, "n_14");
            builder.setSmallIcon(R.drawable.ic_notification_show_fb);
            builder.setShowWhen(false);
            builder.setOngoing(true);
            builder.setPriority(NotificationCompat.PRIORITY_LOW);
            builder.setOnlyAlertOnce(true);
            builder.setVibrate(null);
            builder.setCategory("service");
            Intent intent = createForceShowIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Tapping the notification sends FORCE_SHOW_ICON. The string resource id is both the
            // request code and the notification id, so this notification and the one from
            // setHideNotification replace each other.
            builder.setContentIntent(sdkInt >= 26 ? PendingIntent.getForegroundService(context, R.string.floating_button_hide_state,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                    : PendingIntent.getService(context, R.string.floating_button_hide_state,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            Notification notification = builder.build();
            RomPermissionUtils.setMiNotificationIcon(context, notification);
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(R.string.floating_button_hide_state, notification);
            }
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(R.string.floating_button_hide_state);
            }
        }
    }

    /**
     * Posts or cancels the ongoing notification shown while the button is hidden to the
     * notification; it uses the same id, channel and content intent as the countdown notification.
     */
    public static void setHideNotification(Context context, boolean hide) {
        if (context == null) {
            return;
        }
        if (hide) {
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= 26 && AppUtils.hasNotificationChannel("notification_show_floating_button")) {
                AppUtils.deleteNotificationChannel("notification_show_floating_button");
            }
            if (sdkInt >= 26) {
                NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null && (notificationManager.getNotificationChannel("notification_show_floating_button") == null
                        || notificationManager.getNotificationChannel("notification_show_floating_button").getImportance()
                        != NotificationManager.IMPORTANCE_LOW)) {
                    notificationManager.createNotificationChannel(
                            AppUtils.buildNotificationChannel("notification_show_floating_button"));
                }
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notification_show_floating_button");
            builder.setContentTitle(context.getString(R.string.floating_button_hide_state));
            builder.setContentText(context.getString(R.string.floating_button_hide_state_description));
            app.compat.AppUtils.logServiceAction(2, "n_13");
            builder.setSmallIcon(R.drawable.ic_notification_show_fb);
            builder.setShowWhen(false);
            builder.setOngoing(true);
            builder.setPriority(NotificationCompat.PRIORITY_LOW);
            builder.setOnlyAlertOnce(true);
            builder.setVibrate(null);
            builder.setCategory("service");
            Intent intent = createForceShowIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            builder.setContentIntent(sdkInt >= 26 ? PendingIntent.getForegroundService(context, R.string.floating_button_hide_state,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                    : PendingIntent.getService(context, R.string.floating_button_hide_state,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            Notification notification = builder.build();
            RomPermissionUtils.setMiNotificationIcon(context, notification);
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(R.string.floating_button_hide_state, notification);
            }
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(R.string.floating_button_hide_state);
            }
        }
    }

    /**
     * Starts the service with ENABLE_SERVICE, which runs initialize and marks the shortcut enabled
     * on success.
     */
    public static void enableService(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = android.support.v4.media.Builders.actionIntent(context, FloatingShortcutService.class,
                "com.welsaro.floatingbutton.FloatingShortcutService.action.ENABLE_SERVICE");
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Tells the running service that a capture finished so the button appears again.
     */
    public static void finishScreenCapture(Context context) {
        if (context == null) {
            return;
        }
        if (!isServiceRunning()) {
            return;
        }
        Intent intent = android.support.v4.media.Builders.actionIntent(context, FloatingShortcutService.class,
                "com.welsaro.floatingbutton.action.FloatingShortcutService.FINISH_SCREEN_CAPTURE");
        LocalBroadcastHelper.getInstance(context).sendBroadcast(intent);
    }

    public static void finishScreenRecord(Context context) {
        if (context == null) {
            return;
        }
        if (!isServiceRunning()) {
            return;
        }
        Intent intent = android.support.v4.media.Builders.actionIntent(context, FloatingShortcutService.class,
                "com.welsaro.floatingbutton.action.FloatingShortcutService.FINISH_SCREEN_RECORD");
        LocalBroadcastHelper.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Converts whole Celsius to Fahrenheit text, truncating toward zero: 25 gives 77, -3 gives 26
     * (from 26.6), -40 gives -40.
     */
    public static String toFahrenheit(int celsius) {
        return "" + (int) (celsius * 9.0F / 5.0F + 32.0F);
    }

    /**
     * Decides whether the app lists hide the button in packageName. With auto-hide the list names
     * the apps to hide in, and a missing list hides nowhere. With auto-show it names the only apps
     * to show in, and a missing list hides everywhere. Auto-hide takes precedence when both are
     * set, and empty entries never match.
     */
    public final boolean isHiddenInApp(String packageName) {
        IconInfo info = iconInfo;
        if (info == null) {
            return false;
        }
        if (info.mAutoHideInApps) {
            Set<String> autoHideAppList = this.autoHideAppList;
            if (autoHideAppList == null) {
                return false;
            }
            for (String app : autoHideAppList) {
                if (!TextUtils.isEmpty(app) && app.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
        if (info.mAutoShowInApps) {
            Set<String> autoShowAppList = this.autoShowAppList;
            if (autoShowAppList == null) {
                return true;
            }
            for (String app : autoShowAppList) {
                if (!TextUtils.isEmpty(app) && app.equals(packageName)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sets up the button from the saved icon; when the overlay permission or the icon is missing
     * it stops the service and returns false. It sizes the window, loads the image, adds the
     * windows, restores the position, applies the app lists and auto-hide, and builds the
     * GestureHandler. On later calls floatingRoot is not added again; only its layout changes.
     */
    public final boolean initialize(boolean updateLocation) {
        if (!RomPermissionUtils.canDrawOverlaysCompat(this)) {
            // Without the overlay permission the button settings are reset before the service
            // stops.
            resetSettings();
            stopNow();
            return false;
        }
        IconInfo loadedInfo = ShortcutIconHelper.loadShortcutIcon(2);
        iconInfo = loadedInfo;
        if (loadedInfo == null) {
            stopNow();
            return false;
        }
        lockMethod = loadedInfo.mLockMethod;
        interactionMode = AppSettings.getInstance().getInteractionMode();
        // The fullscreen detector is added once, when first needed; a later initialize without
        // fullscreen auto-hide leaves it in place.
        if (iconInfo.mAutoHideInFullscreenMode && fullscreenHider == null && windowManager != null) {
            fullscreenHider = new FrameLayout(this);
            fullscreenHider.setBackgroundColor(0x00000000);
            WindowManager.LayoutParams fullscreenParams = this.fullscreenParams;
            fullscreenParams.gravity = Gravity.START | Gravity.TOP;
            windowManager.addView(fullscreenHider, fullscreenParams);
            fullscreenHider.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(this));
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.launcher_icon_size);
        IconInfo info = iconInfo;
        int sourceType = info.mSourceType;
        // Type 6 takes its width from the scale and its height from the drawable's aspect ratio,
        // and pads each side that is smaller than the launcher icon size up to it. For size 48,
        // scale 150 and a 100x50 drawable: width 72, height 36, so paddingX 0, paddingY 6 and a
        // 72x48 window.
        if (sourceType == 6) {
            iconInset = 0;
            float size = iconSize;
            iconWidth = (int) (info.mScale * size / 100.0F);
            Drawable drawable = AppCompatResources.getDrawable(this, info.getIconResId());
            if (drawable == null) {
                iconHeight = (int) (size * iconInfo.mScale / 100.0F);
            } else {
                iconHeight = (int) ((float) iconWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
            }
            if (iconWidth > iconSize) {
                paddingX = 0;
            } else {
                paddingX = (iconSize - iconWidth) / 2;
                iconWidth = iconSize;
            }
            if (iconHeight > iconSize) {
                paddingY = 0;
            } else {
                paddingY = (iconSize - iconHeight) / 2;
                iconHeight = iconSize;
            }
            iconView.setPadding(paddingX, paddingY, paddingX, paddingY);
        } else if (sourceType == 10) {
            iconInset = 0;
            float size = iconSize;
            iconHeight = (int) (info.mScale * size / 100.0F);
            Drawable drawable = AppCompatResources.getDrawable(this, info.getIconResId());
            if (drawable == null) {
                iconWidth = (int) (size * iconInfo.mScale / 100.0F);
            } else {
                iconWidth = (int) ((float) iconHeight * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight());
            }
            if (iconWidth > iconSize) {
                paddingX = 0;
            } else {
                paddingX = (iconSize - iconWidth) / 2;
                iconWidth = iconSize;
            }
            if (iconHeight > iconSize) {
                paddingY = 0;
            } else {
                paddingY = (iconSize - iconHeight) / 2;
                iconHeight = iconSize;
            }
            iconView.setPadding(paddingX, paddingY, paddingX, paddingY);
        } else {
            int drawableSize = (int) (iconSize * info.mScale / 100.0F);
            iconWidth = drawableSize;
            if (drawableSize < iconSize) {
                iconInset = (iconSize - drawableSize) / 2;
                iconHeight = iconSize;
                iconWidth = iconSize;
            } else {
                iconInset = 0;
                iconHeight = drawableSize;
            }
            iconView.setPadding(iconInset, iconInset, iconInset, iconInset);
        }
        // Default spot when none is saved: the right edge, with the icon's bottom at mid-height.
        float iconRight = screenWidth - iconWidth;
        float iconBottom = screenHeight / 2.0F - iconHeight;
        float iconXRatio = AppSettings.getInstance().getIconXRatio();
        float iconYRatio = AppSettings.getInstance().getIconYRatio();
        // A value of -1 from either ratio getter means no position has been saved yet.
        if (iconXRatio == -1.0F || iconYRatio == -1.0F) {
            float iconOffsetX = AppSettings.getInstance().toIconXOffset(iconRight);
            // store the center of the icon as a ratio of the screen
            float newIconX = (iconWidth / 2.0F + iconOffsetX) / screenWidth;
            float iconOffsetY = AppSettings.getInstance().toIconYOffset(iconBottom);
            float newIconY = (iconHeight / 2.0F + iconOffsetY) / screenHeight;
            AppSettings.getInstance().prefs.putFloat("FloatingShortcutIconX3", newIconX);
            AppSettings.getInstance().prefs.putFloat("FloatingShortcutIconY3", newIconY);
        }
        // Timers are stopped and any widget views from the previous icon removed, so loadIcon
        // builds the widgets for the new type from nothing.
        cancelClockTimer();
        cancelIconChange();
        if (analogClock != null && analogClock.getParent() != null) {
            try {
                normalGroup.removeView(analogClock);
            } catch (Exception e) {
            }
            analogClock = null;
        }
        if (digitalClock != null && digitalClock.getParent() != null) {
            try {
                normalGroup.removeView(digitalClock);
            } catch (Exception e) {
            }
            digitalClock = null;
        }
        if (clockView != null && clockView.getParent() != null) {
            try {
                normalGroup.removeView(clockView);
            } catch (Exception e) {
            }
            clockView = null;
        }
        if (batteryView != null && batteryView.getParent() != null) {
            try {
                normalGroup.removeView(batteryView);
            } catch (Exception e) {
            }
            batteryView = null;
        }
        loadIcon(iconInfo, true);
        scheduleIdle();
        updateAlpha();
        scheduleAutoMove();
        IconInfo scaleInfo = iconInfo;
        float scale = scaleInfo.mScale / 100.0F;
        int scaleSourceType = scaleInfo.mSourceType;
        int width = iconSize;
        int height;
        // For types other than 6 and 10 the group keeps the launcher size and is scaled by mScale
        // when the scale is 100 or more, and always for type 3. Smaller scales size the group to
        // the icon box at scale 1. Types 6 and 10 always use their computed box at scale 1.
        if (scaleSourceType != 6 && scaleSourceType != 10) {
            if (scaleSourceType == 3 || scale >= 1.0F) {
                height = iconSize;
            } else {
                width = iconWidth;
                height = iconHeight;
                scale = 1.0F;
            }
        } else {
            width = iconWidth;
            height = iconHeight;
            scale = 1.0F;
        }
        if (floatingRoot instanceof RelativeLayout) {
            RelativeLayout.LayoutParams floatingGroupParams = (RelativeLayout.LayoutParams) floatingGroup.getLayoutParams();
            floatingGroupParams.width = width;
            floatingGroupParams.height = height;
            floatingGroup.setLayoutParams(floatingGroupParams);
        }
        floatingGroup.setScaleX(scale);
        floatingGroup.setScaleY(scale);
        ScaleAnimation pressScale = new ScaleAnimation(1.0F, 0.9F, 1.0F, 0.9F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        pressAnimation = new AnimationSet(true);
        pressAnimation.setDuration(50L);
        pressAnimation.setFillAfter(true);
        pressAnimation.setFillBefore(true);
        pressAnimation.addAnimation(pressScale);
        ScaleAnimation releaseScale = new ScaleAnimation(0.9F, 1.0F, 0.9F, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        releaseAnimation = new AnimationSet(true);
        releaseAnimation.setDuration(50L);
        releaseAnimation.setFillAfter(true);
        releaseAnimation.setFillBefore(true);
        releaseAnimation.addAnimation(releaseScale);
        WindowManager.LayoutParams params = iconParams;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = iconWidth;
        params.height = iconHeight;
        // The background window is inflated and added once and reused by later calls.
        if (backgroundGroup == null) {
            backgroundGroup = (ViewGroup) inflater.inflate(R.layout.floating_view_background, null, false);
            drawerPanel = (DrawerFrameLayout) backgroundGroup.findViewById(R.id.drawer_pannel);
            fakeGroup = backgroundGroup.findViewById(R.id.fake_floating_group);
            windowManager.addView(backgroundGroup, backgroundParams);
        }
        setLayoutVisible(false);
        DrawerFrameLayout panel = drawerPanel;
        // Offsets of half the icon, so the path runs through the icon's center rather than its
        // corner.
        panel.offsetX = iconWidth / 2;
        panel.offsetY = iconHeight / 2;
        // Restores the saved position for the current orientation; if it lies off screen, the
        // clamped spot is saved as the new position.
        setIconEdge(orientation);
        if (clampPosition(params.x, params.y)) {
            iconX = params.x;
            iconY = params.y;
            saveIconPosition();
        }
        // floatingRoot is added only on the first successful call. On later calls clampPosition
        // has already pushed the new iconParams to the window.
        if (!initialized) {
            floatingRoot.setOnTouchListener(touchListener);
            windowManager.addView(floatingRoot, params);
        }
        if (iconInfo.mAutoHideInApps) {
            // The lists are read only here; updateAutoHide and isHiddenInApp use these fields.
            autoHideAppList = AppSettings.getInstance().prefs.getStringSet("AutoHideAppWhiteList", null);
        } else {
            autoHideAppList = null;
        }
        if (iconInfo.mAutoShowInApps) {
            autoShowAppList = AppSettings.getInstance().prefs.getStringSet("AutoShowAppWhiteList", null);
        } else {
            autoShowAppList = null;
        }
        // Mode 2 always rests at a side edge, so the icon snaps there immediately.
        if (interactionMode == 2) {
            animateToEdge(params.x, false);
        }
        IconInfo autoInfo = iconInfo;
        if (autoInfo.mAutoHideInApps || autoInfo.mAutoShowInApps) {
            if (AppUtils.isAccessibilityServiceOn()) {
                AppAccessibilityService.startWindowStateChange();
            }
            // After a restart by the system the foreground app is marked unknown until the
            // accessibility service reports one.
            if (updateLocation) {
                foregroundPackage = "fromReCreate";
            }
        }
        initialized = true;
        // Clears any one-shot hide left from before, then applies visibility and the notification.
        AppSettings.getInstance().prefs.putBoolean("FBHideInCurrentApp", false);
        updateAutoHide();
        updateForegroundService();
        BoomMenuItem actionInfo;
        boolean doubleTapEnabled;
        // Double-tap detection is off only when the double tap has a placeholder or type-0 action
        // and lock method 1 does not claim the double tap; a null action keeps it on.
        if (lockMethod != 1 && (actionInfo = gestureActions.doubleTap()) != null
                && (actionInfo.isPlaceholder() || actionInfo.type == 0)) {
            doubleTapEnabled = false;
        } else {
            doubleTapEnabled = true;
        }
        gestureHelper = new GestureHandler(this, gestureListener, doubleTapEnabled);
        return true;
    }

    /**
     * Puts the image for info into the button according to its source type, showing the
     * question-mark error view when it cannot. For type 3 it also starts or reuses the weather
     * updater, and for any other type it stops it. needsToAnimation is passed on to
     * scheduleIconChange for type 9.
     */
    public final void loadIcon(IconInfo info, boolean needsToAnimation) {
        if (info == null) {
            return;
        }
        int sourceType = info.mSourceType;
        if (sourceType == 5) {
            // Type 5 loads from the stored path with an animated placeholder; an empty path shows
            // the error at once.
            if (TextUtils.isEmpty(info.mFirebasePath)) {
                errorIconView.setImageResource(R.drawable.question);
                errorIconView.setVisibility(View.VISIBLE);
                statusText.setText(R.string.icon_unavailable);
                statusText.setVisibility(View.VISIBLE);
            } else {
                errorIconView.setImageDrawable(null);
                statusText.setText("");
                errorIconView.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                AnimationDrawable loading = (AnimationDrawable) AppCompatResources.getDrawable(this,
                        R.drawable.loading);
                loading.start();
                ImageLoadBuilder builder = ShortcutIconHelper.getInstance().getRequestBuilder();
                builder.url = info.mFirebasePath;
                builder.placeholder = loading;
                builder.width = iconWidth;
                builder.height = iconHeight;
                builder.listener = new ImageLoadCallback() {
                    @Override
                    public final void onBitmapLoaded(Bitmap bitmap) {
                        if (!bitmap.isRecycled()) {
                            FloatingShortcutService service = FloatingShortcutService.this;
                            service.errorIconView.setImageDrawable(null);
                            service.statusText.setText("");
                            service.errorIconView.setVisibility(View.GONE);
                            service.statusText.setVisibility(View.GONE);
                            // The view gets its own copy of the bitmap, independent of the one the
                            // loader delivered.
                            Bitmap bt = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
                            ImageView view = service.iconView;
                            BitmapDrawable drawable = new BitmapDrawable(service.getResources(), bt);
                            if (view != null) {
                                view.setImageDrawable(drawable);
                            }
                        }
                    }

                    @Override
                    public final void onLoadFailed() {
                        FloatingShortcutService service = FloatingShortcutService.this;
                        service.errorIconView.setImageResource(R.drawable.question);
                        service.errorIconView.setVisibility(View.VISIBLE);
                        service.statusText.setText(R.string.icon_unavailable);
                        service.statusText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public final void onLoadStarted(Drawable placeHolder) {
                    }

                    @Override
                    public final void onTimeout() {
                    }

                    @Override
                    public final void onLoadCleared() {
                    }
                };
                StorageImageLoader loader = builder.build();
                if (loader != null) {
                    loader.load(this);
                }
            }
        } else if (sourceType != 6 && sourceType != 10) {
            // Type 1 is a resource icon. An animatable one is made one-shot, so onDown restarts it
            // on each press; -1 and IconInfo.UNKNOWN_ICON_ID mean there is no resource.
            if (sourceType == 1) {
                int drawableId = info.getIconResId();
                if (drawableId != -1 && drawableId != IconInfo.UNKNOWN_ICON_ID) {
                    errorIconView.setImageDrawable(null);
                    statusText.setText("");
                    errorIconView.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    if (info.mIsAnimatable) {
                        AnimationDrawable frameAnimation = ShortcutIconHelper.createAnimationDrawable(this, info);
                        if (frameAnimation != null) {
                            frameAnimation.setOneShot(true);
                            iconView.setImageDrawable(frameAnimation);
                        } else {
                            iconView.setImageResource(drawableId);
                        }
                    } else {
                        ImageView view = iconView;
                        if (view != null && drawableId > 0) {
                            view.setImageResource(drawableId);
                        }
                    }
                } else {
                    androidx.activity.DebugLog.log(TAG, "initUi() not found resource id:" + drawableId);
                    errorIconView.setImageResource(R.drawable.question);
                    errorIconView.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.icon_unavailable);
                    statusText.setVisibility(View.VISIBLE);
                }
            } else if (sourceType == 9) {
                // Type 9 shows the next icon of the set and queues the following change.
                updateMultiIcon();
                scheduleIconChange(needsToAnimation);
            } else if (sourceType == 4) {
                // Type 4 is a user image file that Glide decodes at the icon's size.
                String userIcon = AppUtils.getUserIconPath(this, info.mKey);
                RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap().load(new File(userIcon));
                builder.into(new CustomTarget<Bitmap>(iconWidth, iconHeight) {
                    @Override
                    public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Bitmap bitmap = (Bitmap) resource;
                        FloatingShortcutService service = FloatingShortcutService.this;
                        service.errorIconView.setImageDrawable(null);
                        service.statusText.setText("");
                        service.errorIconView.setVisibility(View.GONE);
                        service.statusText.setVisibility(View.GONE);
                        Bitmap bt = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
                        ImageView view = service.iconView;
                        BitmapDrawable drawable = new BitmapDrawable(service.getResources(), bt);
                        if (view != null) {
                            view.setImageDrawable(drawable);
                        }
                    }

                    @Override
                    public final void onLoadFailed(Drawable errorDrawable) {
                        FloatingShortcutService service = FloatingShortcutService.this;
                        service.errorIconView.setImageResource(R.drawable.question);
                        service.errorIconView.setVisibility(View.VISIBLE);
                        service.statusText.setText(R.string.icon_unavailable);
                        service.statusText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public final void onLoadCleared(Drawable placeholder) {
                    }
                });
            } else if (sourceType == 8) {
                // Type 8 is a clock widget chosen by the FBClockTheme preference (default 6),
                // which fills normalGroup over an empty iconView. An unknown theme removes all
                // clock views and shows the error.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                errorIconView.setImageDrawable(null);
                statusText.setText("");
                errorIconView.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                iconView.setImageDrawable(null);
                long clockId = AppSettings.getInstance().prefs.getLong("FBClockTheme", 6L);
                if (1L == clockId) {
                    if (clockView == null) {
                        clockView = new ClockView(this, null);
                        clockView.setPadding(iconInset, iconInset, iconInset, iconInset);
                        normalGroup.addView(clockView, params);
                        clockView.setMinuteHandColor(Color.parseColor("#4d5c7d"));
                        clockView.setHourHandColor(Color.parseColor("#4d5c7d"));
                        clockView.setScaleColor(Color.parseColor("#4d5c7d"));
                        clockView.setEdgeColor(Color.parseColor("#27a2db"));
                        clockView.setCenterPointColor(Color.parseColor("#27a2db"));
                        clockView.setSecondHandColor(Color.parseColor("#e56353"));
                        clockView.setBackgroundColor(Color.parseColor("#ebf0f3"));
                        clockView.setCenterPointBackgroundColor(Color.parseColor("#ebf0f3"));
                        clockView.setSecondVisibility(false);
                        ClockView view = clockView;
                        // The widget's own ticking is stopped; the minute timer from
                        // startClockTimer runs its timer task instead.
                        if (view.running) {
                            view.stop();
                        }
                    }
                    startClockTimer();
                } else if (2L == clockId) {
                    if (clockView == null) {
                        clockView = new ClockView(this, null);
                        normalGroup.addView(clockView, params);
                        clockView.setPadding(iconInset, iconInset, iconInset, iconInset);
                        clockView.setMinuteHandColor(Color.parseColor("#4d5c7d"));
                        clockView.setHourHandColor(Color.parseColor("#4d5c7d"));
                        clockView.setScaleColor(Color.parseColor("#4d5c7d"));
                        clockView.setEdgeColor(Color.parseColor("#ff5876"));
                        clockView.setCenterPointColor(Color.parseColor("#ff5876"));
                        clockView.setSecondHandColor(Color.parseColor("#27a2db"));
                        clockView.setBackgroundColor(Color.parseColor("#ebf0f3"));
                        clockView.setCenterPointBackgroundColor(Color.parseColor("#ebf0f3"));
                        clockView.setSecondVisibility(false);
                        ClockView view = clockView;
                        if (view.running) {
                            view.stop();
                        }
                    }
                    startClockTimer();
                } else if (5L == clockId) {
                    if (analogClock == null) {
                        analogClock = new AnalogClockView(this);
                        analogClock.setPadding(iconInset, iconInset, iconInset, iconInset);
                        normalGroup.addView(analogClock, params);
                    }
                    analogClock.minuteHandPivotX = 0.1123F;
                    analogClock.minuteHandPivotY = 0.5F;
                    analogClock.setMinuteHand(R.drawable.clock_5_minute_hand);
                    analogClock.hourHandPivotX = 0.15F;
                    analogClock.hourHandPivotY = 0.5F;
                    analogClock.setHourHand(R.drawable.clock_5_hour_hand);
                    analogClock.setCenterPoint(R.drawable.clock_5_center_point);
                    analogClock.setBackgroundFace(R.drawable.clock_5_background);
                    startClockTimer();
                } else if (6L == clockId) {
                    if (analogClock == null) {
                        analogClock = new AnalogClockView(this);
                        analogClock.setPadding(iconInset, iconInset, iconInset, iconInset);
                        normalGroup.addView(analogClock, params);
                    }
                    analogClock.minuteHandPivotX = 0.1831F;
                    analogClock.minuteHandPivotY = 0.5F;
                    analogClock.setMinuteHand(R.drawable.clock_6_minute_hand);
                    analogClock.hourHandPivotX = 0.25F;
                    analogClock.hourHandPivotY = 0.5F;
                    analogClock.setHourHand(R.drawable.clock_6_hour_hand);
                    analogClock.setCenterPoint(R.drawable.clock_6_center_point);
                    analogClock.setBackgroundFace(R.drawable.clock_6_background);
                    startClockTimer();
                } else if (7L == clockId) {
                    if (digitalClock == null) {
                        digitalClock = new DigitalClockView(this);
                        digitalClock.setPadding(iconInset, iconInset, iconInset, iconInset);
                        normalGroup.addView(digitalClock, params);
                    }
                    digitalClock.setTheme(0);
                    startClockTimer();
                } else if (8L == clockId) {
                    if (digitalClock == null) {
                        digitalClock = new DigitalClockView(this);
                        digitalClock.setPadding(iconInset, iconInset, iconInset, iconInset);
                        normalGroup.addView(digitalClock, params);
                    }
                    digitalClock.setTheme(1);
                    startClockTimer();
                } else if (9L == clockId) {
                    if (digitalClock == null) {
                        digitalClock = new DigitalClockView(this);
                        digitalClock.setPadding(iconInset, iconInset, iconInset, iconInset);
                        normalGroup.addView(digitalClock, params);
                    }
                    digitalClock.setTheme(2);
                    startClockTimer();
                } else {
                    cancelClockTimer();
                    if (analogClock != null && analogClock.getParent() != null) {
                        try {
                            normalGroup.removeView(analogClock);
                        } catch (Exception e) {
                        }
                        analogClock = null;
                    }
                    if (digitalClock != null && digitalClock.getParent() != null) {
                        try {
                            normalGroup.removeView(digitalClock);
                        } catch (Exception e) {
                        }
                        digitalClock = null;
                    }
                    if (clockView != null && clockView.getParent() != null) {
                        try {
                            normalGroup.removeView(clockView);
                        } catch (Exception e) {
                        }
                        clockView = null;
                    }
                    errorIconView.setImageResource(R.drawable.question);
                    errorIconView.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.icon_unavailable);
                    statusText.setVisibility(View.VISIBLE);
                    cancelClockTimer();
                }
            } else if (sourceType == 11) {
                // Type 11 is a battery widget, created once with the FBBatteryPercentage
                // preference (default true).
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                errorIconView.setImageDrawable(null);
                statusText.setText("");
                errorIconView.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                iconView.setImageDrawable(null);
                if (batteryView == null) {
                    batteryView = new BatteryView(this);
                    batteryView.setPercentage(AppSettings.getInstance().prefs.getBoolean("FBBatteryPercentage", true));
                    batteryView.setPadding(iconInset, iconInset, iconInset, iconInset);
                    normalGroup.addView(batteryView, params);
                }
            }
        } else {
            // Types 6 and 10 show a plain resource image; initialize already did their sizing and
            // padding.
            int drawableId = info.getIconResId();
            if (drawableId != -1 && drawableId != IconInfo.UNKNOWN_ICON_ID) {
                errorIconView.setImageDrawable(null);
                statusText.setText("");
                errorIconView.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                ImageView view = iconView;
                if (view != null && drawableId > 0) {
                    view.setImageResource(drawableId);
                }
            } else {
                androidx.activity.DebugLog.log(TAG, "loadIconImage not found resource id:" + drawableId);
                errorIconView.setImageResource(R.drawable.question);
                errorIconView.setVisibility(View.VISIBLE);
                statusText.setText(R.string.icon_unavailable);
                statusText.setVisibility(View.VISIBLE);
            }
        }
        // Type 3 is weather. The updater is created and started here once; later calls reuse it.
        if (info.mSourceType == 3) {
            if (weatherUpdater == null) {
                WeatherUpdater updater = new WeatherUpdater(this);
                weatherUpdater = updater;
                if (!updater.started) {
                    updater.started = true;
                    // Maps the default locale to a language code for updater.source. Only the
                    // listed values match, ignoring case, so de gives de but de_DE gives an empty
                    // string.
                    String locale = Locale.getDefault().toString();
                    String language = "";
                    if (!TextUtils.isEmpty(locale)) {
                        if (locale.equalsIgnoreCase("ar")) {
                            language = "ar";
                        } else if (locale.equalsIgnoreCase("fa")) {
                            language = "fa";
                        } else if (locale.equalsIgnoreCase("bn")) {
                            language = "bn";
                        } else if (locale.equalsIgnoreCase("bg_BG")) {
                            language = "bg";
                        } else if (locale.equalsIgnoreCase("cs_CZ")) {
                            language = "cs";
                        } else if (locale.equalsIgnoreCase("zh_CN")) {
                            language = "zh";
                        } else if (locale.equalsIgnoreCase("nl_NL") || locale.equalsIgnoreCase("nl_BE")) {
                            language = "nl";
                        } else if (locale.equalsIgnoreCase("zh_TW")) {
                            language = "zh_tw";
                        } else if (locale.equalsIgnoreCase("fi_FI")) {
                            language = "fi";
                        } else if (locale.equalsIgnoreCase("fr")) {
                            language = "fr";
                        } else if (locale.equalsIgnoreCase("de")) {
                            language = "de";
                        } else if (locale.equalsIgnoreCase("it")) {
                            language = "it";
                        } else if (locale.equalsIgnoreCase("ja")) {
                            language = "ja";
                        } else if (locale.equalsIgnoreCase("ko")) {
                            language = "ko";
                        } else if (locale.equalsIgnoreCase("el_GR")) {
                            language = "el";
                        } else if (locale.equalsIgnoreCase("hi_IN")) {
                            language = "hi";
                        } else if (locale.equalsIgnoreCase("hu_HU")) {
                            language = "hu";
                        } else if (locale.equalsIgnoreCase("pl_PL")) {
                            language = "pl";
                        } else if (locale.equalsIgnoreCase("pt_BR") || locale.equalsIgnoreCase("pt_PT")) {
                            language = "pt";
                        } else if (locale.equalsIgnoreCase("ro_RO")) {
                            language = "ro";
                        } else if (locale.equalsIgnoreCase("ru_RU")) {
                            language = "ru";
                        } else if (locale.equalsIgnoreCase("sv_SE")) {
                            language = "sv";
                        } else if (locale.equalsIgnoreCase("sr_RS")) {
                            language = "sr";
                        } else if (locale.equalsIgnoreCase("sk_SK")) {
                            language = "sk";
                        } else if (locale.equalsIgnoreCase("es_US")) {
                            language = "es";
                        } else if (locale.equalsIgnoreCase("uk_UA")) {
                            language = "uk";
                        } else if (locale.equalsIgnoreCase("vi_VN")) {
                            language = "vi";
                        } else if (locale.equalsIgnoreCase("tr_TR")) {
                            language = "tr";
                        }
                    }
                    updater.source = language;
                    updater.lastUpdateTime = QuickSettings.getInstance().prefs.getLong("WeatherLastUpdateTime", 0L);
                    updater.dataReady = AppSettings.getInstance().prefs.getBoolean("WeatherIsDataReady", false);
                    if (updater.executor == null) {
                        updater.executor = Executors.newScheduledThreadPool(1);
                    }
                    if (updater.handler == null) {
                        updater.handler = new WeatherUpdater.UpdateHandler(updater);
                    }
                    Context updaterContext = updater.context;
                    updater.networkAvailable = ConnectivityReceiver.isNetworkAvailable(updaterContext);
                    ConnectivityReceiver connectivityReceiver = updater.connectivityReceiver;
                    if (updaterContext != null) {
                        String key = updater.toString();
                        // Listeners are keyed by the updater's toString(). The first listener
                        // added registers the connectivity receiver, and the lock keeps that check
                        // and the insert together.
                        ReentrantLock lock = ConnectivityReceiver.receiverLock;
                        lock.lock();
                        ConcurrentHashMap<String, ConnectivityReceiver.ConnectivityListener> listeners = connectivityReceiver.listeners;
                        if (!listeners.containsKey(key)) {
                            if (listeners.size() <= 0) {
                                updaterContext.registerReceiver(connectivityReceiver, ConnectivityReceiver.connectivityFilter);
                            }
                            listeners.put(key, updater);
                        }
                        lock.unlock();
                    }
                    ConnectivityMonitor locationProvider = ConnectivityMonitor.getInstance();
                    locationProvider.attach(updaterContext);
                    ConnectivityListener client = locationProvider.listener;
                    if (client != null) {
                        // Asks for a location on behalf of the updater when a listener is
                        // attached.
                        client.requestLocation(updater);
                    }
                    updater.displayTarget = this;
                    IntentFilter filter = updater.screenFilter;
                    updaterContext.registerReceiver(updater.screenOnReceiver, filter);
                    updater.startUpdate2(true);
                }
            }
            // The plain icon stays hidden until weather data arrives. Cached data is pushed
            // through sendWeatherStatus; otherwise data expired is shown.
            iconView.setVisibility(View.GONE);
            WeatherUpdater updater = weatherUpdater;
            if (updater.dataReady) {
                sendWeatherStatus(updater.weatherInfo, updater.state);
            } else {
                updateWeather(null, false, getString(R.string.data_expired), false);
            }
        } else {
            // For a non-weather icon the weather texts are cleared and the updater stopped.
            currentTemp.setVisibility(View.INVISIBLE);
            maxMinTemp.setVisibility(View.INVISIBLE);
            currentTemp.setText("");
            maxMinTemp.setText("");
            WeatherUpdater updater = weatherUpdater;
            if (updater != null) {
                updater.stop();
                weatherUpdater = null;
            }
        }
    }

    /**
     * Animates the icon to the nearer side edge, chosen by whether targetPositionX is past half
     * the screen minus half the icon. The left target is -inset and the right one screenWidth -
     * iconWidth + inset, while the left padding animates to 0 on the left or to twice the inset on
     * the right. For width 1080, icon 48, inset 6 and x 700: target 1038, padding 12.
     */
    public final void animateToEdge(int targetPositionX, boolean delay) {
        int width = screenWidth;
        int sourceType = iconInfo.mSourceType;
        int inset;
        // Types 6 and 10 use paddingX as their inset and also store it in iconInset.
        if (sourceType == 6) {
            inset = paddingX;
            iconInset = inset;
        } else if (sourceType == 10) {
            inset = paddingX;
            iconInset = inset;
        } else {
            inset = iconInset;
        }
        int half = width / 2;
        int target;
        int remain;
        if (targetPositionX > half - iconWidth / 2) {
            target = width - iconWidth + inset;
            remain = inset * 2;
        } else {
            target = -inset;
            remain = 0;
        }
        ValueAnimator remainAnimator = ValueAnimator.ofObject(new IntEvaluator(), iconView.getPaddingLeft(), remain);
        ValueAnimator animator = ValueAnimator.ofObject(new IntEvaluator(), iconParams.x, target);
        moveAnimator = animator;
        // Both animations take 300 ms; delay adds a 300 ms start delay to both.
        if (delay) {
            animator.setStartDelay(300L);
            moveAnimator.setDuration(300L);
            remainAnimator.setStartDelay(300L);
            remainAnimator.setDuration(300L);
        } else {
            animator.setStartDelay(0L);
            moveAnimator.setDuration(300L);
            remainAnimator.setStartDelay(0L);
            remainAnimator.setDuration(300L);
        }
        moveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        remainAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        moveAnimator.addUpdateListener(new ShortcutAnimatorListener(this));
        remainAnimator.addUpdateListener(new ShortcutPaddingAnimatorListener(this, inset));
        moveAnimator.addListener(new FloatingShortcutAnimatorListener(this));
        moveAnimator.start();
        // With no inset there is no padding to move.
        if (inset > 0) {
            remainAnimator.start();
        }
    }

    /**
     * Lays out the button again for a new orientation. It undoes any auto-move nudge, takes the
     * new screen size, places the icon from the saved fractions and clamps it, then re-evaluates
     * visibility only when the orientation value changed.
     */
    public final void onOrientationChange(int newOrientation) {
        boolean orientationDirty = orientation != newOrientation;
        resetAutoMove();
        updateScreenSize(newOrientation);
        setIconEdge(newOrientation);
        WindowManager.LayoutParams params = iconParams;
        if (clampPosition(params.x, params.y)) {
            iconX = params.x;
            iconY = params.y;
        }
        if (orientationDirty) {
            updateAutoHide();
        }
    }

    /**
     * Shows a boom menu in the menu window, creating and adding the window on first use, and
     * pushes the menu onto the stack after hiding the current one. The window is focusable unless
     * hardware buttons are blocked and accessibility key handling is enabled. Without animation
     * the menu opens at once.
     */
    public final void showBoomMenuAt(int fromType, int x, int y, long boomMenuId, String title, boolean animation,
                                     long fromBoomMenuId, int fromPageIndex, int fromItemIndex) {
        if (boomMenuLayout == null) {
            boomMenuLayout = (BoomMenuRelativeLayout) LayoutInflater.from(this)
                    .inflate(R.layout.floating_view_boom_menu_root, null, false);
            boolean focusable = !(ScreenSettings.getInstance().isBlockHardwareButtons()
                    && AppUtils.isAccessibilityKeyEnabled());
            WindowManager.LayoutParams params = boomMenuParams;
            if (focusable) {
                params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            } else {
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            windowManager.addView(boomMenuLayout, params);
        }
        boomMenuLayout.setKeyEventLister(new KeyEventCallback(13, this));
        BoomMenuWrapper current = currentBoomMenu;
        if (current != null) {
            current.hideMenu();
        }
        Point screenSize = ScreenUtils.computeScreenSize(this, false, false, orientation);
        BoomMenuWrapper.Builder builder = new BoomMenuWrapper.Builder(this, boomMenuLayout, fromType, boomMenuId);
        builder.centerX = x;
        builder.centerY = y;
        builder.width = screenSize.x;
        builder.height = screenSize.y;
        builder.title = title;
        builder.animate = animation;
        // The builder's actionId, offsetX and offsetY carry the origin menu id, page index and
        // item index.
        builder.actionId = fromBoomMenuId;
        builder.offsetX = fromPageIndex;
        builder.offsetY = fromItemIndex;
        BoomMenuWrapper boomMenu = new BoomMenuWrapper(builder);
        if (!animation) {
            boomMenu.open(false);
        }
        currentBoomMenu = boomMenu;
        boomMenus.add(boomMenu);
    }

    /**
     * Undoes the last auto-move nudge by subtracting autoMoveX and autoMoveY from the window
     * position, then clears them. It does nothing when FBAutoMove is off or no nudge is active.
     */
    public final void resetAutoMove() {
        if (!AppSettings.getInstance().prefs.getBoolean("FBAutoMove", false)) {
            return;
        }
        if (autoMoveX == 0 && autoMoveY == 0) {
            return;
        }
        WindowManager.LayoutParams params = iconParams;
        params.x -= autoMoveX;
        params.y -= autoMoveY;
        autoMoveX = 0;
        autoMoveY = 0;
        ViewGroup root = floatingRoot;
        if (root != null) {
            updateLayout(root, params);
        }
    }

    /**
     * Stores the icon center as fractions of the screen size. With iconWidth 48, inset 0 and x
     * 1032 on a 1080 px screen the x fraction is (24 + 1032) / 1080 ≈ 0.978; setIconEdge reverses
     * the formula.
     */
    public final void saveIconPosition() {
        if (iconInfo == null) {
            return;
        }
        WindowManager.LayoutParams params = iconParams;
        float x = params.x;
        float y = params.y;
        // In mode 1 iconParams may still hold a spot from the middle of a drag, so the resting
        // position is saved instead.
        if (interactionMode == 1) {
            x = iconX;
            y = iconY;
        }
        AppSettings.getInstance().prefs.putFloat("FloatingShortcutIconX3", (iconWidth / 2.0F + x + iconInset) / screenWidth);
        AppSettings.getInstance().prefs.putFloat("FloatingShortcutIconY3", (iconHeight / 2.0F + y + iconInset) / screenHeight);
    }

    public final void setLayoutVisible(boolean value) {
        View background = backgroundGroup;
        if (background == null) {
            return;
        }
        if (value) {
            background.setVisibility(View.VISIBLE);
        } else {
            background.setVisibility(View.GONE);
        }
    }

    /**
     * Showing waits 300 ms through showRunnable and clears the tooltip. Hiding is immediate: it
     * cancels a pending show and stops the clock, auto move and icon rotation.
     */
    public final void setIconVisible(boolean visible) {
        if (floatingRoot == null) {
            return;
        }
        if (visible) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.removeCallbacks(showRunnable);
                this.handler.postDelayed(showRunnable, 300L);
            }
            View background = backgroundGroup;
            if (background != null) {
                background.removeCallbacks(hideRunnable);
                backgroundGroup.post(hideRunnable);
            }
        } else {
            Handler handler = this.handler;
            if (handler != null) {
                handler.removeCallbacks(showRunnable);
            }
            floatingRoot.setVisibility(View.INVISIBLE);
            cancelClockTimer();
            cancelAutoMove();
            cancelIconChange();
        }
    }

    /**
     * Posts the foreground notification under a new id, then cancels the old id so only one
     * notification remains.
     */
    public final void startForegroundNotice() {
        Notification notification = AppUtils.buildBackgroundNotification(this);
        if (notification != null) {
            NotificationManager nm = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            int oldId = AppUtils.getServiceNotificationId();
            startForeground(AppUtils.nextServiceNotificationId(), notification);
            nm.cancel(oldId);
        }
    }

    /**
     * Queues the next auto move 60 s ahead, replacing any pending one, only when FBAutoMove is on,
     * the screen is on and the button is visible.
     */
    public final void scheduleAutoMove() {
        cancelAutoMove();
        if (!AppSettings.getInstance().prefs.getBoolean("FBAutoMove", false)) {
            return;
        }
        if (screenOff) {
            return;
        }
        View root = floatingRoot;
        if (root != null && root.getVisibility() == View.VISIBLE) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_AUTO_MOVE, 60000L);
            }
        }
    }

    /**
     * Starts the minute timer for whichever clock widget exists, checked in the order analog,
     * digital, ClockView, and draws the current time right away. At 10:15:42 the first tick is at
     * 10:16:00, then every 60 s.
     */
    public final void startClockTimer() {
        if (analogClock != null) {
            cancelClockTimer();
            clockTimer = new Timer();
            Date date = Calendar.getInstance().getTime();
            // first tick on the next full minute
            date.setTime(date.getTime() / 60000L * 60000L + 60000L);
            clockTimer.schedule(analogClock.getTimerTask(), date, 60000L);
            analogClock.updateTime();
        } else if (digitalClock != null) {
            cancelClockTimer();
            clockTimer = new Timer();
            Date date = Calendar.getInstance().getTime();
            date.setTime(date.getTime() / 60000L * 60000L + 60000L);
            clockTimer.schedule(digitalClock.getTimerTask(), date, 60000L);
            DigitalClockView view = digitalClock;
            view.updateTime();
            view.buildLayouts();
        } else if (clockView != null) {
            cancelClockTimer();
            clockTimer = new Timer();
            Date date = Calendar.getInstance().getTime();
            date.setTime(date.getTime() / 60000L * 60000L + 60000L);
            clockTimer.schedule(clockView.getTimerTask(), date, 60000L);
            ClockView view = clockView;
            Calendar calendar = Calendar.getInstance();
            view.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        }
    }

    /**
     * Restarts the idle countdown. It always removes the pending MSG_IDLE; when idle fading is
     * enabled it marks the icon awake and queues MSG_IDLE after FloatingShortcutIdleTime (default
     * 5000 ms).
     */
    public final void scheduleIdle() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeMessages(MSG_IDLE);
        }
        if (!AppSettings.getInstance().prefs.getBoolean("FloatingShortcutIdleEnabled", false)) {
            return;
        }
        idle = false;
        Handler idleHandler = this.handler;
        if (idleHandler != null) {
            idleHandler.sendEmptyMessageDelayed(MSG_IDLE,
                    AppSettings.getInstance().prefs.getLong("FloatingShortcutIdleTime", 5000L));
        }
    }

    /**
     * Keeps one MSG_UPDATE_MULTI_ICON queued for type 9 icons and removes it for all others. With
     * needsToUpdateUi the change time is set to now and the full interval restarts. Without it an
     * overdue change runs at once, and if none is queued the remaining time is queued: interval
     * 60000 ms and last change 20 s ago give a 40000 ms delay.
     */
    public final void scheduleIconChange(boolean needsToUpdateUi) {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        IconInfo info = iconInfo;
        if (info != null && info.mSourceType == 9) {
            // IconChangeDuration defaults to 60000 ms.
            long updateInterval = IconSettings.getInstance().prefs.getLong("IconChangeDuration", 60000L);
            if (needsToUpdateUi) {
                IconSettings settings = IconSettings.getInstance();
                long now = System.currentTimeMillis();
                settings.prefs.putLong("LastUpdateTime", now);
                this.handler.removeMessages(MSG_UPDATE_MULTI_ICON);
                this.handler.sendEmptyMessageDelayed(MSG_UPDATE_MULTI_ICON, updateInterval);
            } else {
                IconSettings settings = IconSettings.getInstance();
                if (settings.prefs.getLong("IconChangeDuration", 60000L)
                        < System.currentTimeMillis() - settings.prefs.getLong("LastUpdateTime", 0L)) {
                    this.handler.sendEmptyMessage(MSG_UPDATE_MULTI_ICON);
                } else if (!this.handler.hasMessages(MSG_UPDATE_MULTI_ICON)) {
                    long elapsed = System.currentTimeMillis() - IconSettings.getInstance().prefs.getLong("LastUpdateTime", 0L);
                    this.handler.sendEmptyMessageDelayed(MSG_UPDATE_MULTI_ICON,
                            Math.min(updateInterval, updateInterval - elapsed));
                }
            }
            return;
        }
        handler.removeMessages(MSG_UPDATE_MULTI_ICON);
    }

    public final void cancelAutoMove() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeMessages(MSG_AUTO_MOVE);
        }
    }

    public final void cancelClockTimer() {
        Timer timer = this.clockTimer;
        if (timer != null) {
            timer.cancel();
            this.clockTimer = null;
        }
    }

    public final void cancelIconChange() {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        handler.removeMessages(MSG_UPDATE_MULTI_ICON);
    }

    /**
     * Fades the icon and all its views over 500 ms to iconInfo.mAlpha / 255, multiplied by the
     * idle percentage when idle fading applies. mAlpha 204 gives 0.8, and idle with
     * FloatingShortcutIdleAlpha 25 gives 0.2.
     */
    public final void updateAlpha() {
        float alpha = iconInfo.mAlpha / 255.0F;
        if (AppSettings.getInstance().prefs.getBoolean("FloatingShortcutIdleEnabled", false) && idle) {
            alpha *= AppSettings.getInstance().prefs.getInt("FloatingShortcutIdleAlpha", 25) / 100.0F;
        }
        Animation alphaAnimation = new AlphaAnimation(currentAlpha, alpha);
        alphaAnimation.setFillBefore(true);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(500L);
        iconView.startAnimation(alphaAnimation);
        currentTemp.startAnimation(alphaAnimation);
        maxMinTemp.startAnimation(alphaAnimation);
        errorIconView.startAnimation(alphaAnimation);
        statusText.startAnimation(alphaAnimation);
        if (analogClock != null) {
            analogClock.startAnimation(alphaAnimation);
        }
        if (digitalClock != null) {
            digitalClock.startAnimation(alphaAnimation);
        }
        if (clockView != null) {
            clockView.startAnimation(alphaAnimation);
        }
        if (batteryView != null) {
            batteryView.startAnimation(alphaAnimation);
        }
        currentAlpha = alpha;
    }

    /**
     * Writes x and y into iconParams, pulls them back when the window leaves the screen, shifts
     * the image padding to match and updates the window. Returns true if either coordinate was
     * changed, false if both were in range.
     */
    public final boolean clampPosition(int x, int y) {
        IconInfo info = iconInfo;
        boolean movedX = false;
        if (info == null) {
            return false;
        }
        boolean result = true;
        int screenW;
        int screenH;
        if (orientation == 1) {
            screenW = screenWidth;
            screenH = screenHeight;
        } else if (orientation == 2) {
            screenW = screenWidth;
            screenH = screenHeight;
        } else {
            screenW = screenWidth;
            screenH = screenHeight;
        }
        int inset = iconInset;
        WindowManager.LayoutParams params = iconParams;
        params.x = x;
        params.y = y;
        int sourceType = info.mSourceType;
        int paddingLeft;
        int paddingRight;
        int paddingTop;
        int paddingBottom;
        // For inset-padded types, past an edge the padding moves toward one side, capped at twice
        // the inset. Screen 1080, iconWidth 48, inset 6: x 1100 gives left padding 12, right 0 and
        // window x 1044; x -50 gives right padding 12, left 0 and x -6; in range the padding stays
        // 6 on each side.
        if (sourceType != 6 && sourceType != 10) {
            int right = screenW - iconWidth;
            if (x > right) {
                paddingLeft = x - right + inset;
                int maxPadding = inset * 2;
                if (paddingLeft > maxPadding) {
                    paddingLeft = maxPadding;
                }
                paddingRight = maxPadding - paddingLeft;
                params.x = right + paddingLeft;
                movedX = true;
            } else if (x >= 0) {
                paddingLeft = (inset + inset) / 2;
                paddingRight = paddingLeft;
            } else {
                paddingRight = -x + inset;
                int maxPadding = inset * 2;
                if (paddingRight > maxPadding) {
                    paddingRight = maxPadding;
                }
                paddingLeft = maxPadding - paddingRight;
                params.x = -(paddingRight - inset);
                movedX = true;
            }
            int bottom = screenH - iconHeight;
            if (y > bottom) {
                paddingTop = y - bottom + inset;
                int maxPadding = inset * 2;
                if (paddingTop > maxPadding) {
                    paddingTop = maxPadding;
                }
                paddingBottom = maxPadding - paddingTop;
                params.y = bottom + paddingTop;
            } else if (y < 0) {
                paddingBottom = -y + inset;
                int maxPadding = inset * 2;
                if (paddingBottom > maxPadding) {
                    paddingBottom = maxPadding;
                }
                paddingTop = maxPadding - paddingBottom;
                params.y = -(paddingBottom - inset);
            } else {
                paddingTop = (inset + inset) / 2;
                paddingBottom = paddingTop;
                result = movedX;
            }
        } else {
            // Types 6 and 10 start from the current padding and use paddingX and paddingY as their
            // edge padding; a coordinate in range keeps its padding.
            paddingLeft = iconView.getPaddingLeft();
            paddingRight = iconView.getPaddingRight();
            paddingTop = iconView.getPaddingTop();
            paddingBottom = iconView.getPaddingBottom();
            int currentSourceType = iconInfo.mSourceType;
            int edgePaddingX;
            int edgePaddingY;
            if (currentSourceType == 6) {
                edgePaddingX = paddingX;
                edgePaddingY = paddingY;
            } else if (currentSourceType == 10) {
                edgePaddingX = paddingX;
                edgePaddingY = paddingY;
            } else {
                edgePaddingX = 0;
                edgePaddingY = 0;
            }
            int currentX = params.x;
            int right = screenW - iconWidth;
            if (currentX > right) {
                paddingLeft = currentX - right + edgePaddingX;
                int maxPadding = edgePaddingX * 2;
                if (paddingLeft > maxPadding) {
                    paddingLeft = maxPadding;
                }
                paddingRight = maxPadding - paddingLeft;
                params.x = right + paddingLeft - edgePaddingX;
                movedX = true;
            } else if (currentX < 0) {
                paddingRight = -currentX + edgePaddingX;
                int maxPadding = edgePaddingX * 2;
                if (paddingRight > maxPadding) {
                    paddingRight = maxPadding;
                }
                paddingLeft = maxPadding - paddingRight;
                params.x = -(paddingRight - edgePaddingX);
                movedX = true;
            }
            int currentY = params.y;
            int bottom = screenH - iconHeight;
            if (currentY > bottom) {
                paddingTop = currentY - bottom + edgePaddingY;
                int maxPadding = edgePaddingY * 2;
                if (paddingTop > maxPadding) {
                    paddingTop = maxPadding;
                }
                paddingBottom = maxPadding - paddingTop;
                params.y = paddingTop - edgePaddingY + bottom;
            } else if (currentY < 0) {
                paddingBottom = -currentY + edgePaddingY;
                int maxPadding = edgePaddingY * 2;
                if (paddingBottom > maxPadding) {
                    paddingBottom = maxPadding;
                }
                paddingTop = maxPadding - paddingBottom;
                params.y = -(paddingBottom - edgePaddingY);
            } else {
                result = movedX;
            }
        }
        // The padding and window update are applied even when nothing was clamped.
        iconView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        updateLayout(floatingRoot, params);
        return result;
    }

    /**
     * Places the icon from the saved center fractions for the screen size, first cancelling a move
     * animation in modes 1 and 2. In mode 2 x snaps to 0 or the right edge, whichever side the
     * saved center is on. The orientation field is updated here.
     */
    public final void setIconEdge(int newOrientation) {
        if (floatingRoot == null) {
            return;
        }
        int mode = interactionMode;
        if (mode == 1 || mode == 2) {
            ValueAnimator animator = moveAnimator;
            if (animator != null) {
                animator.cancel();
                moveAnimator = null;
            }
        }
        if (interactionMode == 2) {
            float iconXRatio = AppSettings.getInstance().getIconXRatio();
            int screenW = screenWidth;
            float width = screenW;
            int currentIconWidth = iconWidth;
            float halfW = currentIconWidth / 2.0F;
            float inset = iconInset;
            iconX = iconXRatio * width - halfW - inset;
            // snap to the nearest horizontal edge
            if (iconX < width / 2.0F - halfW - inset) {
                iconX = 0.0F;
            } else {
                iconX = screenW - currentIconWidth;
            }
            if (newOrientation == 2) {
                iconY = AppSettings.getInstance().getIconYRatio() * screenHeight - iconHeight / 2.0F - iconInset;
            } else {
                iconY = AppSettings.getInstance().getIconYRatio() * screenHeight - iconHeight / 2.0F - iconInset;
            }
        } else if (newOrientation == 2) {
            iconX = AppSettings.getInstance().getIconXRatio() * screenWidth - iconWidth / 2.0F - iconInset;
            iconY = AppSettings.getInstance().getIconYRatio() * screenHeight - iconHeight / 2.0F - iconInset;
        } else {
            iconX = AppSettings.getInstance().getIconXRatio() * screenWidth - iconWidth / 2.0F - iconInset;
            iconY = AppSettings.getInstance().getIconYRatio() * screenHeight - iconHeight / 2.0F - iconInset;
        }
        this.orientation = newOrientation;
        WindowManager.LayoutParams params = iconParams;
        params.x = (int) iconX;
        params.y = (int) iconY;
        updateLayout(floatingRoot, params);
    }

    /**
     * Refreshes the service notification. On API 26 and above it is always shown; below that, only
     * when the icon asks for a foreground service and the shortcut is enabled. When the
     * notification-icon setting is on, its icon comes from ShortcutIconHelper.loadShortcutIcon(3).
     */
    public final void updateForegroundService() {
        if (initialized && iconInfo != null) {
            boolean showShortcut = AppSettings.getInstance().isShortcutEnabled();
            boolean showForegroundNotice = iconInfo.mForegroundService && showShortcut;
            if (Build.VERSION.SDK_INT >= 26) {
                showForegroundNotice = true;
            }
            if (showForegroundNotice) {
                AppUtils.updateNotificationState(this, true,
                        AppSettings.getInstance().useNotificationIcon() ? ShortcutIconHelper.loadShortcutIcon(3) : null, true);
            } else {
                AppUtils.updateNotificationState(this, false,
                        AppSettings.getInstance().useNotificationIcon() ? ShortcutIconHelper.loadShortcutIcon(3) : null, true);
            }
        }
    }

    /**
     * Hands a weather result to the main thread. Status 0 and 6 are sent at once as
     * MSG_UPDATE_WEATHER. Any other status waits 5 s as MSG_INVALID_WEATHER_STATUS, and any later
     * result removes it, so an error followed within 5 s by another report is never shown.
     */
    public final void sendWeatherStatus(WeatherInfo weatherInfo, int status) {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        if (status != 0 && status != 6) {
            handler.removeMessages(MSG_INVALID_WEATHER_STATUS);
            Message msg = this.handler.obtainMessage(MSG_INVALID_WEATHER_STATUS);
            Bundle bundle = new Bundle();
            bundle.putInt("status", status);
            bundle.putParcelable("weather_info", weatherInfo);
            msg.setData(bundle);
            this.handler.sendMessageDelayed(msg, 5000L);
        } else {
            handler.removeMessages(MSG_INVALID_WEATHER_STATUS);
            Message msg = this.handler.obtainMessage(MSG_UPDATE_WEATHER);
            Bundle bundle = new Bundle();
            bundle.putInt("status", status);
            bundle.putParcelable("weather_info", weatherInfo);
            msg.setData(bundle);
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Decides whether the button shows and applies the result with setIconVisible. The rules run
     * in order: fullscreen hides it when that option is on; the app lists apply when the
     * accessibility service is on; then a temporary hide or hide to notification; the portrait or
     * landscape setting; the listed foreground screens and the block screen unless blockMode is 3;
     * recording with visibility 0; an active capture.
     */
    public final void updateAutoHide() {
        if (!initialized || iconInfo == null) {
            return;
        }
        boolean fullscreen = false;
        if (fullscreenHider != null) {
            int[] location = new int[2];
            fullscreenHider.getLocationOnScreen(location);
            if (location[1] == 0) {
                fullscreen = true;
            }
        }
        boolean show = true;
        String packageName = foregroundPackage;
        boolean autoHideAppsLimited = (iconInfo.mAutoHideInApps || iconInfo.mAutoShowInApps)
                && AppUtils.isAccessibilityServiceOn();
        if (iconInfo.mAutoHideInFullscreenMode) {
            if (fullscreen) {
                show = false;
            } else {
                // Until a real package is known, the button shows only if the app-based rules
                // cannot apply.
                if ("fromReCreate".equalsIgnoreCase(packageName)) {
                    show = !autoHideAppsLimited;
                } else if (autoHideAppsLimited) {
                    show = !isHiddenInApp(packageName);
                }
            }
        } else {
            if ("fromReCreate".equalsIgnoreCase(packageName)) {
                show = !autoHideAppsLimited;
            } else if (autoHideAppsLimited) {
                show = !isHiddenInApp(packageName);
            }
        }
        if (show) {
            if (hiddenTemporarily || AppSettings.getInstance().prefs.getBoolean("FloatingShortcutHideToNotification", false)) {
                show = false;
            }
        }
        if (show) {
            // Only one of the two settings is used; portrait takes precedence when both are on.
            if (AppSettings.getInstance().prefs.getBoolean("FBAutoHideInPortrait", false)) {
                show = orientation != 1;
            } else if (AppSettings.getInstance().prefs.getBoolean("FBAutoHideInLandscape", false)) {
                show = orientation != 2;
            }
        }
        if (show) {
            String actName = ScreenLockApplication.getForegroundActName();
            if ("Fake_Power_Off_Clock".equalsIgnoreCase(actName)
                    || "Fake_Power_Off_Clock_L".equalsIgnoreCase(actName)
                    || "Fake_Power_Off".equalsIgnoreCase(actName)
                    || "Fake_Power_Off_L".equalsIgnoreCase(actName)
                    || "Clean_Master".equalsIgnoreCase(actName)
                    || "IconChooser_Floating".equalsIgnoreCase(actName)
                    || "IconChooser_Home".equalsIgnoreCase(actName)
                    || "IconChooser_Notification".equalsIgnoreCase(actName)
                    || "CircleIcon".equalsIgnoreCase(actName)) {
                show = false;
            } else if (AppUtils.isServiceRunning(AppUtils.appContext, BlockScreenService.class)) {
                if (AppUtils.blockMode != 3) {
                    show = false;
                }
            }
        }
        if (show && ScreenRecorderService.isRunning()) {
            if (ScreenRecorderSettings.getInstance().getFloatingButtonVisibility() == 0) {
                show = false;
            }
        }
        if (show) {
            if (ScreenCaptureService.isCapturing
                    && AppUtils.isServiceRunning(AppUtils.appContext, ScreenCaptureService.class)) {
                show = false;
            }
        }
        setIconVisible(show);
    }

    /**
     * updateViewLayout throws for a view that is not attached to a window, so detached views and a
     * missing window manager are skipped.
     */
    public final void updateLayout(ViewGroup view, WindowManager.LayoutParams params) {
        if (view == null || params == null) {
            return;
        }
        if (view.getWindowToken() == null) {
            return;
        }
        if (windowManager == null) {
            return;
        }
        windowManager.updateViewLayout(view, params);
    }

    /**
     * Shows weather from info, or the error state when it is unavailable; it acts only for a
     * weather icon. The weather code selects the condition image, loaded from a path for type 5 or
     * from resources for type 1. refresh shows the downloading animation in place of the warning
     * triangle.
     */
    public final void updateWeather(IconInfo info, boolean available, String error, boolean refresh) {
        if (iconInfo.mSourceType != 3) {
            return;
        }
        if (available && info != null) {
            ShortcutIconHelper helper = ShortcutIconHelper.getInstance();
            String weatherCode = info.mWeatherCode;
            if (helper.provider == null) {
                helper.initProvider();
            }
            IconInfo weatherIcon = helper.provider.getWeatherIcon(weatherCode);
            int sourceType = weatherIcon.mSourceType;
            if (sourceType == 5) {
                AnimationDrawable loading = (AnimationDrawable) AppCompatResources.getDrawable(this,
                        R.drawable.downloading);
                loading.start();
                ImageLoadBuilder builder = ShortcutIconHelper.getInstance().getRequestBuilder();
                builder.url = weatherIcon.mFirebasePath;
                builder.placeholder = loading;
                builder.width = iconWidth;
                builder.height = iconHeight;
                builder.imageView = iconView;
                StorageImageLoader loader = builder.build();
                if (loader != null) {
                    loader.load(this);
                }
            } else {
                if (sourceType != 1) {
                    androidx.activity.DebugLog.log(TAG, "updateWeatherInfo unknown source type");
                    return;
                }
                iconView.setImageResource(weatherIcon.mIconResId);
            }
            iconView.setVisibility(View.VISIBLE);
            currentTemp.setVisibility(View.VISIBLE);
            maxMinTemp.setVisibility(View.VISIBLE);
            int currentTemp_C = Integer.parseInt(info.mCurrentTemp_C);
            int minTemp_C = Integer.parseInt(info.mMinTemp_C);
            int maxTemp_C = Integer.parseInt(info.mMaxTemp_C);
            // The range is widened to include the current reading, so current 31 with max 29 shows
            // 31 as the maximum.
            if (currentTemp_C < minTemp_C) {
                minTemp_C = currentTemp_C;
            }
            if (currentTemp_C > maxTemp_C) {
                maxTemp_C = currentTemp_C;
            }
            if (info.mIsCelsius) {
                currentTemp.setText(String.format(Locale.getDefault(), "%1$d%2$s", Integer.valueOf(currentTemp_C),
                        Character.valueOf('\u00b0')));
                maxMinTemp.setText(String.format(Locale.getDefault(), "%1$d%2$s/%3$d%4$s", Integer.valueOf(maxTemp_C),
                        Character.valueOf('\u00b0'), Integer.valueOf(minTemp_C), Character.valueOf('\u00b0')));
            } else {
                // Fahrenheit values go through toFahrenheit, so 25 °C shows as 77°.
                currentTemp.setText(String.format(Locale.getDefault(), "%1$s%2$s", toFahrenheit(currentTemp_C),
                        Character.valueOf('\u00b0')));
                maxMinTemp.setText(String.format(Locale.getDefault(), "%1$s%2$s/%3$s%4$s", toFahrenheit(maxTemp_C),
                        Character.valueOf('\u00b0'), toFahrenheit(minTemp_C), Character.valueOf('\u00b0')));
            }
            errorIconView.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.INVISIBLE);
            errorIconView.setImageDrawable(null);
            statusText.setText("");
        } else {
            iconView.setVisibility(View.INVISIBLE);
            currentTemp.setVisibility(View.INVISIBLE);
            maxMinTemp.setVisibility(View.INVISIBLE);
            currentTemp.setText("");
            maxMinTemp.setText("");
            iconView.setImageDrawable(null);
            errorIconView.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            if (refresh) {
                AnimationDrawable loading = (AnimationDrawable) AppCompatResources.getDrawable(this,
                        R.drawable.downloading);
                errorIconView.setImageDrawable(loading);
                if (loading != null) {
                    loading.start();
                }
            } else {
                errorIconView.setImageResource(R.drawable.triangular);
            }
            statusText.setText(error);
        }
    }

    public final void updateScreenSize(int newOrientation) {
        Point point = ScreenUtils.computeScreenSize(this, false, false, newOrientation);
        if (newOrientation == 2) {
            screenWidth = point.x;
            screenHeight = point.y;
        } else {
            screenWidth = point.x;
            screenHeight = point.y;
        }
    }

    /**
     * Hides the menu window, destroys every menu on the stack, empties the stack and removes the
     * window.
     */
    public final void closeAllBoomMenus() {
        View layout = boomMenuLayout;
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
        currentBoomMenu = null;
        ArrayList<BoomMenuWrapper> boomMenus = this.boomMenus;
        for (BoomMenuWrapper boomMenu : boomMenus) {
            boomMenu.destroy();
        }
        boomMenus.clear();
        View currentLayout = boomMenuLayout;
        if (currentLayout != null && currentLayout.getParent() != null) {
            try {
                windowManager.removeView(boomMenuLayout);
            } catch (Exception e) {
            }
            boomMenuLayout = null;
        }
    }

    /**
     * Removes one menu from the stack and destroys it. If menus remain, the newest becomes current
     * and is shown; otherwise the menu window is removed.
     */
    public final void closeBoomMenu(BoomMenuWrapper boomMenu) {
        if (boomMenu == null) {
            return;
        }
        ArrayList<BoomMenuWrapper> boomMenus = this.boomMenus;
        boomMenus.remove(boomMenu);
        boomMenu.destroy();
        int menuNum = boomMenus.size();
        if (menuNum <= 0) {
            BoomMenuRelativeLayout layout = boomMenuLayout;
            if (layout != null) {
                try {
                    windowManager.removeView(layout);
                } catch (Exception e) {
                }
                boomMenuLayout = null;
            }
            return;
        }
        currentBoomMenu = boomMenus.get(menuNum - 1);
        currentBoomMenu.showMenu();
    }

    /**
     * Not bindable; the service is driven only by start commands and broadcasts.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Configuration.orientation gives 1 for portrait and 2 for landscape, the values used
        // throughout.
        super.onConfigurationChanged(newConfig);
        onOrientationChange(newConfig.orientation);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        handler = new MainHandler(this);
        gestureActions = new com.google.android.gms.internal.measurement.FloatingButtonActions(this);
        PowerManager powerManager = (PowerManager) AppUtils.appContext.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as the screen being off.
        screenOff = !(powerManager != null ? powerManager.isInteractive() : false);
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop() * 1.1F;
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        orientation = AppUtils.getScreenCategory();
        updateScreenSize(orientation);
        floatingRoot = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.floating_view_root, null, false);
        notifyGroup = (ViewGroup) floatingRoot.findViewById(R.id.notify_group_root);
        stopRecording = floatingRoot.findViewById(R.id.stop_recording);
        floatingGroup = (ViewGroup) floatingRoot.findViewById(R.id.floating_group);
        normalGroup = (ViewGroup) floatingRoot.findViewById(R.id.floating_group_normal);
        currentTemp = (TextView) floatingRoot.findViewById(R.id.current_temp);
        maxMinTemp = (TextView) floatingRoot.findViewById(R.id.maxmin_temp);
        iconView = (ImageView) floatingRoot.findViewById(R.id.icon_view);
        statusText = (TextView) floatingRoot.findViewById(R.id.status);
        errorIconView = (ImageView) floatingRoot.findViewById(R.id.error_icon_view);
        debugView = (TextView) floatingRoot.findViewById(R.id.debug_view);
        currentTemp.setShadowLayer(1.0F, 1.0F, 1.0F, Color.rgb(0, 0, 0));
        maxMinTemp.setShadowLayer(1.0F, 1.0F, 1.0F, Color.rgb(0, 0, 0));
        statusText.setShadowLayer(1.0F, 1.0F, 1.0F, Color.rgb(0, 0, 0));
        debugView.setShadowLayer(1.0F, 1.0F, 1.0F, Color.rgb(0, 0, 0));
        // Apps cannot use TYPE_SYSTEM_ALERT or TYPE_PHONE on API 26 and above, where overlays must
        // use TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= 26) {
            iconParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            backgroundParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            fullscreenParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            boomMenuParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // The service goes foreground before anything can stop it, since a service started with
        // startForegroundService must call startForeground promptly.
        Notification notification = AppUtils.buildBackgroundNotification(this);
        if (notification != null) {
            NotificationManager nm = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            int oldId = AppUtils.getServiceNotificationId();
            startForeground(AppUtils.nextServiceNotificationId(), notification);
            try {
                nm.cancel(oldId);
            } catch (Exception e) {
            }
        }
        // Without the overlay permission no window can be added, so the service stops before
        // registering receivers.
        if (!RomPermissionUtils.canDrawOverlaysCompat(this)) {
            AppAccessibilityService.stopWindowStateChange();
            stopNow();
            return;
        }
        IntentFilter intentFilterSetting = new IntentFilter();
        intentFilterSetting.addAction(Intent.ACTION_SCREEN_ON);
        intentFilterSetting.addAction(Intent.ACTION_SCREEN_OFF);
        try {
            registerReceiver(screenReceiver, intentFilterSetting);
        } catch (IllegalArgumentException e) {
        }
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.welsaro.floatingbutton.action.FloatingShortcutService.RETURN_BUTTON_POS");
        intentFilter2.addAction("com.welsaro.floatingbutton.action.FloatingShortcutService.CHANGE_BUTTON_POS");
        intentFilter2.addAction("com.welsaro.floatingbutton.AppAccessibilityService.action.FOREGROUND_AP_CHANGED");
        intentFilter2.addAction("com.welsaro.floatingbutton.FloatingShortcutService.action.UPDATE_NOTIFICATION");
        intentFilter2.addAction("com.welsaro.floatingbutton.FloatingShortcutService.action.SHOW_NATIVE_BOOM_MENU");
        intentFilter2.addAction("com.welsaro.floatingbutton.FloatingShortcutService.action.SHOW_NATIVE_BOOM_MENU_FOLDER");
        intentFilter2.addAction("com.welsaro.floatingbutton.FloatingShortcutService.action.SHOW_ICON");
        intentFilter2.addAction("com.welsaro.floatingbutton.FloatingShortcutService.action.HIDE_ICON");
        intentFilter2.addAction("com.welsaro.floatingbutton.action.FloatingShortcutService.FINISH_SCREEN_CAPTURE");
        intentFilter2.addAction("com.welsaro.floatingbutton.action.FloatingShortcutService.FINISH_SCREEN_RECORD");
        intentFilter2.addAction("com.welsaro.floatingbutton.FloatingShortcutService.action.START_SCREEN_CAPTURE_COUNT_DOWN");
        intentFilter2.addAction("com.welsaro.floatingbutton.FloatingShortcutService.action.START_SCREEN_RECORD_COUNT_DOWN");
        intentFilter2.addAction("com.welsaro.floatingbutton.FloatingShortcutService.action.SCREEN_RECORD_START");
        intentFilter2.addAction("com.welsaro.floatingbutton.action.FloatingShortcutService.HIDE_BUTTON_TEMP");
        intentFilter2.addAction("com.welsaro.floatingbutton.FloatingShortcutService.action.STOP_SCREEN_RECORD");
        intentFilter2.addAction("com.welsaro.floatingbutton.action.FloatingShortcutService.UPDATE_MULTIPLE_ICON_CHANGE_FREQUENCY");
        intentFilter2.addAction("com.welsaro.floatingbutton.action.FloatingShortcutService.UPDATE_MULTIPLE_ICON");
        intentFilter2.addAction("com.welsaro.floatingbutton.FloatingShortcutService.action.UPDATE_ORIENTATION");
        intentFilter2.addAction("com.welsaro.floatingbutton.FloatingShortcutService.action.SHOW_CURRENT_BOOM_MENU");
        intentFilter2.addAction("com.welsaro.floatingbutton.FloatingShortcutService.action.HIDE_CURRENT_BOOM_MENU");
        intentFilter2.addAction("com.welsaro.floatingbutton.FloatingShortcutService.action.CURRENT_ALL_BOOM_MENU");
        intentFilter2.addAction("com.welsaro.floatingbutton.FloatingShortcutService.action.CLOSE_ALL_BOOM_MENU");
        try {
            LocalBroadcastHelper.getInstance(this).registerReceiver(actionReceiver, intentFilter2);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException e) {
        }
        try {
            LocalBroadcastHelper.getInstance(this).unregisterReceiver(actionReceiver);
        } catch (IllegalArgumentException e) {
        }
        updateForegroundService();
        // The button is gone, so its "hidden" notice goes too, as a forced show clears it.
        AppSettings.getInstance().prefs.putBoolean("FloatingShortcutHideToNotification", false);
        setHideNotification(this, false);
        cancelClockTimer();
        if (digitalClock != null && digitalClock.getParent() != null) {
            try {
                normalGroup.removeView(digitalClock);
            } catch (Exception e) {
            }
            digitalClock = null;
        }
        if (analogClock != null && analogClock.getParent() != null) {
            try {
                normalGroup.removeView(analogClock);
            } catch (Exception e) {
            }
            analogClock = null;
        }
        if (clockView != null && clockView.getParent() != null) {
            try {
                normalGroup.removeView(clockView);
            } catch (Exception e) {
            }
            clockView = null;
        }
        if (batteryView != null && batteryView.getParent() != null) {
            try {
                normalGroup.removeView(batteryView);
            } catch (Exception e) {
            }
            batteryView = null;
        }
        ValueAnimator animator = moveAnimator;
        if (animator != null) {
            animator.cancel();
            moveAnimator = null;
        }
        WeatherUpdater updater = weatherUpdater;
        if (updater != null) {
            updater.stop();
            weatherUpdater = null;
        }
        if (windowManager != null) {
            // The menus go first, then the button, the fullscreen detector and the background
            // window.
            closeAllBoomMenus();
            if (floatingRoot != null && floatingRoot.getParent() != null) {
                windowManager.removeView(floatingRoot);
                floatingRoot = null;
            }
            if (fullscreenHider != null && fullscreenHider.getParent() != null) {
                windowManager.removeView(fullscreenHider);
                fullscreenHider = null;
            }
            if (backgroundGroup != null && backgroundGroup.getParent() != null) {
                windowManager.removeView(backgroundGroup);
                backgroundGroup = null;
            }
        }
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            androidx.activity.DebugLog.log(TAG, "onStartCommand intent == null");
            boolean shortcutOn = AppSettings.getInstance().isShortcutEnabled();
            orientation = AppUtils.getScreenCategory();
            updateScreenSize(orientation);
            if (shortcutOn) {
                if (!initialize(true)) {
                    // initialize failed and has already called stopNow; startForegroundNotice
                    // still posts the foreground notification.
                    startForegroundNotice();
                }
                return START_STICKY;
            }
            startForegroundNotice();
            stopNow();
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if ("com.welsaro.floatingbutton.FloatingShortcutService.action.ENABLE_SERVICE".equals(action)) {
            orientation = AppUtils.getScreenCategory();
            updateScreenSize(orientation);
            // Success marks the shortcut enabled, which keeps the check at the end from stopping
            // the service.
            if (initialize(false)) {
                AppSettings.getInstance().setShortcutEnabled(true);
            } else if (Build.VERSION.SDK_INT >= 26) {
                startForegroundNotice();
            }
        } else if ("com.welsaro.floatingbutton.FloatingShortcutService.action.RESET_DATA".equals(action)) {
            startForegroundNotice();
            resetSettings();
            stopNow();
        } else if ("com.welsaro.floatingbutton.FloatingShortcutService.action.FORCE_SHOW_ICON".equals(action)) {
            // Ends any temporary hide and hide to notification, then either applies the auto-hide
            // rules or shows the button outright and restarts its periodic work.
            if (iconInfo != null && floatingRoot != null) {
                if (hiddenTemporarily) {
                    setTemporarilyHidden(false, 0L);
                }
                AppSettings.getInstance().prefs.putBoolean("FloatingShortcutHideToNotification", false);
                setHideNotification(this, false);
                IconInfo info = iconInfo;
                boolean autoShowHide = info != null && (info.mAutoHideInApps || info.mAutoShowInApps)
                        && AppUtils.isAccessibilityServiceOn();
                if (autoShowHide) {
                    updateAutoHide();
                } else {
                    floatingRoot.setVisibility(View.VISIBLE);
                    scheduleAutoMove();
                    startClockTimer();
                    scheduleIconChange(false);
                    WeatherUpdater updater = this.weatherUpdater;
                    if (updater != null && updater.state != 0) {
                        updater.startUpdate2(false);
                    }
                }
                updateForegroundService();
                scheduleIdle();
                updateAlpha();
            }
        } else if ("com.welsaro.floatingbutton.FloatingShortcutService.action.FORCE_HIDE_ICON".equals(action)) {
            updateForegroundService();
            // delayTime postpones the hide, using a Handler on the thread that runs
            // onStartCommand, which is the main thread.
            long delayTime = intent.getLongExtra("delayTime", 0L);
            if (delayTime > 0L) {
                new Handler().postDelayed(() -> animateHide(), delayTime);
            } else {
                animateHide();
            }
        } else if ("com.welsaro.floatingbutton.FloatingShortcutService.action.FORCE_HIDE_ICON_CURRENT".equals(action)) {
            updateForegroundService();
            long delayTime = intent.getLongExtra("delayTime", 0L);
            if (delayTime > 0L) {
                new Handler().postDelayed(() -> {
                    // Marks a one-shot hide for the current app; actionReceiver shows the button
                    // again on the next foreground-app change.
                    AppSettings.getInstance().prefs.putBoolean("FBHideInCurrentApp", true);
                    AppAccessibilityService.startWindowStateChange();
                    animateHide();
                }, delayTime);
            } else {
                AppSettings.getInstance().prefs.putBoolean("FBHideInCurrentApp", true);
                AppAccessibilityService.startWindowStateChange();
                animateHide();
            }
        }
        if (!AppSettings.getInstance().isShortcutEnabled()) {
            stopNow();
        }
        return START_STICKY;
    }

    /**
     * For weather icons it marks the weather data not ready. It then saves IconInfo(-1) as the
     * shortcut icon, disables the shortcut and clears both hide states.
     */
    public final void resetSettings() {
        IconInfo info = iconInfo;
        if (info != null && info.mSourceType == 3) {
            WeatherUpdater updater = this.weatherUpdater;
            if (updater != null) {
                updater.dataReady = false;
                AppSettings.getInstance().prefs.putBoolean("WeatherIsDataReady", updater.dataReady);
            }
        }
        ShortcutIconHelper.saveShortcutIcon(this, new IconInfo(-1));
        AppSettings.getInstance().setShortcutEnabled(false);
        AppSettings.getInstance().prefs.putBoolean("FloatingShortcutHideToNotification", false);
        hiddenTemporarily = false;
        updateForegroundService();
    }

    /**
     * Advances a type 9 icon to the next entry in IconSettings' list, stores the index and change
     * time, and queues the next change. It does nothing while the screen is off, and shows the
     * error view when the list has one entry or none.
     */
    public final void updateMultiIcon() {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        IconInfo info = iconInfo;
        if (info != null && info.mSourceType == 9) {
            cancelIconChange();
            if (screenOff) {
                return;
            }
            ArrayList<IconInfo> infoList = IconSettings.getInstance().getIcons();
            int size = infoList.size();
            if (size <= 1) {
                errorIconView.setImageResource(R.drawable.question);
                errorIconView.setVisibility(View.VISIBLE);
                statusText.setText(R.string.icon_unavailable);
                statusText.setVisibility(View.VISIBLE);
                return;
            }
            int currentIndex = IconSettings.getInstance().prefs.getInt("IconIndexCurrent", -1);
            int nextIndex;
            // With 4 entries, current values -1, 0, 1 and 2 give next 0, 1, 2 and 0, so the index
            // runs from 0 to size - 2.
            if (currentIndex >= 0) {
                nextIndex = currentIndex + 1;
                if (nextIndex > size - 2) {
                    nextIndex = 0;
                }
            } else {
                nextIndex = 0;
            }
            IconSettings.getInstance().prefs.putInt(nextIndex, "IconIndexCurrent");
            loadIcon(infoList.get(nextIndex), false);
            updateAlpha();
            IconSettings settings = IconSettings.getInstance();
            long now = System.currentTimeMillis();
            settings.prefs.putLong("LastUpdateTime", now);
            scheduleIconChange(true);
            return;
        }
        handler.removeMessages(MSG_UPDATE_MULTI_ICON);
    }

    /**
     * Hides the button for duration seconds (true) or ends that hide (false), with a matching
     * countdown notification. It does nothing when already in that state or when the button is
     * hidden to the notification. Hiding with duration 30 queues MSG_UNHIDE after 30000 ms and
     * posts a 30 s countdown.
     */
    public final void setTemporarilyHidden(boolean value, long duration) {
        if (hiddenTemporarily == value) {
            return;
        }
        if (iconInfo != null && floatingRoot != null) {
            if (AppSettings.getInstance().prefs.getBoolean("FloatingShortcutHideToNotification", false)) {
                return;
            }
            if (value) {
                floatingRoot.setVisibility(View.INVISIBLE);
                cancelClockTimer();
                cancelAutoMove();
                cancelIconChange();
                hiddenTemporarily = true;
                Handler handler = this.handler;
                if (handler != null) {
                    handler.removeMessages(MSG_UNHIDE);
                    this.handler.sendEmptyMessageDelayed(MSG_UNHIDE, duration * 1000L);
                }
                showHideNotification(duration * 1000L, this, true);
            } else {
                IconInfo info = iconInfo;
                boolean autoShowHide = info != null && (info.mAutoHideInApps || info.mAutoShowInApps)
                        && AppUtils.isAccessibilityServiceOn();
                hiddenTemporarily = false;
                // When the auto-hide rules apply, ending the hide leaves the decision to them;
                // otherwise the button is shown and its timers and weather restart.
                if (autoShowHide) {
                    updateAutoHide();
                } else {
                    floatingRoot.setVisibility(View.VISIBLE);
                    scheduleAutoMove();
                    startClockTimer();
                    scheduleIconChange(false);
                    WeatherUpdater updater = this.weatherUpdater;
                    if (updater != null && updater.state != 0) {
                        updater.startUpdate2(false);
                    }
                }
                scheduleIdle();
                updateAlpha();
                Handler handler = this.handler;
                if (handler != null) {
                    handler.removeMessages(MSG_UNHIDE);
                }
                showHideNotification(0L, this, false);
            }
        }
    }

    /**
     * Hides the button to the notification with an animation that lasts longer the farther the
     * icon is from the top-left corner: at (540, 960) on 1080x1920 it is 150 + 200 = 350 ms.
     * ShortcutFadeListener receives the animated value while floatingGroup shrinks toward its
     * top-left. At the end the button is hidden, the preference set and the notification posted.
     */
    public final void animateHide() {
        if (iconInfo != null && floatingRoot != null) {
            WindowManager.LayoutParams params = iconParams;
            // the farther the icon is from the corner, the longer the animation
            int duration = (int) (Math.hypot(params.x, params.y) * 300.0 / Math.hypot(screenWidth, screenHeight)) + 200;
            ValueAnimator animator = ValueAnimator.ofObject(new IntEvaluator(), 0, duration);
            animator.setStartDelay(0L);
            long totalDuration = duration;
            animator.setDuration(totalDuration);
            animator.addUpdateListener(new ShortcutFadeListener(this));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationCancel(Animator animator) {
                    FloatingShortcutService service = FloatingShortcutService.this;
                    service.updateLayout(service.floatingRoot, service.iconParams);
                    service.updateForegroundService();
                }

                @Override
                public final void onAnimationEnd(Animator animator) {
                    FloatingShortcutService service = FloatingShortcutService.this;
                    ViewGroup root = service.floatingRoot;
                    if (root == null) {
                        return;
                    }
                    service.updateLayout(root, service.iconParams);
                    service.floatingRoot.setVisibility(View.INVISIBLE);
                    service.cancelClockTimer();
                    service.cancelAutoMove();
                    service.cancelIconChange();
                    AppSettings.getInstance().prefs.putBoolean("FloatingShortcutHideToNotification", true);
                    service.updateForegroundService();
                    setHideNotification(service, true);
                }

                @Override
                public final void onAnimationRepeat(Animator animator) {
                }

                @Override
                public final void onAnimationStart(Animator animator) {
                }
            });
            animator.start();
            AnimationSet animationSet = new AnimationSet(false);
            // Only icons with alpha above 152 of 255 also fade, to half opacity over the second
            // half of the animation.
            if (iconInfo.mAlpha > 152) {
                Animation alphaAnimation = new AlphaAnimation(1.0F, 0.5F);
                long halfDuration = duration / 2;
                alphaAnimation.setStartOffset(halfDuration);
                alphaAnimation.setDuration(halfDuration);
                animationSet.addAnimation(alphaAnimation);
            }
            Animation scaleAnimation = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            scaleAnimation.setDuration(totalDuration);
            animationSet.addAnimation(scaleAnimation);
            floatingGroup.startAnimation(animationSet);
        }
    }

    /**
     * Runs the service's delayed work on the main looper. It holds the service through a weak
     * reference, so queued messages do not keep a destroyed service alive and are dropped once it
     * has been collected.
     */
    public static final class MainHandler extends Handler {
        public final WeakReference<FloatingShortcutService> serviceRef;

        public MainHandler(FloatingShortcutService service) {
            super(Looper.getMainLooper());
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public final void handleMessage(Message msg) {
            FloatingShortcutService service = serviceRef.get();
            if (service == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_WEATHER:
                case MSG_INVALID_WEATHER_STATUS: {
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        break;
                    }
                    // A missing status counts as 4. Status 0 copies the result into iconInfo,
                    // saves it and shows it; the other codes show a matching message, and 6 shows
                    // the loading animation.
                    int status = bundle.getInt("status", 4);
                    WeatherInfo weatherInfo = (WeatherInfo) bundle.getParcelable("weather_info");
                    if (status == 0) {
                        if (weatherInfo != null) {
                            IconInfo iconInfo = service.iconInfo;
                            iconInfo.mCurrentTemp_C = weatherInfo.currentTempC;
                            iconInfo.mMinTemp_C = weatherInfo.minTempC;
                            iconInfo.mMaxTemp_C = weatherInfo.maxTempC;
                            iconInfo.mConditionDescription = weatherInfo.conditionDescription;
                            iconInfo.mWeatherCode = weatherInfo.weatherCode;
                            iconInfo.mArea = weatherInfo.area;
                            ShortcutIconHelper.saveShortcutIcon(service, iconInfo);
                            service.updateWeather(service.iconInfo, true, "", false);
                        } else {
                            service.updateWeather(null, false, service.getString(R.string.data_expired), false);
                        }
                    } else if (status == 1) {
                        service.updateWeather(null, false, service.getString(R.string.data_expired), false);
                    } else if (status == 2) {
                        service.updateWeather(null, false, service.getString(R.string.location_unavailable), false);
                    } else if (status == 3) {
                        service.updateWeather(null, false, service.getString(R.string.network_unavailable), false);
                    } else if (status == -1) {
                        service.updateWeather(null, false, service.getString(R.string.data_expired), false);
                    } else if (status == 4) {
                        service.updateWeather(null, false, service.getString(R.string.server_unavailable), false);
                    } else if (status == 5) {
                        service.updateWeather(null, false, service.getString(R.string.location_unavailable), false);
                    } else if (status == 6) {
                        service.updateWeather(null, false, service.getString(R.string.loading), true);
                    }
                    break;
                }
                case MSG_LONG_PRESS: {
                    boolean gotoActivity = true;
                    service.longPressed = true;
                    // During a mode 1 drag the long press only asks for a position lock, which is
                    // applied at release.
                    if (service.interactionMode == 1 && service.dragging) {
                        service.positionLockPending = true;
                    } else if (!service.dragging && (!isPanelShown(service)
                            || ScreenRecorderSettings.getInstance().getFloatingButtonVisibility() != 2)) {
                        AppSettings.getInstance().prefs.putBoolean("TooltipFloatingButtonLongPress2", false);
                        BoomMenuItem action = service.gestureActions.longPress();
                        // No action is configured, so the icon's own settings apply. Custom type
                        // -1 opens the menu when boom-menu mode is on; otherwise custom ids 12, 22
                        // and 16 run back, lock screen or the menu.
                        if (action == null) {
                            IconInfo info = service.iconInfo;
                            if (info.mCustomType == -1) {
                                if (info.mBoomMenuMode) {
                                    showBoomMenu(service, 102L,
                                            service.getString(R.string.floating_button_action_long_press), true);
                                }
                            } else {
                                int shortcutCustomId = info.mCustomId;
                                if (shortcutCustomId == 12) {
                                    runBackAction(service);
                                } else if (shortcutCustomId == 22) {
                                    runLockScreenAction(service);
                                } else if (shortcutCustomId == 16) {
                                    showBoomMenu(service, 102L,
                                            service.getString(R.string.floating_button_action_long_press), true);
                                }
                            }
                        } else if (!action.isPlaceholder()) {
                            int shortcutCustomId = action.customId;
                            if (shortcutCustomId == 12) {
                                runBackAction(service);
                            } else if (shortcutCustomId == 22) {
                                runLockScreenAction(service);
                            } else if (shortcutCustomId == 16) {
                                showBoomMenu(service, 102L,
                                        service.getString(R.string.floating_button_action_long_press), true);
                            } else {
                                if (shortcutCustomId == 7) {
                                    gotoActivity = !AppUtils.startScreenCaptureIfPermitted(service);
                                } else if (shortcutCustomId == 38) {
                                    gotoActivity = !AppUtils.startScreenRecording(service,
                                            ScreenRecorderSettings.getInstance().isCountdownEnabled());
                                }
                                if (gotoActivity) {
                                    AppUtils.checkBackgroundStartAllowed(service);
                                    FloatingActionActivity.performMenuAction(service, 2002, 102L,
                                            service.getString(R.string.floating_button_action_long_press), action);
                                }
                            }
                        }
                    }
                    cancelMoveAnimation(service);
                    break;
                }
                case MSG_IDLE:
                    service.idle = true;
                    service.updateAlpha();
                    break;
                // Nudges the icon on every other run. With no active offset it moves half the icon
                // in the next direction that stays on screen; with an offset it moves back. This
                // happens only when the button is visible and not pressed, nothing is animating,
                // the setting is on and the screen is on.
                case MSG_AUTO_MOVE: {
                    View root = service.floatingRoot;
                    if (root != null && !root.isPressed() && service.floatingRoot.getVisibility() == View.VISIBLE) {
                        ValueAnimator animator = service.moveAnimator;
                        if ((animator == null || !animator.isStarted())
                                && AppSettings.getInstance().prefs.getBoolean("FBAutoMove", false) && !service.screenOff) {
                            if (service.autoMoveX == 0 && service.autoMoveY == 0) {
                                int currentOrientation = service.orientation;
                                int maxW;
                                int maxH;
                                // In landscape the width bound is screenHeight and the height
                                // bound screenWidth.
                                if (currentOrientation == 1) {
                                    maxW = service.screenWidth;
                                    maxH = service.screenHeight;
                                } else if (currentOrientation == 2) {
                                    maxW = service.screenHeight;
                                    maxH = service.screenWidth;
                                } else {
                                    maxW = service.screenWidth;
                                    maxH = service.screenHeight;
                                }
                                // try the four directions in turn until one stays on screen
                                while (true) {
                                    int step = service.moveStep;
                                    WindowManager.LayoutParams params = service.iconParams;
                                    // For an icon of 48 at y 10, step 0 would give y -14, so step
                                    // 1 is tried and moves the icon down to 34 when 48 + 34 stays
                                    // below maxH.
                                    if (step == 0) {
                                        int height = -service.iconHeight / 2;
                                        int newY = params.y + height;
                                        if (newY > 0) {
                                            service.autoMoveY = height;
                                            params.y = newY;
                                            ViewGroup group = service.floatingRoot;
                                            if (group != null) {
                                                service.updateLayout(group, params);
                                            }
                                            service.moveStep = (service.moveStep + 1) % 4;
                                            break;
                                        }
                                    } else if (step == 1) {
                                        int iconHeight = service.iconHeight;
                                        int height = iconHeight / 2;
                                        int newY = params.y + height;
                                        if (iconHeight + newY < maxH) {
                                            service.autoMoveY = height;
                                            params.y = newY;
                                            ViewGroup group = service.floatingRoot;
                                            if (group != null) {
                                                service.updateLayout(group, params);
                                            }
                                            service.moveStep = (service.moveStep + 1) % 4;
                                            break;
                                        }
                                    } else if (step == 3) {
                                        int iconWidth = service.iconWidth;
                                        int width = iconWidth / 2;
                                        int newX = params.x + width;
                                        if (iconWidth + newX < maxW) {
                                            service.autoMoveX = width;
                                            params.x = newX;
                                            ViewGroup group = service.floatingRoot;
                                            if (group != null) {
                                                service.updateLayout(group, params);
                                            }
                                            service.moveStep = (service.moveStep + 1) % 4;
                                            break;
                                        }
                                    } else if (step == 2) {
                                        int width = -service.iconWidth / 2;
                                        int newX = params.x + width;
                                        if (newX > 0) {
                                            service.autoMoveX = width;
                                            params.x = newX;
                                            ViewGroup group = service.floatingRoot;
                                            if (group != null) {
                                                service.updateLayout(group, params);
                                            }
                                            service.moveStep = (service.moveStep + 1) % 4;
                                            break;
                                        }
                                    }
                                    step++;
                                    service.moveStep = step % 4;
                                }
                            } else {
                                service.resetAutoMove();
                            }
                            // scheduleAutoMove starts by cancelling, so this call and the next one
                            // leave a single message queued.
                            service.scheduleAutoMove();
                        }
                    }
                    service.scheduleAutoMove();
                    break;
                }
                case MSG_UNHIDE:
                    service.setTemporarilyHidden(false, 0L);
                    break;
                case MSG_UPDATE_MULTI_ICON:
                    service.updateMultiIcon();
                    break;
                default:
                    break;
            }
        }
    }
}
