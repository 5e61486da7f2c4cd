package app.dispatch2;

import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.material.tabs.TabLayout;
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
import app.compat.ContextApi26;
import app.dialog.DialogFactory;
import app.log.ErrorLogger;
import app.ui.BoomMenuActivity;
import app.ui.BoomMenuEditActivity;
import app.ui.IconPickerActivity;
import app.ui.OptionsFragment;
import app.ui.SliderDurationDialogFragment;
import app.ui.VibrateDurationDialog;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.PurchaseManager;
import app.util.ScreenRecorderSettings;
import ui.tooltip.RevealTooltipView;

public final class CallbackDispatcher
        implements
        androidx.camera.core.e_2.a_2,
        n0.b_2.c_2,
        k1.f_2,
        b4.a_2.a_3,
        e9.s_2.a_2,
        BaseDialogFragment.CancelListener,
        BaseDialogFragment.NegativeListener,
        l6.d_2,
        BaseDialogFragment.PositiveListener,
        BaseDialogFragment.ItemSelectListener,
        RevealTooltipView.DismissListener,
        com.google.android.material.tabs.d_2.b_2,
        o2.i_2 {

    // Selects which callback body runs in the methods shared by several callers.
    public final int kind;
    public final Object target;

    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void a() {
        // Nothing to do.
    }

    @Override
    public Object b(n0.b_2.a_2 completer) {
        h0.d_2.a_2 future = (h0.d_2.a_2) this.target;
        future.n = completer;
        return "SettableFuture hashCode: " + future.hashCode();
    }

    @Override
    public void c(Object listenerObject, e9.n_2.a_2 unusedArg) {
        e9.n_2 task = (e9.n_2) this.target;
        OnCompleteListener listener = (OnCompleteListener) listenerObject;
        e9.o_2.c.b(task);
        listener.a(task);
    }

    @Override
    public void d(o2.f_2 billingResult, List purchases) {
        PurchaseManager manager = (PurchaseManager) this.target;
        int responseCode = billingResult.a;
        if (responseCode == 0) {
            SharedPrefs prefs = AppSettings.getInstance().prefs;
            int premiumState = 0;
            prefs.getInt("PremiumPurchaseState", 0);
            Purchase premiumPurchase = null;
            if (!TextUtils.isEmpty("com.welsaro.screenlock.premium_ad_free")) {
                for (Purchase purchase : (List<Purchase>) purchases) {
                    for (String productId : (ArrayList<String>) purchase.b()) {
                        // Without an order id any state but 2 counts, otherwise only state 1.
                        if ("com.welsaro.screenlock.premium_ad_free".equalsIgnoreCase(productId)
                                && (TextUtils.isEmpty(purchase.c.optString("orderId")) ? purchase.a() != 2
                                        : purchase.a() == 1)) {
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

            AppSettings.getInstance().setPremiumState(premiumState);
            PurchaseManager.PurchaseStateListener listener = manager.listener;
            if (listener != null) {
                listener.onPurchased(premiumPurchase);
            }

            if (premiumState == 1) {
                AdController.onPremiumPurchased(AppUtils.appContext);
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

    @Override
    public void onDismiss() {
        FloatingShortcutService service = (FloatingShortcutService) this.target;
        service.setLayoutVisible(false);
        service.pendingTask = null;
    }

    @Override
    public void f(w.s0_2 image) {
        ((androidx.camera.core.e_2.a_2) this.target).f(image);
    }

    public boolean g(k1.i_2 content, int flags, Bundle extras) {
        View view = (View) this.target;
        int sdkInt = Build.VERSION.SDK_INT;
        flags &= 1;
        boolean accepted;
        if (sdkInt >= 25 && flags != 0) {
            try {
                content.a.b();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                accepted = false;
                return accepted;
            }

            InputContentInfo info = (InputContentInfo) content.a.d();
            if (extras == null) {
                extras = new Bundle();
            } else {
                extras = new Bundle(extras);
            }

            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
        }

        k1.i_2.c_2 contentImpl;
        ClipData clip = new ClipData(content.a.getDescription(), new ClipData.Item((contentImpl = content.a).a()));
        h1.c_2.b_2 builder;
        if (sdkInt >= 31) {
            builder = new h1.c_2.a_2(clip, 2);
        } else {
            builder = new h1.c_2.c_3(clip, 2);
        }

        builder.a(contentImpl.c());
        builder.setExtras(extras);
        if (h1.b0_2.m(view, builder.build()) == null) {
            accepted = true;
        } else {
            accepted = false;
        }

        return accepted;
    }

    @Override
    public void onPositive() {
        SLSwitchBox switchBox = (SLSwitchBox) this.target;
        if (switchBox.isChecked()) {
            AppSettings.getInstance().prefs.putBoolean("FlashlightShowTip", false);
        }

    }

    @Override
    public String i(float value) {
        String label;
        switch (this.kind) {
            case 8:
                BoomMenuEditActivity editActivity = (BoomMenuEditActivity) this.target;
                label = String.format(Locale.getDefault(), "%.2fX", (int) value * 0.59999996F / 120.0F + 0.8F);
                break;
            case 9:
                CountdownSettingDialogFragment countdownFragment = (CountdownSettingDialogFragment) this.target;
                if ((int) value <= 0) {
                    label = countdownFragment.getString(R.string.feature_off);
                } else {
                    label = countdownFragment.getResources().getQuantityString(R.plurals.duration_seconds,
                            countdownFragment.countdown, countdownFragment.countdown);
                }
                break;
            default:
                SliderDurationDialogFragment durationFragment = (SliderDurationDialogFragment) this.target;
                if (value <= 0.0F) {
                    label = durationFragment.getString(R.string.feature_off);
                } else {
                    int seconds = (int) value;
                    label = durationFragment.getResources().getQuantityString(R.plurals.duration_seconds, seconds, seconds);
                }
        }

        return label;
    }

    @Override
    public Object j() {
        return ((a4.d_2) this.target).i();
    }

    @Override
    public void k(TabLayout.g_2 tab, int position) {
        ArrayList tabTypes = (ArrayList) this.target;
        int tabType = (Integer) tabTypes.get(position);
        if (tabType != 1) {
            if (tabType != 2) {
                if (tabType != 3) {
                    if (tabType != 4) {
                        tab.b("");
                    } else {
                        tab.a(R.string.label_dynamic_info);
                    }
                } else {
                    tab.a(R.string.label_recommended);
                }
            } else {
                tab.a(R.string.label_my_icons);
            }
        } else {
            tab.a(R.string.label_all);
        }

    }

    @Override
    public void onCancel() {
        AccessibilitySetupActivity activity = (AccessibilitySetupActivity) this.target;
        activity.finish();
    }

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
                OptionsFragment optionsFragment = (OptionsFragment) this.target;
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
                RomPermissionUtils.openSettings(adListener.activity);
                break;
            case 17:
                SimiLabActivity labActivity = (SimiLabActivity) this.target;

                try {
                    labActivity.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 550000);
                } catch (Exception e) {
                    ErrorLogger.log(e, new StringBuilder("chooseBackupPath "), "SimiLabActivity");
                }
                break;
            default:
                VibrateDurationDialog vibrateDialog = (VibrateDurationDialog) this.target;
                AppSettings.getInstance().prefs.putBoolean("VibrateEnabled", true);
                AppSettings settings = AppSettings.getInstance();
                int duration = vibrateDialog.vibrateDuration;
                settings.prefs.putInt(duration, "VibrateDuration");
                androidx.fragment.app.m_2 hostActivity = vibrateDialog.getActivity();
                if (hostActivity instanceof AdvancedSettingsListActivity) {
                    AdvancedSettingsListActivity settingsActivity = (AdvancedSettingsListActivity) hostActivity;

                    if (settingsActivity.listView != null) {
                        View vibrateRow = settingsActivity.listView.findViewWithTag("VIBRATE");
                        if (vibrateRow != null) {
                            settingsActivity.updateVibrateRow(vibrateRow);
                        }
                    }
                }

                vibrateDialog.dismissDialog();
        }
    }

    @Override
    public void onItemSelected(int position) {
        switch (this.kind) {
            case 11:
                FloatingActionActivity activity = (FloatingActionActivity) this.target;
                if (position == 0) {
                    if (FloatingShortcutService.isServiceRunning()) {
                        Intent hideIntent = new Intent(activity, FloatingShortcutService.class);
                        if ((Object) activity instanceof BoomMenuActivity) {
                            hideIntent.putExtra("delayTime", 1000L);
                        }

                        hideIntent.setAction("com.welsaro.floatingbutton.FloatingShortcutService.action.FORCE_HIDE_ICON");
                        if (Build.VERSION.SDK_INT >= 26) {
                            ContextApi26.startForegroundService(activity, hideIntent);
                        } else {
                            activity.startService(hideIntent);
                        }
                    }
                } else if (position == 1) {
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
                                ContextApi26.startForegroundService(activity, hideCurrentIntent);
                            } else {
                                activity.startService(hideCurrentIntent);
                            }
                        }
                    } else {
                        AppUtils.showUnlockPrompt(activity, activity.getString(R.string.boom_menu_hide_floating_button), false);
                    }
                }

                activity.finish();
                break;
            default:
                ScreenRecorderSettingActivity settingActivity = (ScreenRecorderSettingActivity) this.target;
                ArrayList<String> folderTypes = settingActivity.folderTypeKeys;
                settingActivity.folderType = folderTypes.get(position);
                boolean updateFolder = true;
                if (folderTypes.get(position).equalsIgnoreCase("TYPE_DIRECTORY_CUSTOM")) {
                    try {
                        Intent pickIntent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                        pickIntent.addCategory("android.intent.category.DEFAULT");
                        settingActivity.startActivityForResult(pickIntent, 1000);
                    } catch (SecurityException e) {
                        androidx.activity.p_2.t("a",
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

                if (updateFolder && settingActivity.listView.findViewWithTag("SAVE_FOLDER") != null) {
                    View folderRow = settingActivity.listView.findViewWithTag("SAVE_FOLDER");
                    if (folderRow != null) {
                        ((TextView) folderRow.findViewById(com.yalantis.ucrop.R.id.text2)).setText(settingActivity.customPath);
                    }

                    ScreenRecorderSettings.getInstance().prefs.putString("CustomPath", settingActivity.customPath);
                    ScreenRecorderSettings.getInstance().prefs.putString("FolderType", settingActivity.folderType);
                }
        }

    }
}
