/*
 * Routes many unrelated callbacks (billing, camera, input-method content, sliders, tabs, dialogs
 * and tooltips) through one class. Each instance pairs a kind number with a target object, and
 * every callback casts target to the type it needs and acts on it. The callbacks for slider
 * labels, the negative button and list selection switch on kind; the others ignore kind and assume
 * a single target type. The caller must pair kind and target correctly when constructing, because
 * a mismatch surfaces only when the callback fires, as a ClassCastException. Results mostly go
 * into the settings objects returned by getInstance, or into fields of the target.
 */
package app.dispatch2;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;
import android.widget.TextView;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AccessibilitySetupActivity;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.AppWidgetConfigureActivity;
import com.welsaro.screenlock.CountdownSettingDialogFragment;
import com.welsaro.screenlock.FloatingActionActivity;
import com.welsaro.screenlock.FloatingShortcutService;
import com.welsaro.screenlock.RewardedAdActivity;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.SimiLabActivity;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderSettingActivity;
import com.welsaro.screenlock.widget.SLSwitchBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ads.controller.AdController;
import app.accessibility.RomPermissionUtils;
import app.accessibility.SharedPrefs;
import app.base.BaseDialogFragment;
import app.camera.MultiCallback;
import dialog.DialogFactory;
import logging.ErrorLogger;
import app.ui.BoomMenuActivity;
import app.ui.BoomMenuEditActivity;
import app.ui.IconPickerActivity;
import app.ui.HardwareButtonsFragment;
import app.ui.SliderDurationDialogFragment;
import app.ui.VibrateDurationDialog;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.PurchaseManager;
import app.util.ScreenRecorderSettings;
import ui.tooltip.RevealTooltipView;

public final class CallbackDispatcher
        implements
        ImageAnalysis.Analyzer,
        InputConnectionCompat.OnCommitContentListener,
        BaseDialogFragment.CancelListener,
        BaseDialogFragment.NegativeListener,
        LabelFormatter,
        BaseDialogFragment.PositiveListener,
        BaseDialogFragment.ItemSelectListener,
        RevealTooltipView.DismissListener,
        TabLayoutMediator.TabConfigurationStrategy,
        PurchasesResponseListener {

    // Selects which callback body runs in the methods shared by several callers.
    public final int kind;
    /**
     * The constructor does no checking, so a target that does not match the callback or kind fails
     * only when that callback runs.
     */
    public final Object target;

    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void a() {
        // Nothing to do.
    }

    /**
     * Maps the billing query result to a manager state. Code 0 (OK) looks for the premium product,
     * stores the premium state, notifies the listener and posts 2. Codes 1 (user canceled), -2
     * (feature not supported) and 3 (billing unavailable) post 4, 5 and 6, and any other code
     * posts 3. The listener is called only on OK, with null when no purchase matched.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
        PurchaseManager manager = (PurchaseManager) this.target;
        int responseCode = billingResult.getResponseCode();
        if (responseCode == 0) {
            SharedPrefs prefs = AppSettings.getInstance().prefs;
            int premiumState = 0;
            prefs.getInt("PremiumPurchaseState", 0);
            Purchase premiumPurchase = null;
            if (!TextUtils.isEmpty("com.welsaro.screenlock.premium_ad_free")) {
                // Purchases are scanned in list order, and each one visited is acknowledged after
                // its products are checked, including the first match. The scan stops after that
                // match, so later purchases are neither checked nor acknowledged here.
                for (Purchase purchase : (List<Purchase>) purchases) {
                    for (String productId : purchase.getProducts()) {
                        // Without an order id any state but 2 counts, otherwise only state 1.
                        if ("com.welsaro.screenlock.premium_ad_free".equalsIgnoreCase(productId)
                                && (TextUtils.isEmpty(purchase.getOrderId()) ? purchase.getPurchaseState() != 2
                                        : purchase.getPurchaseState() == 1)) {
                            premiumPurchase = purchase;
                            premiumState = 1;
                            break;
                        }
                    }
                    manager.acknowledgePurchase(purchase);
                    if (premiumState != 0) {
                        break;
                    }
                }
            }

            // This is stored even when nothing matched, so a successful query without a match
            // writes 0 over any earlier premium state.
            AppSettings.getInstance().setPremiumState(premiumState);
            PurchaseManager.PurchaseListener listener = manager.listener;
            if (listener != null) {
                listener.onPurchased(premiumPurchase);
            }

            // The hide-ads broadcast goes out only when a matching purchase was found.
            if (premiumState == 1) {
                AdController.sendHideAdsBroadcast(AppUtils.appContext);
            }

            manager.postState(2);
        } else if (responseCode == 1) {
            manager.postState(4);
        } else if (responseCode == -2) {
            manager.postState(5);
        } else if (responseCode == 3) {
            manager.postState(6);
        } else {
            manager.postState(3);
        }
    }

    /**
     * Dismissing the tooltip hides the service layout and clears its pendingTask; kind is not
     * consulted.
     */
    @Override
    public void onDismiss() {
        FloatingShortcutService service = (FloatingShortcutService) this.target;
        service.setLayoutVisible(false);
        service.pendingTask = null;
    }

    /**
     * Every frame is forwarded unchanged to the target analyzer, on the thread this analyzer was
     * called on.
     */
    @Override
    public void analyze(ImageProxy image) {
        ((ImageAnalysis.Analyzer) this.target).analyze(image);
    }

    /**
     * Hands rich content from an input method to the target view. It returns true only when
     * ViewCompat.performReceiveContent returns null, meaning the view consumed all of it. It
     * returns false when content is left over or the permission request throws.
     */
    @Override
    public boolean onCommitContent(InputContentInfoCompat content, int flags, Bundle extras) {
        View view = (View) this.target;
        int sdkInt = Build.VERSION.SDK_INT;
        // Only bit 1 is kept, the library's flag for granting read permission on the content URI;
        // all other flag bits are dropped.
        flags &= 1;
        boolean accepted;
        // Permission is requested only on API 25 and up with that flag set. Otherwise the content
        // goes on with no request and no INPUT_CONTENT_INFO extra.
        if (sdkInt >= 25 && flags != 0) {
            try {
                content.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                accepted = false;
                return accepted;
            }

            InputContentInfo info = (InputContentInfo) content.unwrap();
            // Extras are copied, or created when null, before the info is added, so the caller's
            // bundle is left unchanged.
            if (extras == null) {
                extras = new Bundle();
            } else {
                extras = new Bundle(extras);
            }

            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
        }

        // The clip holds just the content URI under the content's description and is marked as
        // coming from an input method. The link URI and extras travel on the ContentInfoCompat.
        ClipData clip = new ClipData(content.getDescription(), new ClipData.Item(content.getContentUri()));
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD);

        builder.setLinkUri(content.getLinkUri());
        builder.setExtras(extras);
        if (ViewCompat.performReceiveContent(view, builder.build()) == null) {
            accepted = true;
        } else {
            accepted = false;
        }

        return accepted;
    }

    /**
     * When the switch box is checked, FlashlightShowTip is set to false; an unchecked box leaves
     * the preference as it is.
     */
    @Override
    public void onPositive() {
        SLSwitchBox switchBox = (SLSwitchBox) this.target;
        if (switchBox.isChecked()) {
            AppSettings.getInstance().prefs.putBoolean("FlashlightShowTip", false);
        }

    }

    /**
     * Builds slider labels with the target type chosen by kind: 8 gives a multiplier, 9 a
     * countdown label, and any other kind a seconds label.
     */
    @Override
    public String getFormattedValue(float value) {
        String label;
        switch (this.kind) {
            case 8:
                BoomMenuEditActivity editActivity = (BoomMenuEditActivity) this.target;
                // The value is truncated to int before scaling: 0 gives 0.80X, 60 gives
                // 60*0.6/120+0.8 = 1.10X, and 120 gives 1.40X. The default locale picks the
                // decimal separator; editActivity is only cast, never read.
                label = String.format(Locale.getDefault(), "%.2fX", (int) value * 0.59999996F / 120.0F + 0.8F);
                break;
            case 9:
                CountdownSettingDialogFragment countdownFragment = (CountdownSettingDialogFragment) this.target;
                // Zero or below shows the off label. Above zero, the plural text is built from the
                // fragment's countdown field rather than from the slider value.
                if ((int) value <= 0) {
                    label = countdownFragment.getString(R.string.feature_off);
                } else {
                    label = countdownFragment.getResources().getQuantityString(R.plurals.duration_seconds,
                            countdownFragment.countdown, countdownFragment.countdown);
                }
                break;
            default:
                SliderDurationDialogFragment durationFragment = (SliderDurationDialogFragment) this.target;
                // The check is on the float but the count uses the truncated int, so 2.7 formats
                // as 2 seconds.
                if (value <= 0.0F) {
                    label = durationFragment.getString(R.string.feature_off);
                } else {
                    int seconds = (int) value;
                    label = durationFragment.getResources().getQuantityString(R.plurals.duration_seconds, seconds, seconds);
                }
        }

        return label;
    }

    /**
     * Names each tab from the Integer stored at its position in the target list: 1 all, 2 my
     * icons, 3 recommended, 4 dynamic info, and anything else an empty label. Every position needs
     * a non-null entry, or get or unboxing throws.
     */
    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        ArrayList tabTypes = (ArrayList) this.target;
        int tabType = (Integer) tabTypes.get(position);
        if (tabType != 1) {
            if (tabType != 2) {
                if (tabType != 3) {
                    if (tabType != 4) {
                        tab.setText("");
                    } else {
                        tab.setText(R.string.label_dynamic_info);
                    }
                } else {
                    tab.setText(R.string.label_recommended);
                }
            } else {
                tab.setText(R.string.label_my_icons);
            }
        } else {
            tab.setText(R.string.label_all);
        }

    }

    /**
     * Cancelling the dialog closes the accessibility setup activity.
     */
    @Override
    public void onCancel() {
        AccessibilitySetupActivity activity = (AccessibilitySetupActivity) this.target;
        activity.finish();
    }

    /**
     * Picks the negative-button action by kind. Kinds 6, 14 and 16 set the
     * leave-for-external-settings flag before opening settings, and 6 also finishes its activity.
     * Kind 7 delegates to the fragment, kind 17 opens a folder picker, and any other kind saves
     * the vibrate settings.
     */
    @Override
    public void onNegative() {
        switch (this.kind) {
            case 6:
                AppWidgetConfigureActivity widgetActivity = (AppWidgetConfigureActivity) this.target;
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                RomPermissionUtils.openSettings(widgetActivity);
                widgetActivity.finish();
                break;
            case 7:
                HardwareButtonsFragment optionsFragment = (HardwareButtonsFragment) this.target;
                optionsFragment.onNegativeAction();
                break;
            case 14:
                IconPickerActivity iconPickerActivity = (IconPickerActivity) this.target;
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                RomPermissionUtils.openSettings(iconPickerActivity);
                break;
            case 16:
                RewardedAdActivity.RewardedAdListener adListener = (RewardedAdActivity.RewardedAdListener) this.target;
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                // This kind's target is the listener, so settings open from the listener's
                // activity field.
                RomPermissionUtils.openSettings(adListener.activity);
                break;
            case 17:
                SimiLabActivity labActivity = (SimiLabActivity) this.target;

                try {
                    // The result comes back with request code 550000. A launch failure is logged,
                    // not rethrown.
                    labActivity.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 550000);
                } catch (Exception e) {
                    ErrorLogger.log(e, new StringBuilder("chooseBackupPath "), "SimiLabActivity");
                }
                break;
            default:
                VibrateDurationDialog vibrateDialog = (VibrateDurationDialog) this.target;
                // This button both turns vibration on and stores the dialog's current duration.
                AppSettings.getInstance().prefs.putBoolean("VibrateEnabled", true);
                AppSettings settings = AppSettings.getInstance();
                int duration = vibrateDialog.vibrateDuration;
                settings.prefs.putInt(duration, "VibrateDuration");
                FragmentActivity hostActivity = vibrateDialog.getActivity();
                // The row is refreshed only when the host is AdvancedSettingsListActivity, its
                // list exists and a row tagged VIBRATE is found.
                if (hostActivity instanceof AdvancedSettingsListActivity) {
                    AdvancedSettingsListActivity settingsActivity = (AdvancedSettingsListActivity) hostActivity;

                    if (settingsActivity.listView != null) {
                        View vibrateRow = settingsActivity.listView.findViewWithTag("VIBRATE");
                        if (vibrateRow != null) {
                            settingsActivity.updateVibrateRow(vibrateRow);
                        }
                    }
                }

                vibrateDialog.dismissSafely();
        }
    }

    /**
     * Picks the list-item action by kind: kind 11 acts on the floating button menu, and any other
     * kind chooses the screen recorder save folder.
     */
    @Override
    public void onItemSelected(int position) {
        switch (this.kind) {
            case 11:
                FloatingActionActivity activity = (FloatingActionActivity) this.target;
                // Position 0 sends the force-hide action only if the service is running; either
                // way the activity finishes afterwards.
                if (position == 0) {
                    if (FloatingShortcutService.isServiceRunning()) {
                        Intent hideIntent = new Intent(activity, FloatingShortcutService.class);
                        // A BoomMenuActivity adds a delayTime extra of 1000L to the intent.
                        if ((Object) activity instanceof BoomMenuActivity) {
                            hideIntent.putExtra("delayTime", 1000L);
                        }

                        hideIntent.setAction("com.welsaro.floatingbutton.FloatingShortcutService.action.FORCE_HIDE_ICON");
                        // API 26 and up use startForegroundService, since background service
                        // starts are restricted there; older APIs use startService.
                        if (Build.VERSION.SDK_INT >= 26) {
                            activity.startForegroundService(hideIntent);
                        } else {
                            activity.startService(hideIntent);
                        }
                    }
                } else if (position == 1) {
                    // Position 1 offers seven durations, from 5 seconds to 30 minutes, with no
                    // preselected item (-1). It returns before finish, so the activity stays open
                    // under the dialog.
                    String[] durations = new String[7];
                    durations[0] = activity.getResources().getQuantityString(R.plurals.duration_seconds, 5, 5);
                    durations[1] = activity.getResources().getQuantityString(R.plurals.duration_seconds, 15, 15);
                    durations[2] = activity.getResources().getQuantityString(R.plurals.duration_minutes, 1, 1);
                    durations[3] = activity.getResources().getQuantityString(R.plurals.duration_minutes, 2, 2);
                    durations[4] = activity.getResources().getQuantityString(R.plurals.duration_minutes, 5, 5);
                    durations[5] = activity.getResources().getQuantityString(R.plurals.duration_minutes, 10, 10);
                    durations[6] = activity.getResources().getQuantityString(R.plurals.duration_minutes, 30, 30);
                    BaseDialogFragment dialog = DialogFactory.createListDialog(true);
                    dialog.titleResId = R.string.hide_button_for_a_while;
                    dialog.cancelListener = new MultiCallback(18, activity);
                    dialog.setItems(durations, -1, new SelectionCallback(activity, 7, activity));
                    dialog.showSafely(activity.getSupportFragmentManager(), "hide fb btn duration dlg");
                    return;
                } else if (position == 2) {
                    if (AppUtils.isFeatureUnlocked()) {
                        if (FloatingShortcutService.isServiceRunning()) {
                            Intent hideCurrentIntent = new Intent(activity, FloatingShortcutService.class);
                            if ((Object) activity instanceof BoomMenuActivity) {
                                hideCurrentIntent.putExtra("delayTime", 1000L);
                            }

                            hideCurrentIntent.setAction(
                                    "com.welsaro.floatingbutton.FloatingShortcutService.action.FORCE_HIDE_ICON_CURRENT");
                            if (Build.VERSION.SDK_INT >= 26) {
                                activity.startForegroundService(hideCurrentIntent);
                            } else {
                                activity.startService(hideCurrentIntent);
                            }
                        }
                    } else {
                        AppUtils.showUnlockPrompt(activity, activity.getString(R.string.boom_menu_hide_floating_button), false);
                    }
                }

                // Reached for every position except 1, including positions above 2, which do
                // nothing else.
                activity.finish();
                break;
            default:
                ScreenRecorderSettingActivity settingActivity = (ScreenRecorderSettingActivity) this.target;
                ArrayList<String> folderTypes = settingActivity.folderTypeKeys;
                // folderType is set before any branch. A type other than the three named ones
                // keeps this value and the existing customPath, and both are still saved below. An
                // out-of-range position throws here.
                settingActivity.folderType = folderTypes.get(position);
                boolean updateFolder = true;
                // The custom choice only launches the document-tree picker with request code 1000
                // and saves nothing here. A launch failure is logged and still skips the save.
                if (folderTypes.get(position).equalsIgnoreCase("TYPE_DIRECTORY_CUSTOM")) {
                    try {
                        Intent pickIntent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                        pickIntent.addCategory("android.intent.category.DEFAULT");
                        settingActivity.startActivityForResult(pickIntent, 1000);
                    } catch (SecurityException | ActivityNotFoundException e) {
                        androidx.activity.DebugLog.log("a",
                                "launchDefaultSoundEffectChooser no default ringtone picker " + e.getMessage());
                    }

                    updateFolder = false;
                } else if (folderTypes.get(position).equalsIgnoreCase("TYPE_DIRECTORY_PICTURES")) {
                    settingActivity.folderType = "TYPE_DIRECTORY_PICTURES";
                    settingActivity.customPath = AppSettings.picturesPath;
                } else if (folderTypes.get(position).equalsIgnoreCase("TYPE_DIRECTORY_DCIM")) {
                    settingActivity.folderType = "TYPE_DIRECTORY_DCIM";
                    settingActivity.customPath = AppSettings.dcimPath;
                }

                // The row text and both preferences change only when a SAVE_FOLDER row is found;
                // without it, the choice stays only in the activity fields.
                if (updateFolder && settingActivity.listView.findViewWithTag("SAVE_FOLDER") != null) {
                    View folderRow = settingActivity.listView.findViewWithTag("SAVE_FOLDER");
                    if (folderRow != null) {
                        ((TextView) folderRow.findViewById(R.id.text2)).setText(settingActivity.customPath);
                    }

                    ScreenRecorderSettings.getInstance().prefs.putString("CustomPath", settingActivity.customPath);
                    ScreenRecorderSettings.getInstance().prefs.putString("FolderType", settingActivity.folderType);
                }
        }

    }
}
