package app.listener;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.BrightnessDialogFragment;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.SubscribeActivity;
import com.welsaro.screenlock.widget.SLSwitchBox;

import app.accessibility.RomPermissionUtils;
import app.base.UninstallDialog;
import app.ui.FakePowerOffDialogFragment;
import app.ui.PermissionRequestDialog;
import app.util.AppUtils;
import app.util.SubscriptionManager;

/**
 * Shared click listener; {@code kind} selects which action runs on {@code target} with
 * {@code arg}.
 */
public final class FingerprintClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;
    public final Object arg;

    public FingerprintClickListener(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1: {
                // Brightness dialog: the row toggles the auto-brightness switch and writes the
                // matching brightness mode.
                BrightnessDialogFragment fragment = (BrightnessDialogFragment) target;
                Context context = (Context) arg;
                fragment.autoBrightnessSwitch.toggle();
                boolean auto = fragment.autoBrightnessSwitch.isChecked();
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        auto ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                                : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                break;
            }
            case 2: {
                // Fake power-off settings, "press a volume key to unlock" row: the switch is
                // toggled and the dialog keeps the choice for saveSettings.
                FakePowerOffDialogFragment dialog = (FakePowerOffDialogFragment) target;
                SLSwitchBox checkBox = (SLSwitchBox) arg;
                dialog.volumeKeyUnlock = !dialog.volumeKeyUnlock;
                checkBox.setChecked(dialog.volumeKeyUnlock);
                break;
            }
            case 3: {
                // Permission dialog, draw-overlays row: the overlay permission page opens, and the
                // row is checked again when the dialog resumes.
                PermissionRequestDialog dialog = (PermissionRequestDialog) target;
                Context context = (Context) arg;
                dialog.pendingAutoStartCheck = true;
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                RomPermissionUtils.launchDrawOverlaysSettingPage(context);
                break;
            }
            case 5: {
                // Subscription screen, monthly plan's "Unsubscribe": the store's page for that
                // subscription opens, as for the yearly plan.
                SubscriptionManager.openSubscriptionManagement((SubscribeActivity) target, (Purchase) arg);
                break;
            }
            case 7: {
                // Uninstall dialog, "fingerprint unlock does not work" reason: the info button
                // explains that fingerprint fake power-off keeps the sensor working.
                UninstallDialog dialog = (UninstallDialog) target;
                AppUtils.showLongToast(dialog.getActivity(), dialog.getString(R.string.main_setting_fingerprint_tips));
                break;
            }
            default:
                break;
        }
    }
}
