/*
 * Drives the proximity options dialog. onCreate inflates the view, sets text by mode, fills the
 * permission rows, starts the gesture animation for modes 1 and 3 and registers a local permission
 * receiver. onDestroy undoes the registration and the posting. The apps list is shared between the
 * picker callback, showStopInApps and enableFeature: useSelectedApps switches them from stored
 * prefs to the in-memory selectedApps. permissionRequested links a row click to the receiver, and
 * the pending flags link leaving for a settings page to the refresh onResume posts on return.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.b_2;
import androidx.appcompat.widget.j1_2;
import androidx.appcompat.widget.k1_2;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.accessibility.RomPermissionUtils;
import app.accessibility.ScreenUtils;
import app.base.BaseDialogFragment;
import app.camera.ActionRunnable;
import app.camera.DispatchCallback;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.PermissionHelper;
import app.util.ProximitySettings;
import broadcast.LocalBroadcastHelper;
import support.DelayedShowRunnable;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.ProximityService;
import com.welsaro.screenlock.widget.SLSwitchBox;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Dialog for the proximity options: air-lock and flip-cover app lists, plus the permission and
 * overlay checks that decide whether the positive button is enabled. Its type (mode) is 1 for air
 * gesture wake-up, 2 for the flip cover and 3 for air gesture lock; its positive button turns the
 * feature on.
 */
public class ProximitySettingDialogFragment extends BaseDialogFragment {
    /**
     * Stays 1 when no arguments or no "type" key were supplied. The apps group appears only for
     * modes 2 and 3.
     */
    public int mode = 1;
    public View rootView;
    public final Handler handler = new Handler();
    /**
     * Index of the next gesture frame, wrapped with modulo so it stays within the six frames of
     * the array in use.
     */
    public int state = 0;
    /**
     * Untyped list of AppPickerDialog.AppItem objects supplied by the picker callback.
     * checkedPackages casts each entry back to AppItem.
     */
    public final ArrayList selectedApps = new ArrayList<>();
    /**
     * False until the picker reports a selection. While false, the switch and picker seeding read
     * the stored set, and enableFeature leaves the stored list untouched.
     */
    public boolean useSelectedApps = false;
    /**
     * Both arrays hold six frames, so the same state index is valid for either one.
     */
    public static final int[] airGestureIcons = {
            R.drawable.air_gesture_idle,
            R.drawable.air_gesture_in_off,
            R.drawable.air_gesture_out_off,
            R.drawable.air_gesture_in_off,
            R.drawable.air_gesture_hold_off,
            R.drawable.air_gesture_hold_on
    };
    public static final int[] airGestureLockIcons = {
            R.drawable.air_gesture_lock_idle,
            R.drawable.air_gesture_lock_in_on,
            R.drawable.air_gesture_lock_out_on,
            R.drawable.air_gesture_lock_in_on,
            R.drawable.air_gesture_hold_on,
            R.drawable.air_gesture_hold_off
    };
    private static final java.lang.String ARGUMENT_TYPE = "type";
    /**
     * Each flag is cleared by onResume, which then posts a delayed refresh.
     * pendingPermissionRefresh is set just before the overlay settings page is opened.
     */
    public boolean pendingAirLockRefresh = false;
    public boolean pendingFlipCoverRefresh = false;
    public boolean pendingSettingsRefresh = false;
    public boolean pendingPermissionRefresh = false;

    public final DelayedShowRunnable pollRunnable;

    {
        // Built in an instance initializer so it exists before onCreate posts it and before
        // onDestroy removes it.
        pollRunnable = new DelayedShowRunnable(13, this);
    }

    public static void show3(FragmentManager fm, int type) {
        // A null manager shows nothing. The type is passed through arguments so it is read back in
        // onCreate.
        if (fm == null) return;
        ProximitySettingDialogFragment fragment = new ProximitySettingDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_TYPE, type);
        fragment.setArguments(args);
        fragment.showSafely(fm, "ProximitySettingDialogFragment");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getInt(ARGUMENT_TYPE, 1);
        }
        FragmentActivity activity = getActivity();
        // Inflated with no parent and handed to the base dialog as contentView. The permission
        // rows and buttons below are set up on this view.
        rootView = activity.getLayoutInflater().inflate(R.layout.dialog_main_proximity_setting, null);
        contentView = rootView;
        ImageView image = rootView.findViewById(R.id.image);
        TextView message = rootView.findViewById(R.id.message);
        // Any mode other than 2 or 3 gets the wake-up title and text. Only mode 2 replaces the
        // image; modes 1 and 3 have their image replaced by the gesture frames.
        if (mode == 3) {
            titleResId = R.string.air_gesture_lock;
            message.setText(R.string.air_gesture_lock_description);
        } else if (mode == 2) {
            titleResId = R.string.list_header_flip_cover_settings;
            message.setText(R.string.flip_cover_description);
            image.setImageResource(R.drawable.ic_flip_cover);
        } else {
            titleResId = R.string.air_gesture_wake_up;
            message.setText(R.string.air_gesture_wake_up_description);
        }
        ((TextView) rootView.findViewById(R.id.permission_group).findViewById(R.id.text1)).setText(R.string.pause_in_calls_permission);
        ((TextView) rootView.findViewById(R.id.draw_overlays_group).findViewById(R.id.text1)).setText(R.string.display_over_other_apps);
        ((TextView) rootView.findViewById(R.id.battery_opt_group).findViewById(R.id.text1)).setText(R.string.turn_off_battery_opt);
        // Runs before the buttons are set, so each row's switch reflects the current grant state
        // when the dialog first appears.
        checkPermission();
        if (mode == 1 || mode == 3) {
            // The gesture is shown frame by frame until the dialog goes.
            handler.post(pollRunnable);
        }
        if (mode == 2 || mode == 3) {
            // Only the lock types have an apps list.
            View group = rootView.findViewById(R.id.apps_group);
            group.setVisibility(View.VISIBLE);
            ((TextView) group.findViewById(R.id.text1)).setText(R.string.stop_in_these_apps);
            group.setOnClickListener(v -> showAppChooser(false));
            showStopInApps();
        }
        // The positive button calls enableFeature. The negative button is handled by a
        // DispatchCallback built with code 6.
        setPositiveButton(R.string.action_enable, this::enableFeature, true);
        setNegativeButton(android.R.string.cancel, new DispatchCallback(6), true);
        // Registered here and unregistered in onDestroy, for the lifetime of the fragment.
        LocalBroadcastHelper.getInstance(activity).registerReceiver(permissionReceiver,
                new IntentFilter("com.welsaro.floatingbutton.BaseActivity.action.NOTIFY_PERMISSION_RESULT"));
    }

    /**
     * Shows the next frame of the gesture (pollRunnable) and posts the one after it.
     */
    public final void showNextGestureFrame() {
        // Shows frame state, then advances it: at state 5 frame 5 is shown and state becomes 0.
        // pollRunnable is posted again 600 ms later, and onDestroy removes it for modes 1 and 3.
        int[] icons = mode == 3 ? airGestureLockIcons : airGestureIcons;
        ((ImageView) rootView.findViewById(R.id.image)).setImageResource(icons[state]);
        state = (state + 1) % icons.length;
        handler.postDelayed(pollRunnable, 600L);
    }

    /**
     * Shows the phone permission (to pause during calls), the overlay permission and the battery
     * optimisation as they are now; a row that is not yet granted opens its request.
     */
    public final void checkPermission() {
        // Returns early if the fragment is detached or has no activity, because the rows and
        // request helpers below need both.
        if (!isAdded()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Each row follows the same pattern: the switch shows the grant, and a granted row gets a
        // null listener so tapping it does nothing. The call row sets permissionRequested so the
        // receiver reacts to the result.
        boolean granted = hasPermission();
        View group = rootView.findViewById(R.id.permission_group);
        ((SLSwitchBox) group.findViewById(R.id.checkbox)).setChecked(granted);
        group.setOnClickListener(granted ? null : v -> {
            permissionRequested = true;
            new PermissionHelper(activity).request(new String[]{"android.permission.CALL_PHONE"}, false);
        });
        granted = RomPermissionUtils.canDrawOverlaysCompat(activity);
        group = rootView.findViewById(R.id.draw_overlays_group);
        ((SLSwitchBox) group.findViewById(R.id.checkbox)).setChecked(granted);
        group.setOnClickListener(granted ? null : v -> {
            // Marks a refresh for onResume, since the overlay grant is made on a system settings
            // page and not reported through the receiver.
            pendingPermissionRefresh = true;
            RomPermissionUtils.launchDrawOverlaysSettingPage(activity);
        });
        granted = RomPermissionUtils.isIgnoringBatteryOptimizations(activity);
        group = rootView.findViewById(R.id.battery_opt_group);
        ((SLSwitchBox) group.findViewById(R.id.checkbox)).setChecked(granted);
        // The battery row's request is handled by ActionClickListener6 with code 2, this fragment
        // and the activity.
        group.setOnClickListener(granted ? null : new ActionClickListener6(this, activity, 2));
    }

    /**
     * Set when the call permission is requested and cleared by the receiver on the next permission
     * result.
     */
    public boolean permissionRequested = false;

    /**
     * Returns false when detached or without an activity, so a detached dialog never reports the
     * call permission as granted.
     */
    public final boolean hasPermission() {
        if (!isAdded()) {
            return false;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        return !PermissionHelper.isAnyDenied(new String[]{"android.permission.CALL_PHONE"});
    }

    /**
     * The apps switch is on while the list has an app: the edited list once the picker has
     * reported, the stored setting until then.
     */
    public final void showStopInApps() {
        // Mode 3 reads the air-lock flag and mode 2 the flip-cover flag. An edited list overrides
        // it, so a picker result with nothing checked turns the switch off.
        String key = mode == 3 ? "AirLockStopInApps" : "FlipCoverStopInApps";
        boolean on = AppSettings.getInstance().prefs.getBoolean(key, false);
        if (useSelectedApps) {
            on = !checkedPackages().isEmpty();
        }
        ((SLSwitchBox) rootView.findViewById(R.id.apps_group).findViewById(R.id.checkbox)).setChecked(on);
    }

    /**
     * Skips null entries, unchecked apps and apps without a package name. The HashSet drops
     * duplicate package names, and an empty list gives an empty set.
     */
    public final HashSet<String> checkedPackages() {
        HashSet<String> packages = new HashSet<>();
        for (Object item : selectedApps) {
            AppPickerDialog.AppItem app = (AppPickerDialog.AppItem) item;
            if (app != null && app.checked && app.packageName != null) {
                packages.add(app.packageName);
            }
        }
        return packages;
    }

    /**
     * Turns the feature on with the apps list as edited, starts the proximity service and tells
     * the screens that show the feature.
     */
    public final void enableFeature() {
        // Without an activity nothing is written and the service is not started.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AppSettings settings = AppSettings.getInstance();
        String key = mode == 3 ? "AirLockStopInApps" : "FlipCoverStopInApps";
        if (mode == 1) {
            settings.prefs.putBoolean("AirGestureEnabled", true);
        } else if (mode == 2) {
            // Mode 2 stores the value 1 under "FlipCoverType"; putInt takes the value before the
            // key.
            settings.prefs.putInt(1, "FlipCoverType");
        } else {
            settings.prefs.putBoolean("AirGestureLockEnabled", true);
        }
        // The package set goes to ProximitySettings and the on/off flag to AppSettings, under the
        // same key name. For example, two checked apps store a two-item set and true, and none
        // store an empty set and false. Mode 1 and an unedited list keep the stored values.
        if (mode != 1 && useSelectedApps) {
            HashSet<String> packages = checkedPackages();
            ProximitySettings.getInstance().prefs.putStringSet(key, packages);
            settings.prefs.putBoolean(key, !packages.isEmpty());
        }
        // Prefs are written first so that the service and the screens refreshed by the REFRESH_UI
        // broadcast read the new settings.
        ProximityService.enableService(activity);
        LocalBroadcastHelper.getInstance(activity).sendBroadcast(
                new Intent("com.welsaro.floatingbutton.util.BoomMenuWrapper.action.REFRESH_UI"));
        AppUtils.showLongToast(activity, getString(R.string.function_turn_on, getString(titleResId)));
    }

    /**
     * The argument sets the picker's closeOnly. The picker runs in mode 2 for air lock and mode 3
     * otherwise. It is seeded from the in-memory list once edited, and from the stored set before
     * that, which may be null if nothing was saved yet.
     */
    public final void showAppChooser(boolean lock) {
        AppPickerDialog picker = new AppPickerDialog();
        picker.closeOnly = lock;
        picker.setCancelable(true);
        ArrayList list = selectedApps;
        if (mode == 3) {
            picker.mode = 2;
            if (useSelectedApps) {
                picker.collectSelected(list);
            } else {
                picker.setSelectedPackages(ProximitySettings.getInstance()
                        .prefs.getStringSet("AirLockStopInApps", null));
            }
        } else {
            picker.mode = 3;
            if (useSelectedApps) {
                picker.collectSelected(list);
            } else {
                picker.setSelectedPackages(ProximitySettings.getInstance()
                        .prefs.getStringSet("FlipCoverStopInApps", null));
            }
        }
        picker.callback = new AppPickerDialog.SelectionCallback() {
            @Override
            public final void onSelectionChanged(ArrayList arrayList) {
                // Clears and refills the same list object, so later picker sessions seeded from it
                // see the latest result.
                selectedApps.clear();
                selectedApps.addAll(arrayList);
                useSelectedApps = true;
                showStopInApps();
            }

            @Override
            public final void onCancel() {
            }
        };
        FragmentActivity activity = getActivity();
        // With no activity the picker is built but never shown.
        if (null == activity) {
            return;
        }
        picker.showSafely(activity.getSupportFragmentManager(), "auto in apps chooser");
        app.compat.AppUtils.setUserId("Apps_Chooser");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        selectedApps.clear();
        // The catch swallows any exception from unregistering, including one raised when
        // getActivity() returns null after detaching.
        try {
            LocalBroadcastHelper.getInstance(getActivity()).unregisterReceiver(permissionReceiver);
        } catch (Exception ignored) {
        }
        // Matches the condition under which onCreate posted pollRunnable.
        if (mode == 1 || mode == 3) {
            handler.removeCallbacks(this.pollRunnable);
        }
    }

    public final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and other actions are ignored, and the action is compared without
            // regard to case.
            if (intent == null) {
                return;
            }
            if ("com.welsaro.floatingbutton.BaseActivity.action.NOTIFY_PERMISSION_RESULT"
                    .equalsIgnoreCase(intent.getAction())) {
                // Results are acted on only after this fragment has asked for a permission; a
                // granted CALL_PHONE shows on its row.
                if (permissionRequested) {
                    if (!PermissionHelper.isAnyDenied(new String[]{"android.permission.CALL_PHONE"})) {
                        checkPermission();
                    }
                    // Cleared even when the call permission is still denied, so each request is
                    // answered at most once.
                    permissionRequested = false;
                }
            }
        }
    };

    @Override
    public final void onResume() {
        super.onResume();
        // Each flag is cleared before its refresh is posted, so one return from a settings page
        // triggers one refresh, 500 ms after resuming. The Handler is created on the main thread,
        // where onResume runs.
        if (pendingAirLockRefresh) {
            pendingAirLockRefresh = false;
            (new Handler()).postDelayed(new ActionRunnable(20, this), 500L);
        }
        if (pendingFlipCoverRefresh) {
            pendingFlipCoverRefresh = false;
            (new Handler()).postDelayed(new b_2(16, this), 500L);
        }
        if (pendingSettingsRefresh) {
            pendingSettingsRefresh = false;
            (new Handler()).postDelayed(new j1_2(9, this), 500L);
        }
        if (pendingPermissionRefresh) {
            pendingPermissionRefresh = false;
            (new Handler()).postDelayed(new k1_2(11, this), 500L);
        }

        // This result stands only when getActivity() returns null; otherwise the check below
        // replaces it.
        if (ScreenUtils.isBackgroundRestricted(getActivity())) {
            setPositiveEnabled(false);
        } else {
            setPositiveEnabled(true);
        }

        // This check runs last; with an activity attached the button is enabled only when the
        // overlay permission is granted and the app is not background-restricted.
        FragmentActivity activity = getActivity();
        if (null != activity) {
            setPositiveEnabled(!ScreenUtils.isBackgroundRestricted(activity)
                    && RomPermissionUtils.canDrawOverlaysCompat(activity));
        }
    }

}
