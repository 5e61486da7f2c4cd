/*
 * Turns one Runnable into one of several actions on screens, services and the gesture manager,
 * chosen by an integer fixed at construction. The constructor stores the index and a handler.
 * run() switches on the index, casts the handler to the type that case needs and calls into it, so
 * whoever creates one must pair each index with a matching handler. The class keeps no other
 * state, and every case works on the handler's own fields and methods.
 */
package app.camera;

import android.content.Intent;
import android.view.View;


import app.ui.IconChooserActivity;
import app.ui.PermissionRequestDialog;
import app.ui.ProximitySettingDialogFragment;
import app.ui.BaseActivity;
import app.ui.input.ClearTextEndIconDelegate;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.SensorGestureManager;

import com.welsaro.screenlock.AnimationActivity;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.FloatingShortcutService;
import com.welsaro.screenlock.ForegroundService;
import com.welsaro.screenlock.MainActivity;
import com.welsaro.screenlock.MultipleIconsSettingActivity;
import com.welsaro.screenlock.ScreenCaptureSettingActivity;


/**
 * Generic Java `Runnable` wrapper that routes execution to a callback identified by a
 * case index.
 */
public final class ActionRunnable implements Runnable {

    /**
     * Selects the case run() takes. handler must be an instance of the type that case casts to, or
     * run() throws ClassCastException. Any value other than 10 and 12 to 21 reaches the default case.
     */
    public final int index;
    /**
     * Target object of run(); its runtime type must match the case chosen by index, and the
     * default case expects a SensorGestureManager.
     */
    public final Object handler;

    public ActionRunnable(int index, Object handler) {
        this.index = index;
        this.handler = handler;
    }

    @Override
    public final void run() {
        switch (index) {
            case 10: {
                ((ClearTextEndIconDelegate) handler).animateClearIcon(true);
                break;
            }
            case 12: {
                AppAccessibilityService service = (AppAccessibilityService) handler;
                // While flags is 0 or 1, a check with false that reports a change stops the
                // screenshot watchers, and one that does not posts stateRunnable 5000 ms later and
                // adds one to flags; once flags is above 1 the check runs with true instead.
                if (service.flags <= 1) {
                    if (service.checkScreenshotChanged(false)) {
                        service.stopScreenshotWatchers();
                    } else {
                        service.removePendingRunnable();
                        // The ForegroundHandler is created on first need and reused by every later
                        // post.
                        if (service.handler == null) {
                            service.handler = new AppAccessibilityService.ForegroundHandler(service);
                        }
                        service.handler.postDelayed(service.stateRunnable, 5000);
                        service.flags++;
                    }
                } else {
                    service.checkScreenshotChanged(true);
                }
                break;
            }
            case 13: {
                BaseActivity activity = (BaseActivity) handler;
                int NO_RESULT_CODE = BaseActivity.NO_RESULT_CODE;
                activity.showDiscardDialog();
                break;
            }
            case 14: {
                FloatingShortcutService service = (FloatingShortcutService) handler;
                int DEFAULT_STATE = FloatingShortcutService.defaultArg;
                service.animateHide();
                break;
            }
            case 15: {
                ForegroundService service = (ForegroundService) handler;
                int SP = ForegroundService.REQUEST_CODE;
                service.getClass();

                AppUtils.checkBackgroundStartAllowed(service);
                Intent intent = new Intent(service, AnimationActivity.class);
                // NEW_TASK is required when starting an activity from a non-activity context such
                // as this service; CLEAR_TOP brings an existing AnimationActivity forward by
                // finishing any activities above it in its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                AppUtils.startActivityOrSend(service, intent, SP, null);
                // The foreground state is cleared only after the launch request has been handed
                // off.
                service.setForegroundState(false);
                break;
            }
            case 16: {
                IconChooserActivity activity = (IconChooserActivity) handler;
                int NO_REQUEST = IconChooserActivity.NO_REQUEST;
                activity.updateHideNotificationRow();
                break;
            }
            case 17: {
                MainActivity activity = (MainActivity) handler;
                int REQUEST_NONE = MainActivity.REQUEST_NONE;
                activity.openSettingVariant();
                break;
            }
            case 18: {
                MultipleIconsSettingActivity activity = (MultipleIconsSettingActivity) handler;
                // The position is the last adapter index, so the list scrolls to its final item,
                // e.g. index 4 when there are five items.
                activity.recyclerView.smoothScrollToPosition(activity.iconAdapter.getItemCount() - 1);
                break;
            }
            case 19: {
                PermissionRequestDialog prd = (PermissionRequestDialog) handler;
                int DEFAULT_SOURCE = PermissionRequestDialog.DEFAULT_SOURCE;
                prd.showBatteryOptOptional(true);
                break;
            }
            case 20: {
                ProximitySettingDialogFragment dialog = (ProximitySettingDialogFragment) handler;
                int[] airGestureIcons = ProximitySettingDialogFragment.airGestureIcons;
                // Back from the battery optimisation page: its row shows the new state.
                if (dialog.isAdded() && dialog.getActivity() != null) {
                    dialog.checkPermission();
                }
                break;
            }
            case 21: {
                ScreenCaptureSettingActivity activity = (ScreenCaptureSettingActivity) handler;
                // Nothing happens if the list is gone or holds no row tagged BYPASS_WARNING_MSG;
                // the tag lookup runs a second time to fetch the row once it is known to exist.
                if (activity.listView != null && activity.listView.findViewWithTag(
                        "BYPASS_WARNING_MSG") != null) {
                    View view = activity.listView.findViewWithTag("BYPASS_WARNING_MSG");
                    // The warning preference is stored as false before the row is rebound and the
                    // adapter is told its data changed.
                    AppSettings.get().prefs.putBoolean("ScreenCaptureWarning", false);
                    activity.bindBypassWarningRow(view);
                    activity.adapter.notifyDataSetChanged();
                }

                break;
            }
            default: {
                // Resets the air-gesture states, then removes any flipRunnable or lockRunnable
                // still queued on the manager's handler, so neither of them fires after the reset.
                SensorGestureManager manager = (SensorGestureManager) handler;
                int STATE_NONE = SensorGestureManager.STATE_NONE;
                manager.initAirGestureStates();
                manager.handler.removeCallbacks(manager.flipRunnable);
                manager.handler.removeCallbacks(manager.lockRunnable);
                break;
            }

        }
    }
}
