/*
 * Shows and saves the fake power-off options: the clock row and the fingerprint, volume-key and
 * double-tap unlock switches. onCreate reads each option from AppSettings into a field, binds its
 * switch row, and picks the dialog buttons by pro mode. saveSettings writes the four option fields
 * back and refreshes the SettingsActivity list. In pro mode the values are saved when the fragment
 * is destroyed, while onConfirmed saves them together with the enabled flag. onResume rechecks the
 * VIP state and rebinds the clock row only when it has changed.
 */
package app.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.accessibility.RomPermissionUtils;
import app.base.BaseDialogFragment;
import app.base.ItemClickListener;
import app.camera.CallbackAdapter;
import app.camera.MultiCallbackAdapter;
import app.listener.FingerprintClickListener;
import app.util.AppSettings;
import app.util.AppUtils;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.SettingsActivity;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.widget.SLSwitchBox;

public class FakePowerOffDialogFragment extends BaseDialogFragment {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Inflated in onCreate and reused by bindClockGroup, which finds the clock row in it each time
     * it runs.
     */
    public View rootView;
    /**
     * Read once in onCreate; onDestroy uses the same value to decide whether to save.
     */
    public boolean isProMode;
    /**
     * Stays false when no fingerprint is enrolled, because both its row and its preference read
     * are skipped, so saveSettings then writes false.
     */
    public boolean fingerprintUnlock;
    public boolean volumeKeyUnlock;
    public boolean doubleTapUnlock;
    public boolean fakeClockEnabled;
    /**
     * Controls the VIP badge on the clock row and, in onCreate, forces fakeClockEnabled on.
     */
    public boolean isVip;

    /**
     * Marks the settings dirty, then writes the four option flags; FakePowerOffEnabled is not
     * touched here. The list refresh happens only when the host is a SettingsActivity with a
     * non-null adapter.
     */
    public final void saveSettings() {
        AppSettings.getInstance().setDirty(true);
        AppSettings.getInstance().prefs.putBoolean("FingerprintUnlockWhenLocking", this.fingerprintUnlock);
        AppSettings.getInstance().prefs.putBoolean("VolumeKeyUnlockWhenLocking", this.volumeKeyUnlock);
        AppSettings.getInstance().prefs.putBoolean("DoubleTapUnlockWhenLocking", this.doubleTapUnlock);
        AppSettings.getInstance().prefs.putBoolean("FakePowerOffClock", this.fakeClockEnabled);
        FragmentActivity activity = getActivity();
        if (activity instanceof SettingsActivity) {
            BaseAdapter adapter = ((SettingsActivity) activity).adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The Enable button, shown while fake power-off is off: turns the feature on with the switch
     * values shown, then closes the dialog.
     */
    public final void onConfirmed() {
        // The enabled flag is written before the option flags, and the dialog closes only after
        // both are stored.
        AppSettings.getInstance().prefs.putBoolean("FakePowerOffEnabled", true);
        saveSettings();
        dismissSafely();
    }

    /**
     * 顯示「假開機時顯示時鐘」開關列，依 VIP 狀態決定是否顯示 VIP 標示。
     */
    public final void bindClockGroup() {
        // Can run again, as it does from onResume: the views are looked up afresh and both click
        // listeners are set again.
        View clockGroup = this.rootView.findViewById(R.id.clock_group);
        SLSwitchBox clockToggle = (SLSwitchBox) clockGroup.findViewById(R.id.checkbox);
        View clockSettingBtn = clockGroup.findViewById(R.id.setting_btn);
        clockGroup.setVisibility(View.VISIBLE);
        TextView clockTitle = (TextView) clockGroup.findViewById(R.id.text1);
        clockTitle.setText(R.string.fake_power_off_clock);
        clockToggle.setChecked(this.fakeClockEnabled);
        clockToggle.setOnClickListener(new MultiActionClickListener2(0, this, clockToggle, clockSettingBtn));
        // The settings button follows fakeClockEnabled as it stands when this method runs.
        if (this.fakeClockEnabled) {
            clockSettingBtn.setVisibility(View.VISIBLE);
        } else {
            clockSettingBtn.setVisibility(View.GONE);
        }
        View vipLock = clockGroup.findViewById(R.id.vip);
        vipLock.setVisibility(!isVip ? View.GONE : View.VISIBLE);
        clockSettingBtn.setOnClickListener(new DispatchClickListener(3, this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isProMode = AppSettings.getInstance().isProModeEnabled();
        this.rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_main_fake_power_off_setting, null);
        // The inflated layout is handed to the base class as its content view.
        this.contentView = this.rootView;
        // Pro mode gets a Close button and no negative button. Otherwise the positive button is
        // Cancel and the negative button is Enable.
        if (this.isProMode) {
            this.positiveListener = new ItemClickListener(11, this);
            this.positiveTextResId = R.string.dlg_nv_btn_close;
        } else {
            this.positiveListener = new MultiCallbackAdapter(9, this);
            this.positiveTextResId = android.R.string.cancel;
        }
        if (this.isProMode) {
            setNegativeButton(-1, null, true);
        } else {
            setNegativeButton(R.string.action_enable, new CallbackAdapter(15, this), true);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            this.isVip = RemoteConfigMgr.isFeatureFiveUnlocked();
            // A VIP user always starts with the clock on. For example, a stored false with isVip
            // true gives true, while a non-VIP user gets the stored value, which is true when
            // nothing is stored.
            boolean clockDefault = AppSettings.getInstance().prefs.getBoolean("FakePowerOffClock", true) || this.isVip;
            this.fakeClockEnabled = clockDefault;
            bindClockGroup();
            // Without an enrolled fingerprint, the row stays hidden and its switch gets no
            // listener.
            if (AppUtils.isFingerprintEnrolled(activity)) {
                AppSettings settings = AppSettings.getInstance();
                // The non-short-circuit & calls isRestrictedRom on every API level; only
                // API 28+ on a restricted ROM gives a default of false.
                boolean fingerprintDefault = !(Build.VERSION.SDK_INT >= 28 & RomPermissionUtils.isRestrictedRom(AppUtils.appContext));
                this.fingerprintUnlock = settings.prefs.getBoolean("FingerprintUnlockWhenLocking", fingerprintDefault);
                View fingerprintGroup = this.rootView.findViewById(R.id.fingerprint_unlock_group);
                SLSwitchBox cb2 = (SLSwitchBox) fingerprintGroup.findViewById(R.id.checkbox);
                fingerprintGroup.setVisibility(View.VISIBLE);
                TextView fingerprintTitle = (TextView) fingerprintGroup.findViewById(R.id.text1);
                fingerprintTitle.setText(R.string.fake_power_off_fingerprint_unlock);
                cb2.setChecked(this.fingerprintUnlock);
                cb2.setOnClickListener(new PermissionClickListener(this, cb2, 0));
            }
            // Volume-key unlock defaults to on; double-tap unlock, read below, defaults to off.
            this.volumeKeyUnlock = AppSettings.getInstance().prefs.getBoolean("VolumeKeyUnlockWhenLocking", true);
            View volumeKeyGroup = this.rootView.findViewById(R.id.volume_key_unlock_group);
            SLSwitchBox cb3 = (SLSwitchBox) volumeKeyGroup.findViewById(R.id.checkbox);
            volumeKeyGroup.setVisibility(View.VISIBLE);
            TextView volumeKeyTitle = (TextView) volumeKeyGroup.findViewById(R.id.text1);
            volumeKeyTitle.setText(R.string.fake_power_off_volume_key_unlock);
            cb3.setChecked(this.volumeKeyUnlock);
            cb3.setOnClickListener(new FingerprintClickListener(this, 2, cb3));
            this.doubleTapUnlock = AppSettings.getInstance().prefs.getBoolean("DoubleTapUnlockWhenLocking", false);
            View doubleTapGroup = this.rootView.findViewById(R.id.double_tap_unlock_group);
            SLSwitchBox cb4 = (SLSwitchBox) doubleTapGroup.findViewById(R.id.checkbox);
            doubleTapGroup.setVisibility(View.VISIBLE);
            TextView doubleTapTitle = (TextView) doubleTapGroup.findViewById(R.id.text1);
            doubleTapTitle.setText(R.string.fake_power_off_double_tap_unlock);
            cb4.setChecked(this.doubleTapUnlock);
            cb4.setOnClickListener(new MultiActionClickListener(this, 1, cb4));
            Context appContext = AppUtils.appContext;
            boolean checkLockTimeout;
            if (appContext == null) {
                checkLockTimeout = false;
            } else {
                checkLockTimeout = !RomPermissionUtils.isXiaomi(appContext);
            }
            // Whether the hint shows is decided as follows. No app context or a Xiaomi device
            // hides it, and below API 23 it stays shown. From API 23, an unsecured device hides
            // it; a secured one hides it only when the lock timeout reads 0 or less, and an
            // unreadable timeout leaves it shown.
            boolean showLockTimeHint = true;
            if (checkLockTimeout) {
                KeyguardManager keyguardManager = (KeyguardManager) AppUtils.appContext.getSystemService(Context.KEYGUARD_SERVICE);
                if (Build.VERSION.SDK_INT >= 23) {
                    if (keyguardManager != null && keyguardManager.isDeviceSecure()) {
                        // 密碼倒數鎖定時間
                        try {
                            // The two-argument getInt throws when the setting is missing, and the
                            // catch below then leaves the hint shown.
                            if (Settings.Secure.getInt(AppUtils.appContext.getContentResolver(), "lock_screen_lock_after_timeout") <= 0) {
                                showLockTimeHint = false;
                            }
                        } catch (Exception e) {
                            // 讀不到設定時仍顯示提示
                        }
                    } else {
                        showLockTimeHint = false;
                    }
                }
            } else {
                showLockTimeHint = false;
            }
            if (showLockTimeHint) {
                this.rootView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                // 提升手勢解鎖限制時間
                this.rootView.findViewById(R.id.improve_lock_time_description).setVisibility(View.VISIBLE);
                this.rootView.findViewById(R.id.improve_lock_time_description_setting).setVisibility(View.VISIBLE);
                // API 24 and above get a different warning text.
                if (Build.VERSION.SDK_INT >= 24) {
                    ((TextView) this.rootView.findViewById(R.id.improve_lock_time_description)).setText(R.string.support_fingerprint_warning_n);
                } else {
                    ((TextView) this.rootView.findViewById(R.id.improve_lock_time_description)).setText(R.string.support_fingerprint_warning);
                }
                // Kind 0 of ActionClickListener6 opens the security settings screen and falls back
                // to the general settings.
                this.rootView.findViewById(R.id.improve_lock_time_description_setting).setOnClickListener(new ActionClickListener6(this, activity, 0));
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only pro mode saves here, so switch changes made in pro mode reach AppSettings when the
        // fragment goes away.
        if (this.isProMode) {
            saveSettings();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 回到畫面時重新檢查 VIP 狀態，若有變化則重繪時鐘列。
        boolean newVip = RemoteConfigMgr.isFeatureFiveUnlocked();
        // fakeClockEnabled is not recomputed, so a change in VIP state redraws the badge but keeps
        // the switch as it was.
        if (newVip != this.isVip) {
            this.isVip = newVip;
            bindClockGroup();
        }
    }
}
