/*
 * Routes the callbacks of several dialog, slider, billing and list listeners to one target object,
 * stored with an integer id at construction. onNegative, onPositive and getFormattedValue switch
 * on the id and cast the handler to the type that case needs. The other callbacks ignore the id,
 * and each casts the handler to one fixed type. Whoever creates one must therefore pair each id
 * with a handler of the matching type, or the callback throws ClassCastException. Each branch
 * works directly on its target's fields, preferences and views, and this class keeps no state of
 * its own.
 */
package app.camera;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AccessibilitySetupActivity;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.BrightnessDialogFragment;
import com.welsaro.screenlock.CountdownSettingDialogFragment;
import com.welsaro.screenlock.DeviceAdministratorReceiver;
import com.welsaro.screenlock.FloatingActionActivity;
import com.welsaro.screenlock.MultipleIconsSettingActivity;
import com.welsaro.screenlock.ScreenCaptureSettingActivity;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.SettingsActivity;
import com.welsaro.screenlock.SimiNLService;
import com.welsaro.screenlock.SubscribeActivity;
import com.welsaro.screenlock.item.BoomMenuItem;

import app.accessibility.RomPermissionUtils;
import app.base.AccountSyncDialog;
import app.base.BaseDialogFragment;
import app.base.ItemEditorDialog;
import app.base.UninstallDialog;
import app.ui.AnimationSettingFragment;
import app.ui.BaseActivity;
import app.ui.BoomMenuChooserActivity;
import app.ui.FakePowerOffDialogFragment;
import app.ui.IconChooserActivity;
import app.ui.IdleModeSettingDialog;
import app.ui.PermissionRequestDialog;
import app.ui.SoundEffectFragment;
import app.ui.TimeoutDialog;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.SubscriptionManager;
import ads.controller.AdController;
import com.google.android.material.slider.LabelFormatter;
import app.base.UninstallDialog.CancelListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Dispatches the callbacks of several listener interfaces to the target chosen by id.
 */
public final class MultiCallbackAdapter
        implements BaseDialogFragment.NegativeListener,
        ItemEditorDialog.ItemSaveListener, BaseDialogFragment.PositiveListener, BrightnessDialogFragment.DismissCallback,
        LabelFormatter, TimeoutDialog.Callback, BaseDialogFragment.ItemSelectListener, PurchasesResponseListener {
    /**
     * Chooses the branch in onNegative, onPositive and getFormattedValue; an id with no case in
     * one of them reaches that method's default branch, so one id can mean different targets in
     * different methods.
     */
    public final int id;
    /**
     * Target of every callback; its type must match whichever callback and branch will run.
     */
    public final Object handler;

    public MultiCallbackAdapter(int id, Object handler) {
        this.id = id;
        this.handler = handler;
    }

    @Override
    public final void onSave(BoomMenuItem boomMenuItem) {
        BoomMenuChooserActivity activity = (BoomMenuChooserActivity) handler;
        int customIndex = (int) 34L;// web page item
        ArrayList<BoomMenuItem> allItems = activity.generalItems;
        // The new item goes right after the first item whose customId is 34: with customIds [1,
        // 34, 7] the list becomes [1, 34, new, 7]; with no such item it is only added to the
        // selected list.
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).customId == customIndex) {
                allItems.add(i + 1, boomMenuItem);
                // Stopping here is needed: the next index now holds the inserted item, and if its
                // customId is also 34 the loop would insert it again on every pass without end.
                break;
            }
        }

        ArrayList<BoomMenuItem> selectedItems = activity.selectedItems;
        selectedItems.add(boomMenuItem);
        // selectedCount is kept equal to the list size before the header is refreshed.
        activity.selectedCount = selectedItems.size();
        activity.refreshHeader();
    }

    @Override
    public final void onDismiss() {
        ((FloatingActionActivity) handler).finish();
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        SubscriptionManager manager = (SubscriptionManager) handler;
        int SUB_STATE_IDLE = SubscriptionManager.STATE_IDLE;
        manager.getClass();
        // Codes follow the Play Billing BillingResponseCode values: 0 OK, 1 USER_CANCELED, -2
        // FEATURE_NOT_SUPPORTED, 3 BILLING_UNAVAILABLE. They map to statuses 2, 4, 5 and 6, and
        // any other code maps to 3.
        int responseCode = billingResult.getResponseCode();
        if (responseCode == 0) {
            // On success the stored state is reset and the purchase list cleared first, so a
            // result with no matching purchase leaves state 0 and an empty list.
            AppSettings.get().prefs.putInt(0, "SubState");
            int SUB_STATE_VALID = 0;
            manager.purchases.clear();
            // Example: for purchases [A with another product, B with subscribe.12 and state 1, C],
            // A is acknowledged without a match, B is added, recorded and acknowledged, and C is
            // never looked at.
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Purchase purchase = (Purchase) it.next();
                Iterator it2 = purchase.getProducts().iterator();
                while (it2.hasNext()) {
                    String str = (String) it2.next();
                    // Matches are case-insensitive against either subscription id, and they also
                    // require the purchase state to be 1 (purchased).
                    if (("com.welsaro.screenlock.subscribe.1".equalsIgnoreCase(str)
                            || "com.welsaro.screenlock.subscribe.12".equalsIgnoreCase(str)) &&
                            purchase.getPurchaseState() == 1) {
                        SUB_STATE_VALID = 1;
                        manager.purchases.add(purchase);
                        AppSettings.get().prefs.putBoolean("SubAutoRenewing",
                                purchase.isAutoRenewing());
                        // Leaves the product loop at the first matching product of this purchase.
                        break;
                    }
                }
                // Every scanned purchase is handled, the matching one included. Scanning stops
                // after the first match, so later purchases reach neither purchases nor
                // acknowledgePurchase.
                manager.acknowledgePurchase(purchase);
                if (SUB_STATE_VALID != 0) {
                    break;
                }
            }
            AppSettings instance = AppSettings.get();
            // setSubState receives 1 only when a match was found, and 0 otherwise.
            instance.setSubState(SUB_STATE_VALID);
            if (SUB_STATE_VALID == 1) {
                // The hide-ads broadcast goes out only for a valid subscription.
                AdController.sendHideAdsBroadcast(AppUtils.appContext);
            }
            // Status 2 is sent after the state has been saved, whether or not a match was found.
            manager.notifyStatus(2);
        } else if (responseCode == 1) {
            manager.notifyStatus(4);
        } else if (responseCode == -2) {
            manager.notifyStatus(5);
        } else if (responseCode == 3) {
            manager.notifyStatus(6);
        } else {
            manager.notifyStatus(3);
        }
    }

    @Override
    public final void onNegative() {
        switch (id) {
            case 3: {
                AccessibilitySetupActivity activity = (AccessibilitySetupActivity) handler;
                int DEFAULT_FLAG = AccessibilitySetupActivity.DEFAULT_FLAG;
                activity.getClass();
                // The external-setting flag is set before any settings screen is launched.
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                try {
                    // Asks the system to add DeviceAdministratorReceiver as a device admin; the
                    // result returns through the activity's resultLauncher.
                    Intent intentAdminSetting = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intentAdminSetting.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                            new ComponentName(activity, DeviceAdministratorReceiver.class));
                    activity.resultLauncher.launch(intentAdminSetting);
                    AppUtils.showWarningToast(activity.getString(R.string.msg_request_permission));
                } catch (ActivityNotFoundException e) {
                    // If no activity handles the admin request, the code falls back to the ROM
                    // settings page through the application context, shows a toast and finishes
                    // the activity.
                    androidx.activity.DebugLog.log("AccessibilitySetupActivity", e.getMessage());
                    Context context = AppUtils.appContext;
                    ScreenLockApplication.setLeaveFromExternalSetting(true);
                    try {
                        RomPermissionUtils.openSettings(context);
                    } catch (ActivityNotFoundException ignored) {
                    }
                    // A second ActivityNotFoundException from the fallback is swallowed above, so
                    // the toast and finish still run.
                    AppUtils.showWarningToast(context.getString(R.string.msg_request_admin_setting));
                    activity.finish();
                }
                break;
            }
            case 5: {
                AdvancedSettingsListActivity activity = (AdvancedSettingsListActivity) handler;
                int PERM_NONE = AdvancedSettingsListActivity.NONE;
                activity.getClass();
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                RomPermissionUtils.openSettings(activity);
                break;
            }
            case 6: {
                AnimationSettingFragment fragment = (AnimationSettingFragment) handler;
                // With no animation chosen (null or empty tag) nothing is stored and the dialog
                // just closes.
                if (TextUtils.isEmpty(fragment.animationTag)) {
                    fragment.dismissSafely();
                } else {
                    AppSettings.get().prefs.putString("AnimationTag", fragment.animationTag);
                    AppSettings.get().prefs.putString("AnimationSpeed", fragment.animationSpeedTag);
                    AppSettings.get().prefs.putBoolean("AnimationEnabled", true);
                    // refresh the animation row of the settings list
                    FragmentActivity activity = fragment.getActivity();
                    // The row is rebound only when the host is an AdvancedSettingsListActivity
                    // whose list holds a view tagged ANIMATION; otherwise only the preferences
                    // change.
                    if (activity instanceof AdvancedSettingsListActivity) {
                        AdvancedSettingsListActivity webFragment = (AdvancedSettingsListActivity) activity;
                        if (webFragment.listView.findViewWithTag("ANIMATION") != null) {
                            View animationRow = webFragment.listView.findViewWithTag("ANIMATION");
                            if (animationRow != null) {
                                webFragment.updateAnimationRow(animationRow);
                            }
                        }
                    }
                    fragment.dismissSafely();
                }
                break;
            }
            case 12: {
                IdleModeSettingDialog dialog = (IdleModeSettingDialog) handler;
                // The listener, if set, gets the current alpha and idle time; the dialog closes
                // either way.
                if (dialog.listener != null) {
                    dialog.listener.onIdleSettingChanged(dialog.alpha, dialog.idleTimeMillis);
                }
                dialog.dismissSafely();
                break;
            }
            case 15: {
                MultipleIconsSettingActivity activity = (MultipleIconsSettingActivity) handler;
                // Clears the activity's reference to its frequency dialog before leaving for the
                // settings page.
                activity.frequencyDialog = null;
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                RomPermissionUtils.openSettings(activity);
                activity.finish();
                // overridePendingTransition must follow finish() directly for the fade to apply to
                // this exit.
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            }
            case 16: {
                PermissionRequestDialog dialog = (PermissionRequestDialog) handler;
                dialog.dismissSafely();
                break;
            }
            case 21: {
                // Here the handler may be any Context; the overlay settings page is opened from
                // it.
                Context context = (Context) handler;
                Context appContext = AppUtils.appContext;
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                RomPermissionUtils.launchDrawOverlaysSettingPage(context);
                break;
            }
            default: {
                ItemEditorDialog dialog = (ItemEditorDialog) handler;

                // name stays null when the field has no text; otherwise it is trimmed.
                String name = null;
                if (dialog.nameEdit.getText() != null) {
                    name = dialog.nameEdit.getText().toString().trim();
                }

                BoomMenuItem item = dialog.boomMenuItem;

                // Items with customId 34 also need a web address. An empty or whitespace-only
                // entry, such as three spaces, trims to empty, sets the error on webAddressLayout
                // and returns, so nothing is saved and the dialog stays open.
                if (item.customId == (int) 34L) {
                    String webAddress = null;
                    boolean hasError = false;
                    if (dialog.webAddressEdit.getText() != null) {
                        webAddress = dialog.webAddressEdit.getText().toString().trim();
                    }
                    if (TextUtils.isEmpty(webAddress)) {
                        hasError = true;
                        dialog.webAddressLayout.setError(dialog.getString(R.string.type_web_address_required));
                    }
                    if (hasError) {
                        return;
                    }
                    item.activityName = name;
                    item.packageName = webAddress;
                }

                item.customName = name;
                // saveListener.onSave runs before the dialog is dismissed; for other customIds
                // only customName changes before the save.
                dialog.saveListener.onSave(item);
                dialog.dismissSafely();
                break;
            }
        }
    }

    @Override
    public final String getFormattedValue(float v) {
        switch (id) {
            case 11: {
                TimeoutDialog dialog = (TimeoutDialog) handler;
                int DEFAULT_COUNTDOWN = TimeoutDialog.UNSET;
                // The slider value becomes milliseconds by dropping the fraction and adding 200: v
                // = 1300 gives 1500, shown as 1.5 with the default locale's decimal sign, e.g. 1,5
                // in locales that use a comma.
                long millis = (int) (v / 100.0f * 100.0f) + 200L;
                StringBuilder builder = new StringBuilder();
                dialog.getClass();
                String time = String.format(Locale.getDefault(), "%.1f", millis / 1000.0f);
                builder.append(dialog.getString(R.string.seconds, time));
                return builder.toString();
            }
            default: {

                SoundEffectFragment dialog = (SoundEffectFragment) handler;
                int DEFAULT_CODE = SoundEffectFragment.DEFAULT_CODE;
                // Shows v as a whole percentage of the slider maximum, truncated: with valueTo 15
                // and v 7, 700 / 15 = 46.67 gives 46%.
                int seconds = (int) (v * 100 / dialog.volumeSlider.getValueTo());
                dialog.getClass();
                return String.format(Locale.getDefault(), "%d%%", seconds);
            }
        }
    }

    @Override
    public final void onPositive() {
        switch (id) {
            case 7: {
                BaseActivity activity = (BaseActivity) handler;
                BaseActivity.finishWithAnimation(activity);
                break;
            }
            case 8: {
                CountdownSettingDialogFragment dialog = (CountdownSettingDialogFragment) handler;
                dialog.dismissSafely();
                break;
            }
            case 9: {
                FakePowerOffDialogFragment dialog = (FakePowerOffDialogFragment) handler;
                dialog.dismissSafely();
                break;
            }
            case 14: {
                IconChooserActivity.NotificationAccessListener dialog = (IconChooserActivity.NotificationAccessListener) handler;
                // The pending flag is set on the chooser before the listener settings page opens.
                dialog.chooser.pendingNotificationAccess = true;
                SimiNLService.openListenerSettings();
                break;
            }
            case 19: {
                SubscribeActivity activity = (SubscribeActivity) handler;
                activity.finish();
                break;
            }
            case 22: {
                AccountSyncDialog dialog = (AccountSyncDialog) handler;
                // The callback is told there are no accounts before the dialog closes.
                dialog.callback.onNoAccounts();
                dialog.dismissSafely();
                break;
            }
            default: {
                UninstallDialog dialog = (UninstallDialog) handler;
                ((CancelListener) dialog.cancelListener).getClass();
                int REQUEST_UNINSTALL = SettingsActivity.NO_FLAG;
                dialog.dismissSafely();
                break;
            }
        }
    }

    @Override
    public final void onItemSelected(int position) {
        ScreenCaptureSettingActivity activity = (ScreenCaptureSettingActivity) handler;
        int ZERO_VALUE = ScreenCaptureSettingActivity.ZERO_VALUE;
        activity.getClass();

        boolean shouldUpdate = true;
        // Without available storage the selection is ignored entirely: folderType, customPath and
        // the stored preferences stay as they were.
        if (!AppSettings.get().isStorageAvailable()) {
            return;
        }

        // position indexes folderTypes. An entry matching none of the branches below keeps
        // folderType as listed and customPath unchanged, yet still reaches the update step.
        activity.folderType = activity.folderTypes.get(position);

        if (activity.folderTypes.get(position).equalsIgnoreCase("TYPE_DIRECTORY_CUSTOM")) {
            try {
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                // Opens the system folder picker; the chosen folder is delivered to the activity
                // under request code 1000, and no row or preference is updated here.
                activity.startActivityForResult(i, 1000);
            } catch (SecurityException | ActivityNotFoundException e) {
                androidx.activity.DebugLog.log("h", "launchDefaultSoundEffectChooser no default ringtone picker "
                        + e.getMessage());
            }
            shouldUpdate = false;
        } else if (activity.folderTypes.get(position).equalsIgnoreCase("TYPE_DIRECTORY_PICTURES")) {
            // Known types are matched case-insensitively and rewritten in their upper-case form,
            // with customPath set to the matching AppSettings directory.
            activity.folderType = "TYPE_DIRECTORY_PICTURES";
            activity.customPath = AppSettings.DIR_PICTURES;
        } else if (activity.folderTypes.get(position).equalsIgnoreCase("TYPE_DIRECTORY_DCIM")) {
            activity.folderType = "TYPE_DIRECTORY_DCIM";
            activity.customPath = AppSettings.DIR_DCIM;
        } else if (activity.folderTypes.get(position).equalsIgnoreCase("TYPE_DIRECTORY_ROOT")) {
            activity.folderType = "TYPE_DIRECTORY_ROOT";
            activity.customPath = AppSettings.DIR_ROOT;
        }

        if (shouldUpdate) {
            // refresh the list row
            if (activity.listView.findViewWithTag("SAVE_FOLDER") != null) {
                View saveFolderRow = activity.listView.findViewWithTag("SAVE_FOLDER");
                if (saveFolderRow != null) {
                    activity.bindSaveFolderRow(saveFolderRow);
                }
                AppSettings.get().prefs.putString("ScreenCaptureFolderType", activity.folderType);
                AppSettings.get().prefs.putString("ScreenCaptureCustomPath", activity.customPath);
            }
        }
    }
}
