package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.activity.b_2;
import androidx.appcompat.widget.j1_2;
import androidx.appcompat.widget.k1_2;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.accessibility.RomPermissionUtils;
import app.accessibility.ScreenUtils;
import app.base.BaseDialogFragment;
import app.camera.ActionRunnable;
import app.compat.AppUtils;
import app.util.PermissionHelper;
import app.util.ProximitySettings;
import broadcast.LocalBroadcastHelper;
import support.DelayedShowRunnable;

import com.welsaro.floatingbutton.R;

import java.util.ArrayList;

/**
 * Dialog for the proximity options: air-lock and flip-cover app lists, plus the permission and
 * overlay checks that decide whether the positive button is enabled.
 */
public class ProximitySettingDialogFragment extends BaseDialogFragment {
    public final int mode;
    public final Handler handler = new Handler();
    public int state = 0;
    public final ArrayList selectedApps = new ArrayList<>();
    public boolean useSelectedApps = false;
    /**
     * Both icon arrays hold six entries in the same order, so one index picks the matching idle,
     * in, out or hold image from each.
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
    public boolean pendingAirLockRefresh = false;
    public boolean pendingFlipCoverRefresh = false;
    public boolean pendingSettingsRefresh = false;
    public boolean pendingPermissionRefresh = false;

    public final DelayedShowRunnable pollRunnable;

    {
        // mode is final and set only here, so every instance has mode 1.
        mode = 1;
        pollRunnable = new DelayedShowRunnable(13, this);
    }

    public static void show3(FragmentManager fm, int type) {
        // A null manager means nothing is shown.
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
    }

    public final void checkPermission() {
        if (!isAdded()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // raises a NullPointerException
        throw null;
    }

    public boolean permissionRequested = false;

    public final boolean hasPermission() {
        if (!isAdded()) {
            return false;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        throw null;
    }

    /**
     * lock is passed to the picker as closeOnly. The picker is pre-selected from the in-memory
     * list once useSelectedApps is set; until then it uses the stored package set, which is null
     * if nothing was saved.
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
                // Replaces rather than merges, so selectedApps always mirrors the latest picker
                // result.
                selectedApps.clear();
                selectedApps.addAll(arrayList);
                throw null;
            }

            @Override
            public final void onCancel() {
            }
        };
        // The picker is built first but shown only while an activity is attached.
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        picker.showSafely(activity.getSupportFragmentManager(), "auto in apps chooser");
        AppUtils.setUserId("Apps_Chooser");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        selectedApps.clear();
        // Any exception while unregistering is swallowed so the rest of onDestroy still runs.
        try {
            LocalBroadcastHelper.getInstance(getActivity()).unregisterReceiver(permissionReceiver);
        } catch (Exception ignored) {
        }
        if (mode == 1 || mode == 3) {
            // Stops the pending poll so it cannot run after the fragment is gone.
            handler.removeCallbacks(this.pollRunnable);
        }
    }

    public final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // The action is matched case-insensitively.
            if ("com.welsaro.floatingbutton.BaseActivity.action.NOTIFY_PERMISSION_RESULT"
                    .equalsIgnoreCase(intent.getAction())) {
                // Results are acted on only after this fragment has asked for a permission. The
                // flag is cleared once CALL_PHONE is granted.
                if (permissionRequested) {
                    if (!PermissionHelper.isAnyDenied(new String[]{"android.permission.CALL_PHONE"})) {
                        throw null;
                    }
                    permissionRequested = false;
                }
            }
        }
    };

    @Override
    public final void onResume() {
        super.onResume();
        // Each flag is cleared before posting, so each refresh runs once per resume, 500 ms later.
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

        if (ScreenUtils.isBackgroundRestricted(getActivity())) {
            setPositiveEnabled(false);
        } else {
            setPositiveEnabled(true);
        }

        // This check runs last, so with an activity attached the overlay permission alone decides
        // the button state and overrides the background-restriction result.
        FragmentActivity activity = getActivity();
        if (null != activity) {
            setPositiveEnabled(RomPermissionUtils.canDrawOverlaysCompat(activity));
        }
    }

}
