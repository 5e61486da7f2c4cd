/*
 * Keeps the window fullscreen by hiding the status and navigation bars. When the screen settings
 * block hardware buttons, it also repeatedly asks the system to close its dialogs. Both jobs run
 * as delayed messages on a main-looper FullscreenHandler: message 1001 hides the bars, and message
 * 1000 sends one close request and re-posts itself. scheduleHide queues the hide, and
 * hideSystemBars applies it and starts the close chain. The insets or visibility listener and the
 * window focus listener are attached and detached with the auto-hide setting and the window
 * lifecycle.
 */
package com.welsaro.screenlock.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.RelativeLayout;


import com.welsaro.screenlock.HardwareButtonAccessibilityService;

import app.base.FullscreenFocusListener;
import app.base.FullscreenInsetsListener;
import app.ui.SystemUiVisibilityListener;
import app.util.AppUtils;
import app.util.ScreenSettings;

import java.lang.ref.WeakReference;

public class AutoFullscreenRelativeLayout extends RelativeLayout {
    public final SystemUiVisibilityListener visibilityListener = new SystemUiVisibilityListener(this, 1);
    public final FullscreenFocusListener windowFocusListener = new FullscreenFocusListener(this);

    public FullscreenInsetsListener insetsListener;
    public boolean autoHideNavBar = false;
    /**
     * When true, a pending close message sends nothing and does not re-post, which ends the chain.
     */
    public boolean dialogCloseSuppressed = false;
    /**
     * Counts re-posts of the close message since the last hideSystemBars call.
     */
    public int closeRetryCount = 0;
    public FullscreenHandler handler;

    // SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN
    public static int baseFlags = 6;

    public AutoFullscreenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (AppUtils.isTablet()) {
            // SYSTEM_UI_FLAG_FULLSCREEN only
            baseFlags = 4;
        }

        if (handler == null) {
            handler = new FullscreenHandler(this);
        }

        if (this.autoHideNavBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setOnApplyWindowInsetsListener(getOnApplyWindowInsetsListener());
            } else {
                setOnSystemUiVisibilityChangeListener(visibilityListener);
            }
            scheduleHide();
        }
    }

    private View.OnApplyWindowInsetsListener getOnApplyWindowInsetsListener() {
        if (insetsListener != null) {
            return insetsListener;
        }

        insetsListener = new FullscreenInsetsListener(this);
        return insetsListener;
    }

    /**
     * Removing before sending merges repeated calls, so several calls within 200 ms give one hide.
     */
    public final void scheduleHide() {
        if (this.handler == null) {
            this.handler = new FullscreenHandler(this);
        }
        this.handler.removeMessages(1001);
        this.handler.sendEmptyMessageDelayed(1001, 200);
    }

    public final void hideSystemBars() {
        if (Build.VERSION.SDK_INT >= 30) {
            setFitsSystemWindows(false);
            WindowInsetsController controller = getWindowInsetsController();
            if (controller != null) {
                int typeMask = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                // Skipped while no controller is available, e.g. before the view is attached.
                controller.hide(typeMask);
                if (Build.VERSION.SDK_INT >= 31) {
                    // Swiped bars show only briefly and hide again on their own.
                    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                } else {
                    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            }
        } else {
            int uiFlags = baseFlags | 0x100 | 0x200;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                uiFlags |= 0x400 | 0x4;
            }
            uiFlags |= 0x800; // SYSTEM_UI_FLAG_IMMERSIVE
            setSystemUiVisibility(uiFlags);
        }

        if (ScreenSettings.getInstance().isBlockHardwareButtons()) {
            // Restarts the close chain: the first request goes out after 200 ms, and unless
            // suppressed, 31 requests (counts 0 through 30) go out over about 6.2 seconds.
            this.closeRetryCount = 0;

            this.handler.removeMessages(1000);
            this.handler.sendEmptyMessageDelayed(1000, 200);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoHideNavBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setOnApplyWindowInsetsListener(getOnApplyWindowInsetsListener());
            } else {
                setOnSystemUiVisibilityChangeListener(visibilityListener);
            }
        }
        if (handler == null) {
            handler = new FullscreenHandler(this);
        }
        // Paired with the removal in onDetachedFromWindow.
        getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setOnApplyWindowInsetsListener(null);
            insetsListener = null;
        } else {
            setOnSystemUiVisibilityChangeListener(null);
        }

        if (this.handler != null) {
            // Drops queued hide and close messages so none runs on a detached view; a new handler
            // is made on the next attach or scheduleHide.
            this.handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
    }

    /**
     * Disabling only detaches the listener; bars that are already hidden stay hidden.
     */
    public void setAutoHidNavigationBarEnabled(boolean enabled) {
        this.autoHideNavBar = enabled;

        if (enabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                this.setOnApplyWindowInsetsListener(getOnApplyWindowInsetsListener());
            } else {
                this.setOnSystemUiVisibilityChangeListener(visibilityListener);
            }
            scheduleHide();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                this.setOnApplyWindowInsetsListener(null);
            } else {
                this.setOnSystemUiVisibilityChangeListener(null);
            }
        }
    }

    public static final class FullscreenHandler extends Handler {
        /**
         * Weak so that queued messages do not keep a detached layout alive; a message arriving
         * after collection is dropped.
         */
        public final WeakReference<AutoFullscreenRelativeLayout> layoutRef;

        public FullscreenHandler(AutoFullscreenRelativeLayout layout) {
            super(Looper.getMainLooper());
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 1000) { // MSG_CLOSE_SYSTEM_DIALOGS
                AutoFullscreenRelativeLayout layout = layoutRef.get();
                if (layout == null) {
                    return;
                }
                if (!layout.dialogCloseSuppressed) {
                    // Android 12 restricts the close-dialogs broadcast for ordinary apps, so on
                    // newer versions the request goes to the accessibility service as a custom
                    // action.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        layout.getContext().sendBroadcast(closeDialog);
                    } else {
                        Context context = AppUtils.appContext;
                        Intent closeDialog = new Intent(context, HardwareButtonAccessibilityService.class);
                        closeDialog.setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.CLOSE_SYSTEM_DIALOGS");
                        context.startService(closeDialog);
                    }

                    // Re-posts while the count is under 30, so counts 0 through 30 each send one
                    // request.
                    if (layout.closeRetryCount < 30) {
                        layout.closeRetryCount++;
                        layout.handler.removeMessages(1000);
                        layout.handler.sendEmptyMessageDelayed(1000, 200);
                    }
                }
            } else if (msg.what == 1001) { // MSG_HIDE_SYSTEM_BARS
                AutoFullscreenRelativeLayout layout = layoutRef.get();
                if (layout == null) {
                    return;
                }
                // Shares the direct-call path, including restarting the close chain.
                layout.hideSystemBars();
            }
        }
    }
}
