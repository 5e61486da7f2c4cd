package install;

import android.app.Activity;

import app.base.BaseDialogFragment;
import app.barcode.BarcodeSettings;
import app.util.AppSettings;
import app.util.AppUtils;

import com.welsaro.screenlock.widget.SLSwitchBox;

/**
 * Button callback of the app's dialogs; {@code kind} selects what runs with {@code owner} and
 * {@code arg}.
 */
public final class DialogInstallListener implements BaseDialogFragment.PositiveListener, BaseDialogFragment.NegativeListener {
    public final Object owner;
    public final int kind;
    public final Object arg;

    public DialogInstallListener(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void onPositive() {
        switch (kind) {
            case 4:
                // Cancel of the permission dialog shown over the accessibility setup screen: that
                // screen has nothing else to show, so it closes.
                ((Activity) arg).finish();
                break;
            default:
                break;
        }
    }

    /**
     * Install button of the prompts that offer a separate app: its store page opens, and a checked
     * "do not show me" box (arg) turns the prompt off. Kind 2 is the flashlight app
     * (FlashlightActivity), kind 6 the QR code scanner app (BarcodeScanActivity).
     */
    @Override
    public final void onNegative() {
        switch (kind) {
            case 2:
                if (((SLSwitchBox) arg).isChecked()) {
                    AppSettings.getInstance().prefs.putBoolean("FlashlightShowTip", false);
                }
                AppUtils.openStorePage("com.example.flashlight", "", false);
                break;
            case 6:
                if (((SLSwitchBox) arg).isChecked()) {
                    BarcodeSettings.getInstance().preferences.putBoolean("QRCodeAppInstallTip", false);
                }
                AppUtils.openStorePage("com.welsaro.qrscanner", "", false);
                break;
            default:
                break;
        }
    }
}

