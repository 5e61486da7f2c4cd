package app.base;

import android.content.DialogInterface;
import android.os.Process;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import android.view.View;

import com.welsaro.screenlock.AccessibilitySetupActivity;
import com.welsaro.screenlock.CountdownSettingDialogFragment;
import com.welsaro.screenlock.FloatingActionActivity;
import com.welsaro.screenlock.MultipleIconsSettingActivity;
import com.welsaro.screenlock.PhoneShakingSettingActivity;
import com.welsaro.screenlock.ScreenCaptureSettingActivity;
import com.welsaro.screenlock.SimiLabActivity;
import com.welsaro.screenlock.widget.SLSwitchBox;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderSettingActivity;

import app.ui.AppStartup;
import app.ui.WorkCompletionListener;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.ScreenRecorderSettings;
import app.util.SubscriptionManager;

/**
 * Passes the chosen index to the owner's itemListener, if one is set, and then always dismisses
 * the dialog.
 * <p>
 * Made with a kind and a target instead, it does the work of that kind. Kind 23 (target
 * JobMgr.SubStateCheckWorker): checks the subscription state with the shared SubscriptionManager;
 * the work completes when the check reports its result.
 * <p>
 * Kinds 11 (FakePowerOffDialogFragment's Close), 13 (TimeoutDialog's Close) and 14
 * (IdleModeSettingDialog's Cancel) have no case: the base dialog dismisses itself after the
 * button, which is all they need; what the dialog keeps is handed on in its onDestroy.
 */
public final class ItemClickListener implements DialogInterface.OnClickListener, CallbackToFutureAdapter.Resolver,
        BaseDialogFragment.PositiveListener, BaseDialogFragment.NegativeListener,
        BaseDialogFragment.ItemSelectListener, CountdownSettingDialogFragment.CountdownCallback,
        ItemEditorDialog.DismissListener {
    public final BaseDialogFragment owner;
    public final int kind;
    public final Object target;

    public ItemClickListener(BaseDialogFragment owner) {
        this.owner = owner;
        this.kind = -1;
        this.target = null;
    }

    public ItemClickListener(int kind, Object target) {
        this.owner = null;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        switch (kind) {
            case 23: {
                if (AppStartup.subscriptionManager == null) {
                    AppStartup.subscriptionManager = new SubscriptionManager();
                }
                AppStartup.subscriptionManager.start(new WorkCompletionListener(completer));
                return "SubStateCheckWorker";
            }
        }
        return null;
    }

    /**
     * Kind 7 (target AccessibilitySetupActivity): FAQ button. Kind 12 (target FloatingActionActivity): the volume dialog's close button finishes the
     * activity that hosts it. Kind 16 (target MultipleIconsSettingActivity): Cancel of the
     * no-network dialog clears it.
     */
    @Override
    public void onPositive() {
        switch (kind) {
            case 7: {
                // FAQ button of the accessibility admin dialog: opens FAQ 9 and closes the screen.
                AccessibilitySetupActivity activity = (AccessibilitySetupActivity) target;
                AppUtils.notifyAction(9);
                activity.finish();
                break;
            }
            case 12:
                ((FloatingActionActivity) target).finish();
                break;
            case 16:
                // The no-network dialog of the icon list: Cancel only lets a later failed load
                // show it again.
                ((MultipleIconsSettingActivity) target).frequencyDialog = null;
                break;
        }
    }

    /**
     * Kind 9 (target the row's switch): OK of the "return home when locking" warning turns the
     * setting on. Kind 20 (target SimiLabActivity): OK of the folder dialog imports the images
     * found, one after another. Kind 25 (target UninstallDialog): the uninstall button closes the
     * dialog. Kind 26: Close of the restore-finished dialog ends the process, so the restored
     * settings are read afresh.
     */
    @Override
    public void onNegative() {
        switch (kind) {
            case 9:
                ((SLSwitchBox) target).setChecked(true);
                AppSettings.getInstance().prefs.putBoolean("ReturnHomeLockEnabled", true);
                break;
            case 20: {
                SimiLabActivity activity = (SimiLabActivity) target;
                activity.showLoadingDialog(null, true);
                activity.loadIconBitmap(activity.iconFiles.remove(0));
                break;
            }
            case 25:
                ((UninstallDialog) target).dismissSafely();
                break;
            case 26:
                Process.killProcess(Process.myPid());
                break;
        }
    }

    /**
     * Kind 8 (BoomMenuChooserActivity in multi-select mode): the website editor closed without a
     * new item; the chooser stays open.
     */
    @Override
    public void onDismiss() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseDialogFragment.ItemSelectListener itemListener = owner.itemListener;
        if (itemListener != null) {
            itemListener.onItemSelected(which);
        }
        owner.dismissSafely();
    }

    /**
     * Kind 17 (target PhoneShakingSettingActivity): the chosen shake sensitivity is saved and its
     * row redrawn. Kind 21 (target ScreenRecorderSettingActivity): the chosen floating-button mode
     * of the recorder is saved and its row redrawn.
     */
    @Override
    public void onItemSelected(int index) {
        switch (kind) {
            case 17: {
                PhoneShakingSettingActivity activity = (PhoneShakingSettingActivity) target;
                AppSettings.getInstance().prefs.putInt(index, "ShakePhoneSensitivity");
                if (activity.listView != null) {
                    View row = activity.listView.findViewWithTag("SENSITIVITY");
                    if (row != null) {
                        activity.updateSensitivityText(row);
                    }
                }
                break;
            }
            case 21: {
                ScreenRecorderSettingActivity activity = (ScreenRecorderSettingActivity) target;
                ScreenRecorderSettings.getInstance().prefs.putInt(index, "FloatingBtnVisibility");
                if (activity.listView != null) {
                    View row = activity.listView.findViewWithTag("FLOATING_BUTTON_VISIBILITY");
                    if (row != null) {
                        ScreenRecorderSettingActivity.setFloatingButtonText(row);
                    }
                }
                break;
            }
        }
    }

    /**
     * Kind 18 (target ScreenCaptureSettingActivity): the screenshot countdown chosen in seconds is
     * saved in milliseconds and its row redrawn.
     */
    @Override
    public void onCountdownSelected(int countdown) {
        switch (kind) {
            case 18: {
                ScreenCaptureSettingActivity activity = (ScreenCaptureSettingActivity) target;
                AppSettings.getInstance().prefs.putInt(countdown * 1000, "ScreenCaptureCountdown");
                if (activity.listView != null) {
                    View row = activity.listView.findViewWithTag("COUNTDOWN");
                    if (row != null) {
                        activity.bindCountdownRow(row);
                    }
                }
                break;
            }
        }
    }
}
