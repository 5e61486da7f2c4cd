/*
 * Packs an integer kind and a target object into a Runnable, so that many small deferred actions
 * can share one class. run switches on kind, casts target to the type that branch expects and
 * performs that branch's action once. The actions touch the activity menu, a Room invalidation
 * observer, accessibility global actions, screen locking, the icon chooser's guided tour, dialogs
 * and settings screens, a backup callback, sensor-gesture handler callbacks and a weather refresh
 * message. No state exists beyond the two final fields, so repeated runs differ only through the
 * state of their targets.
 */
package androidx.activity;

import android.accessibilityservice.AccessibilityService;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.room.InvalidationTracker;
import androidx.room.MultiInstanceInvalidationClient;

import com.google.android.material.color.MaterialColors;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.FloatingActionActivity;
import com.welsaro.screenlock.FloatingShortcutService;
import com.welsaro.screenlock.ForegroundService;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.SettingVariantActivity;
import com.welsaro.screenlock.SettingsActivity;

import app.accessibility.ScreenUtils;
import app.ui.AccessibilityActionRunnable;
import app.ui.IconChooserActivity;
import app.ui.PermissionRequestDialog;
import app.ui.ProximitySettingDialogFragment;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.BackupManager;
import app.util.SensorGestureManager;
import app.weather.WeatherUpdater;

import checks.Preconditions2;

import config.ConfigMgr;

import androidx.core.content.ContextCompat;

import guide.LayoutListener;
import guide.OverlayHolder;
import guide.OverlayStyle;
import guide.PointerStyle;
import guide.ToolTipStyle;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Each instance runs one of many unrelated tasks chosen by kind. target must be the type that kind
 * casts to, or run() throws ClassCastException. Kinds not listed, including 1 to 5, 9, 10 and
 * anything above 20, fall to the default branch and need a WeatherUpdater.
 */
public final class b_2 implements Runnable {
    /**
     * Chooses the branch in run; it is fixed at construction, so one instance always performs the
     * same action.
     */
    public final int kind;
    /**
     * Receiver of the action; nothing checks it until run casts it, so a wrong pairing of kind and
     * target surfaces only when the runnable executes.
     */
    public final Object target;

    /**
     * Stores both values as given, with no validation of kind or target.
     */
    public b_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Asks the activity to recreate its options menu, so menu items are rebuilt from
            // current state.
            case 0:
                ((ComponentActivity) this.target).invalidateMenu();
                return;
            case 6:
                // Detaches this client's observer from its invalidation tracker, so the tracker
                // stops notifying it.
                MultiInstanceInvalidationClient tracker = (MultiInstanceInvalidationClient) this.target;
                Preconditions2.checkNotNull(tracker, "this$0");
                InvalidationTracker.Observer observer = tracker.observer;
                // A null observer means nothing was ever assigned to that property; instead of
                // removing anything, the property name is passed to throwUninitialized.
                if (observer != null) {
                    tracker.getInvalidationTracker().removeObserver(observer);
                    return;
                } else {
                    Preconditions2.throwUninitialized("observer");
                    throw null;
                }
            case 7:
                android.support.v4.media.c_2.n(this.target);
                Preconditions2.checkNotNull(null, "this$0");
                throw null;
            case 8:
                Preconditions2.checkNotNull(this.target, "this$0");
                throw null;
            case 11:
                AppAccessibilityService accessibilityService = (AppAccessibilityService) this.target;
                // The follow-up is posted 100 ms later, and the no-argument Handler binds to the
                // calling thread's Looper, so this kind must run on a thread that has one.
                accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
                // The follow-up runnable gets the same service, so it acts through the same
                // accessibility connection once the home action has been requested.
                new Handler().postDelayed(new AccessibilityActionRunnable(accessibilityService, 1), 100);
                return;
            case 12:
                FloatingShortcutService shortcutService = (FloatingShortcutService) this.target;
                // getClass() dereferences target, so a null target throws NullPointerException
                // here before any setting is written.
                shortcutService.getClass();
                // The hide flag is stored before the window-state change starts and before the
                // hide animation, so it is already persisted when those run.
                AppSettings.getInstance().prefs.putBoolean("FBHideInCurrentApp", true);
                AppAccessibilityService.startWindowStateChange();
                shortcutService.animateHide();
                return;
            case 13:
                // The cast and the getClass() null check come first; a wrong target fails before
                // any lock is attempted.
                ForegroundService foregroundService = (ForegroundService) this.target;
                foregroundService.getClass();
                // Locking takes one of three routes: the device-admin setting calls lockNow
                // directly; otherwise API 28 and newer go through the accessibility service; older
                // APIs still fall back to lockNow.
                if (AppSettings.getInstance().useDeviceAdmin()) {
                    try {
                        // getSystemService can return null, and then nothing happens; lockNow
                        // throws SecurityException when the app is not an active device admin, and
                        // that is caught so the runnable just ends.
                        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) foregroundService.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
                        if (devicePolicyManager != null) {
                            devicePolicyManager.lockNow();
                            return;
                        }
                        return;
                    } catch (SecurityException ignored) {
                        return;
                    }
                } else if (Build.VERSION.SDK_INT >= 28) {
                    // When the accessibility service is off, no lock happens; the user is instead
                    // shown a dialog asking to enable it, labelled with the lock string.
                    if (AppUtils.isAppAccessibilityEnabled()) {
                        AppAccessibilityService.sendLockScreen(foregroundService);
                        return;
                    } else {
                        FloatingActionActivity.showAccessibilityEnableDialog(foregroundService, foregroundService.getString(R.string.lock));
                        return;
                    }
                } else {
                    // Below API 28 without the device-admin option, lockNow is still attempted and
                    // failures are ignored the same way.
                    try {
                        DevicePolicyManager devicePolicyManager2 = (DevicePolicyManager) foregroundService.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
                        if (devicePolicyManager2 != null) {
                            devicePolicyManager2.lockNow();
                            return;
                        }
                        return;
                    } catch (SecurityException ignored) {
                        return;
                    }
                }
            case 14:
                IconChooserActivity iconChooser = (IconChooserActivity) this.target;
                // One tour step runs only while the scroll view is visible and the tour flag is
                // set; otherwise control falls to the plain return at the end of this case.
                if (iconChooser.scrollView.getVisibility() == View.VISIBLE && iconChooser.tourRunning) {
                    ArrayList<String> tips = iconChooser.tipIds;
                    // tipIds works as a queue consumed from its head; an empty list means the tour
                    // has no steps left and nothing is shown.
                    if (tips.size() > 0) {
                        // The previous step's overlay is dismissed before the next is built, so
                        // the old highlight is removed first.
                        iconChooser.dismissOverlay();
                        Resources resources = iconChooser.getResources();
                        // remove(0) pops the step, so each id is handled once unless it is
                        // re-added; for example [scroll_down, finish] leaves [finish] after this
                        // run.
                        String tip = tips.remove(0);
                        iconChooser.applyBarColor(ContextCompat.getColor(iconChooser, R.color.tour_guide_action_bar_background));
                        if (tip.equalsIgnoreCase("scroll_down")) {
                            // With the remote flag on (its default is true) and the preview
                            // enabled, click_ads is pushed to the head; for example [finish]
                            // becomes [click_ads, finish], so the ad step comes right after the
                            // scroll.
                            if (ConfigMgr.getInstance().getConfigBoolean("v1_first_launch_tips_ads", true) && iconChooser.isPreviewEnabled()) {
                                tips.add(0, "click_ads");
                            }
                            // FOCUS_DOWN scrolls to the bottom. The scroll_down step builds no
                            // overlay.
                            iconChooser.scrollView.fullScroll(View.FOCUS_DOWN);
                            ((NestedScrollView) iconChooser.findViewById(R.id.nested_scroll_view)).fullScroll(View.FOCUS_DOWN);
                            // The scroll step ends here with scheduleRefresh and never reaches the
                            // overlay code below.
                            iconChooser.scheduleRefresh();
                        } else {
                            // The pointer uses the theme's colorError, or red when the attribute
                            // is missing.
                            int colorError = MaterialColors.getColor(iconChooser, R.attr.colorError, Color.RED);
                            int color = resources.getColor(R.color.tour_guide_overlay_background);
                            Point screenSize = ScreenUtils.getScreenSize(iconChooser, false);
                            // The status bar height is added to the screen height handed to the
                            // overlay; a 1920 px height with a 63 px bar gives 1983.
                            screenSize.y = AppUtils.getStatusBarHeight(true) + screenSize.y;
                            PointerStyle pointerStyle = new PointerStyle();
                            pointerStyle.color = colorError;
                            ToolTipStyle toolTipStyle = new ToolTipStyle();
                            toolTipStyle.shadow = false;
                            OverlayStyle overlayStyle = new OverlayStyle();
                            overlayStyle.backgroundColor = color;
                            overlayStyle.style = 3;
                            // Starts at 2, and only the floating_button step keeps it; every other
                            // branch below sets it to 1.
                            int highlightMode = 2;
                            // A new holder is created for each step and replaces the field, so
                            // later code configures this step's overlay only.
                            iconChooser.overlay = new OverlayHolder(iconChooser);
                            View targetView = null;
                            ViewGroup viewGroup = null;
                            // Each known tip picks a tooltip layout, target view, message and
                            // position value; change_icon and button_action use the upper-right
                            // layout, the other three use the lower-right layout with TOP gravity.
                            if (tip.equalsIgnoreCase("floating_button")) {
                                ViewGroup viewGroup2 = (ViewGroup) LayoutInflater.from(iconChooser).inflate(R.layout.tour_guide_tool_tip_lower_right, null);
                                TextView textView = (TextView) viewGroup2.findViewById(R.id.message);
                                toolTipStyle.gravity = Gravity.TOP;
                                OverlayHolder overlay = iconChooser.overlay;
                                overlay.getClass();
                                // floating_button is the only step that sets position 3; the other
                                // four set 2.
                                overlay.position = 3;
                                targetView = iconChooser.floatingIconView;
                                textView.setText(R.string.tour_guide_change_floating_button_position);
                                viewGroup = viewGroup2;
                            } else if (tip.equalsIgnoreCase("change_icon")) {
                                ImageView imageView = iconChooser.floatingIconView;
                                if (imageView != null) {
                                    // The icon is hidden but keeps its layout space, so the
                                    // surrounding layout does not change.
                                    imageView.setVisibility(View.INVISIBLE);
                                }
                                ViewGroup viewGroup3 = (ViewGroup) LayoutInflater.from(iconChooser).inflate(R.layout.tour_guide_tool_tip_upper_right, null);
                                TextView textView2 = (TextView) viewGroup3.findViewById(R.id.message);
                                OverlayHolder overlay2 = iconChooser.overlay;
                                overlay2.getClass();
                                overlay2.position = 2;
                                targetView = iconChooser.findViewById(R.id.preview_icon_head);
                                textView2.setText(R.string.select_icon);
                                viewGroup = viewGroup3;
                                highlightMode = 1;
                            } else if (tip.equalsIgnoreCase("button_action")) {
                                ImageView imageView2 = iconChooser.floatingIconView;
                                if (imageView2 != null) {
                                    imageView2.setVisibility(View.INVISIBLE);
                                }
                                ViewGroup viewGroup4 = (ViewGroup) LayoutInflater.from(iconChooser).inflate(R.layout.tour_guide_tool_tip_upper_right, null);
                                TextView textView3 = (TextView) viewGroup4.findViewById(R.id.message);
                                OverlayHolder overlay3 = iconChooser.overlay;
                                overlay3.getClass();
                                overlay3.position = 2;
                                targetView = iconChooser.findViewById(R.id.action_single_tap);
                                textView3.setText(R.string.tour_guide_single_tap_action);
                                viewGroup = viewGroup4;
                                highlightMode = 1;
                            } else if (tip.equalsIgnoreCase("finish")) {
                                ViewGroup viewGroup5 = (ViewGroup) LayoutInflater.from(iconChooser).inflate(R.layout.tour_guide_tool_tip_lower_right, null);
                                TextView textView4 = (TextView) viewGroup5.findViewById(R.id.message);
                                toolTipStyle.gravity = Gravity.TOP;
                                OverlayHolder overlay4 = iconChooser.overlay;
                                overlay4.getClass();
                                overlay4.position = 2;
                                targetView = iconChooser.finishButton;
                                textView4.setText(R.string.tour_guide_finish_button);
                                viewGroup = viewGroup5;
                                highlightMode = 1;
                            } else if (tip.equalsIgnoreCase("click_ads")) {
                                ViewGroup viewGroup6 = (ViewGroup) LayoutInflater.from(iconChooser).inflate(R.layout.tour_guide_tool_tip_lower_right, null);
                                TextView textView5 = (TextView) viewGroup6.findViewById(R.id.message);
                                toolTipStyle.gravity = Gravity.TOP;
                                OverlayHolder overlay5 = iconChooser.overlay;
                                overlay5.getClass();
                                overlay5.position = 2;
                                targetView = iconChooser.findViewById(R.id.ad_root_view);
                                // The flag defaults to false; the v2 message takes the advertise
                                // string twice, the older message takes it once.
                                textView5.setText(ConfigMgr.getInstance().getConfigBoolean("v1_ad_message_v2", false) ? iconChooser.getString(R.string.click_xxx_to_continue2, new Object[]{iconChooser.getString(R.string.advertise), iconChooser.getString(R.string.advertise)}) : iconChooser.getString(R.string.click_xxx_to_continue, new Object[]{iconChooser.getString(R.string.advertise)}));
                                viewGroup = viewGroup6;
                                highlightMode = 1;
                            } else {
                                highlightMode = 1;
                            }
                            Preconditions2.checkNotNull(viewGroup, "view");
                            toolTipStyle.customView = viewGroup;
                            // The highlight mode, screen size and the three styles are copied onto
                            // the holder before its target is set, so show sees a complete
                            // configuration.
                            OverlayHolder overlay6 = iconChooser.overlay;
                            overlay6.getClass();
                            overlay6.highlightMode = highlightMode;
                            overlay6.screenSize = screenSize;
                            overlay6.overlayStyle = overlayStyle;
                            overlay6.pointerStyle = pointerStyle;
                            overlay6.toolTipStyle = toolTipStyle;
                            OverlayHolder overlay7 = iconChooser.overlay;
                            overlay7.getClass();
                            Preconditions2.checkNotNull(targetView, "targetView");
                            overlay7.targetView = targetView;
                            View rootLayout = overlay7.getRootLayout();
                            // Show now if already laid out, otherwise wait for the first layout pass.
                            if (ViewCompat.isLaidOut(rootLayout)) {
                                overlay7.show();
                                return;
                            } else {
                                overlay7.getRootLayout().getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(overlay7));
                                return;
                            }
                        }
                    }
                }
                // Reached when the scroll view is hidden, the tour flag is off, or no tips remain.
                return;
            case 15:
                PermissionRequestDialog permissionDialog = (PermissionRequestDialog) this.target;
                permissionDialog.showPopupInBackground();
                return;
            case 16:
                ProximitySettingDialogFragment proximityDialog = (ProximitySettingDialogFragment) this.target;
                proximityDialog.checkPermission();
                return;
            // Rebinds every visible settings row from the adapter's current data.
            case 17:
                ((SettingsActivity) this.target).adapter.notifyDataSetChanged();
                return;
            case 18:
                SettingVariantActivity variantActivity = (SettingVariantActivity) this.target;
                variantActivity.refreshAdSpace();
                return;
            case 19:
                // A null listener ends the run with nothing shown; a non-null one is cast to the
                // advanced-settings ResultListener, so any other Callback implementation throws
                // ClassCastException.
                BackupManager.Callback callback = ((BackupManager) this.target).listener;
                if (callback != null) {
                    ((AdvancedSettingsListActivity.ResultListener) callback).activity.showLoadingDialog("empty", true);
                    return;
                }
                return;
            case 20:
                // Flip-cover states are reset first; then both pending runnables are removed from
                // the same handler, so neither fires after the reset.
                SensorGestureManager gestureManager = (SensorGestureManager) this.target;
                gestureManager.initFlipCoverStates();
                Handler gestureHandler = gestureManager.handler;
                gestureHandler.removeCallbacks(gestureManager.airLockRunnable);
                gestureHandler.removeCallbacks(gestureManager.wakeUpRunnable);
                return;
            default:
                WeatherUpdater weatherUpdater = (WeatherUpdater) this.target;
                Handler weatherHandler = weatherUpdater.handler;
                // hasMessages(0) keeps at most one what-0 message queued, so several runs before
                // it is handled post only one; a null handler skips the refresh.
                if (weatherHandler != null && !weatherHandler.hasMessages(0)) {
                    weatherUpdater.handler.sendEmptyMessage(0);
                    return;
                }
                return;
        }
    }
}
