/*
 * Bundles several unrelated callbacks into one object built from a kind code and a target; each
 * callback casts the target to the one type its branch expects, so creators must pair them for the
 * interface that will fire. Dialog button callbacks switch on kind, while the task, tab and config
 * callbacks ignore it. Results flow out by mutating the target: completing a future, updating the
 * update helper's fields and preferences, finishing activities or opening system settings.
 */
package app.camera;

import android.content.Context;
import android.content.Intent;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.play.core.splitinstall.SplitInstallException;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AccessibilitySetupActivity;
import com.welsaro.screenlock.AddScreenLockShortcutActivity;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.RewardedAdActivity;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import boommenu.CarouselView;

import app.accessibility.RomPermissionUtils;
import app.base.BaseDialogFragment;
import app.ui.ActivityCallbackBridge;
import app.ui.AppPickerDialog;
import app.ui.BaseActivity;
import app.ui.BoomMenuChooserActivity;
import app.ui.SoundEffectFragment;
import app.util.AppSettings;
import app.util.AppUpdateHelper;
import app.util.AppUtils;
import app.util.PermissionHelper;
import app.util.QuickSettings;
import app.weather.ConnectivityReceiver;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import dialog.DialogFactory;

/** Groups several callbacks; {@code kind} selects which body runs. */
public final class MultiCallback2 implements BaseDialogFragment.PositiveListener, TabLayoutMediator.TabConfigurationStrategy,
        BaseDialogFragment.NegativeListener, OnFailureListener, CarouselView.MenuItemListener,
        OnSuccessListener, RemoteConfigMgr.ConfigCallback {
    /**
     * Read only by onPositive and onNegative, where unknown values fall to the default branch.
     */
    public final int kind;
    /**
     * Cast without checks in every callback, so a target of the wrong type fails with
     * ClassCastException when that callback runs.
     */
    public final Object target;

    public MultiCallback2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Always reports a success Result to the completer target, finishing the future that waits on
     * it.
     */
    @Override
    public final void onComplete() {
        ((CallbackToFutureAdapter.Completer) target).set(ListenableWorker.Result.success());
    }

    /**
     * Closes the loading dialog on every failure; only a split install failure with error code -6
     * while the network is unavailable also shows a dialog.
     */
    @Override
    public final void onFailure(Exception e) {
        final AdvancedSettingsListActivity settingsActivity = (AdvancedSettingsListActivity) target;
        androidx.activity.DebugLog.log("a", "showAppLanguageSettingDlg install onFailure " + e.getMessage());
        settingsActivity.showLoadingDialog(null, false);

        // Any other failure ends here with nothing beyond the log line.
        if (e instanceof SplitInstallException
                && ((SplitInstallException) e).getErrorCode() == -6
                && !ConnectivityReceiver.isNetworkAvailable(settingsActivity)) {
            final BaseDialogFragment baseDialogFragment = DialogFactory.create(false);
            baseDialogFragment.messageText = settingsActivity.getString(
                    R.string.no_network_weather_msg);
            baseDialogFragment.positiveListener = new FileEntryAdapter(4);
            baseDialogFragment.positiveTextResId = android.R.string.cancel;
            // The negative button opens settings through adapter kind 5; cancel uses listener kind
            // 4.
            baseDialogFragment.setNegativeButton(R.string.dlg_nv_btn_settings,
                    new MultiCallbackAdapter(5, settingsActivity), true);
            baseDialogFragment.showSafely(settingsActivity.getSupportFragmentManager(),
                    "no network dialog");
        }
    }

    /**
     * Maps the reported availability to the helper's updateType: 1 or 0 from the allowed update
     * types, -1 for no usable update; preferences and the host change only when a status listener
     * is attached.
     */
    @Override
    public final void onSuccess(Object input) {
        AppUpdateHelper opener = (AppUpdateHelper) target;
        AppUpdateInfo info = (AppUpdateInfo) input;
        if (info.updateAvailability() == 2) {   // 有新版本
            Integer staleDays = info.clientVersionStalenessDays();
            if (staleDays != null) {
                long staleDays_ = staleDays.intValue();
            }
            boolean immedAllowed = info.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(1));
            // Type 1 wins whenever it is allowed; type 0 is checked only as a fallback, and if
            // neither is allowed, updateType and listener keep their previous values.
            if (immedAllowed) {
                opener.updateType = 1;
                opener.listener = info;
                if (opener.statusListener != null) {
                    QuickSettings.getInstance().setImmediateUpdatePending(false);
                    // The same key is written in every branch except the final else, which leaves
                    // the last check time unchanged.
                    QuickSettings.getInstance().prefs.putLong("InAppUpdateLastCheckTime", System.currentTimeMillis());
                    // Only the type 1 path hands off to the host activity; the type 0 path below
                    // records state but starts nothing.
                    BaseActivity.completeAppUpdate(((ActivityCallbackBridge) opener.statusListener).host);
                }
            } else if (info.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(0))) {
                opener.updateType = 0;
                opener.listener = info;
                if (opener.statusListener != null) {
                    QuickSettings.getInstance().setImmediateUpdatePending(false);
                    QuickSettings.getInstance().prefs.putLong("InAppUpdateLastCheckTime", System.currentTimeMillis());
                }
            }
        } else if (info.updateAvailability() == 1) {    // 无更新
            opener.updateType = -1;
            if (opener.statusListener != null) {
                QuickSettings.getInstance().setImmediateUpdatePending(false);
                QuickSettings.getInstance().prefs.putLong("InAppUpdateLastCheckTime", System.currentTimeMillis());
            }
        } else if (info.updateAvailability() == 3) {
            opener.updateType = 1;
            if (opener.statusListener != null) {
                QuickSettings.getInstance().prefs.putLong("InAppUpdateLastCheckTime", System.currentTimeMillis());
                BaseActivity.completeAppUpdate(((ActivityCallbackBridge) opener.statusListener).host);
            }
        } else {
            opener.updateType = -1;
            if (opener.statusListener != null) {
                QuickSettings.getInstance().setImmediateUpdatePending(false);
            }
        }
    }

    /**
     * Kind 8 shuts the accessibility feature down, kind 12 forwards a cancel to the picker's
     * callback, and any other kind dismisses a SoundEffectFragment target.
     */
    @Override
    public final void onPositive() {
        switch (kind) {
            case 8:
                final AccessibilitySetupActivity activity = (AccessibilitySetupActivity) target;
                // The OFF intent is sent only while the service is enabled and an app context
                // exists; otherwise the steps below still run.
                if (AppUtils.isAppAccessibilityEnabled()) {
                    Context appContext = AppUtils.appContext;
                    if (appContext != null) {
                        Intent serviceIntent = new Intent(appContext, AppAccessibilityService.class);
                        serviceIntent.setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.OFF_SERVICE");
                        appContext.startService(serviceIntent);
                    }
                }
                // Disabling and clearing the stored agreement happen unconditionally before the
                // activity finishes.
                AppAccessibilityService.setNormalDisabled(activity, true);
                AppSettings.getInstance().prefs.putBoolean("AppAccServiceUserAgree", false);
                activity.finish();
                break;
            case 12:    // AppPickerDialog
                final AppPickerDialog adialog = (AppPickerDialog) target;
                final AppPickerDialog.SelectionCallback callback = adialog.callback;
                if (callback != null) {
                    callback.onCancel();
                }
                break;
            default:
                final SoundEffectFragment discallback = (SoundEffectFragment) target;
                discallback.dismissSafely();
                break;
        }
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        final BoomMenuChooserActivity activity = (BoomMenuChooserActivity) target;
        // position must be a valid index into categories, or get throws.
        activity.updateTabTitle(tab, activity.categories.get(position), -1);
    }

    /**
     * Kinds 10 and 14 flag the app as leaving for an external settings screen before opening it;
     * every other kind re-requests the helper's pending permissions.
     */
    @Override
    public final void onNegative() {
        switch (kind) {
            case 10:    // AddScreenLockShortcutActivity
                final AddScreenLockShortcutActivity sActivity = (AddScreenLockShortcutActivity) target;
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                RomPermissionUtils.openSettings(sActivity);
                sActivity.finishWithResult(new Intent());
                // The fade animation is set right after finishing so it applies to this activity's
                // exit.
                sActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case 14:
                final RewardedAdActivity rActivity = (RewardedAdActivity) target;
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                RomPermissionUtils.openSettings(rActivity);
                break;
            default:
                PermissionHelper pHelper = (PermissionHelper) target;
                // Copies the pending collection into an array because requestPermissions takes
                // String[]; the stored request code lets the result be matched back.
                final String[] permissionStrings = (String[]) pHelper.pendingPermissions.toArray(new String[0]);
                pHelper.activity.requestPermissions(permissionStrings, pHelper.requestCode);
                break;
        }
    }
}
