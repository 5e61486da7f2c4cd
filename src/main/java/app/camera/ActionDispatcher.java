/*
 * Routes many unrelated callbacks (dialog buttons, tabs, a slider label, billing, an activity
 * result and a work future) through one class. Each instance pairs an integer kind with a target
 * object, and each callback casts target to the type it expects. attachCompleter, onPositive and
 * onNegative switch on kind to choose the cast and action, while the other callbacks assume one
 * target type whatever kind is. A caller must pair each kind with a matching target and register
 * the instance only for the interface that target serves, or the cast throws ClassCastException
 * when the callback fires.
 */
package app.camera;

import android.accounts.Account;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.google.android.material.tabs.TabLayout;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AccessibilitySetupActivity;
import com.welsaro.screenlock.AppWidgetConfigureActivity;
import com.welsaro.screenlock.BrightnessDialogFragment;
import com.welsaro.screenlock.CountdownSettingDialogFragment;
import com.welsaro.screenlock.FloatingActionActivity;
import com.welsaro.screenlock.ScreenCaptureSettingActivity;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.SettingsActivity;
import com.welsaro.screenlock.SubscribeActivity;
import com.welsaro.screenlock.item.BoomMenuItem;
import com.welsaro.screenlock.util.JobMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ads.controller.AdController;
import app.accessibility.ScreenUtils;
import app.accessibility.RomPermissionUtils;
import app.accessibility.SharedPrefs;
import app.base.BaseDialogFragment;
import app.base.ItemEditorDialog;
import app.ui.BarcodeScanActivity;
import app.ui.BoomMenuChooserActivity;
import app.ui.HardwareButtonsFragment;
import app.ui.IconChooserActivity;
import app.ui.IconPickerActivity;
import app.ui.PermissionRequestDialog;
import app.ui.VibrateDurationDialog;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.PurchaseManager;
import app.util.SubscriptionManager;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.tabs.TabLayoutMediator;
import logging.Logger;


/**
 * Shared callback object; {@code kind} selects which target type and action are used.
 */
public final class ActionDispatcher implements CallbackToFutureAdapter.Resolver,
        BaseDialogFragment.NegativeListener, ItemEditorDialog.ItemSaveListener,
        BaseDialogFragment.PositiveListener, TabLayoutMediator.TabConfigurationStrategy, LabelFormatter,
        BaseDialogFragment.CancelListener, IconChooserActivity.PositionAdapter.PositionCallback,
        ActivityResultCallback, BaseDialogFragment.ItemSelectListener, PurchasesUpdatedListener {
    /**
     * Chooses the branch in the switching callbacks; a value with no case falls to that switch's
     * default branch.
     */
    public final int kind;
    /**
     * Object the callbacks act on; its runtime type must match what the called method and kind
     * expect.
     */
    public final Object target;

    public ActionDispatcher(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Hands the saved item to the chooser activity, which finishes with it.
     */
    @Override
    public void onSave(BoomMenuItem item) {
        int i = BoomMenuChooserActivity.DEFAULT_VALUE;
        ((BoomMenuChooserActivity)this.target).finishWithItem(item);
    }

    /**
     * Every kind takes this path, since the switch has only a default branch: it starts forced
     * syncs for the worker's account, stores the completer on the worker so the future can be
     * resolved later, and returns TRUE as the future's debug tag.
     */
    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        switch (this.kind) {
            default: {
                JobMgr.AccountSyncWorker worker = (JobMgr.AccountSyncWorker) this.target;
                Context context = AppUtils.appContext;
                AppUtils.showToast(context, context.getString(R.string.sync_account_start));
                // Mask 6 is ContentResolver.SYNC_OBSERVER_TYPE_PENDING (2) plus
                // SYNC_OBSERVER_TYPE_ACTIVE (4); the handle is kept on the worker so the listener
                // can be removed later.
                worker.statusHandle = ContentResolver.addStatusChangeListener(6, worker.statusObserver);
                // The 10-second timeout is scheduled even when the account fields are empty and no
                // sync is requested.
                worker.handler.postDelayed(worker.timeoutRunnable, 10000L);
                worker.getApplicationContext();
                String accountName = worker.accountName;
                // Syncs are requested only when both the account name and the account type are
                // non-empty.
                if (!TextUtils.isEmpty(accountName)) {
                    String accountType = worker.accountType;
                    if (!TextUtils.isEmpty(accountType)) {
                        System.currentTimeMillis();
                        // Force a sync on every adapter registered for the account type
                        SyncAdapterType[] syncAdapterTypes = ContentResolver.getSyncAdapterTypes();
                        for (SyncAdapterType type : syncAdapterTypes) {
                            // Matches adapter types on account type, ignoring case, and skips null
                            // entries. Each match gets its own request, so an account type with
                            // three adapters starts three syncs.
                            if (type != null && accountType.equalsIgnoreCase(type.accountType)) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("force", true);
                                ContentResolver.requestSync(new Account(accountName, accountType), type.authority, bundle);
                            }
                        }
                        System.currentTimeMillis();
                        androidx.activity.DebugLog.traceCaller();
                    }
                }
                // Set after the sync requests, so the completer is stored only once every request
                // has been issued.
                worker.completer = completer;
                return Boolean.TRUE;
            }
        }
    }

    /**
     * A null Uri means nothing was picked and is only logged; otherwise the picked image goes on
     * to the shape chooser.
     */
    @Override
    public void onActivityResult(Object arg) {
        IconPickerActivity activity = (IconPickerActivity) this.target;
        Uri uri = (Uri) arg;
        if (uri == null) {
            androidx.activity.DebugLog.log("k3", "imageUri == null");
        } else {
            activity.showIconShapeChooser(uri);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult arg0, List arg1) {
        SubscriptionManager manager = (SubscriptionManager) this.target;
        int responseCode = arg0.getResponseCode();
        androidx.activity.DebugLog.traceCaller();
        if (responseCode == 0) {
            SharedPrefs prefs = AppSettings.getInstance().prefs;
            int subState = 0;
            // Reset first, so a successful update with no qualifying purchase leaves the stored
            // state at 0.
            prefs.putInt(0, "SubState");
            ArrayList<Purchase> purchases = manager.purchases;
            // The manager's own list is cleared and refilled, and the listener receives that same
            // list.
            purchases.clear();
            if (arg1 != null) {
                for (Purchase purchase : (List<Purchase>) arg1) {
                    for (String sku : purchase.getProducts()) {
                        // A product qualifies only if it matches one of the two subscription ids,
                        // ignoring case, and its purchase is in the PURCHASED state.
                        if (!"com.welsaro.screenlock.subscribe.1".equalsIgnoreCase(sku)
                                && !"com.welsaro.screenlock.subscribe.12".equalsIgnoreCase(sku) || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }
                        purchases.add(purchase);
                        AppSettings settings = AppSettings.getInstance();
                        boolean autoRenewing = purchase.isAutoRenewing();
                        settings.prefs.putBoolean("SubAutoRenewing", autoRenewing);
                        subState = 1;
                        // Stops at the first qualifying product, so a purchase is added only once.
                        break;
                    }
                    // Every purchase examined is acknowledged, qualifying or not, up to and
                    // including the first qualifying one; purchases after it are never reached.
                    manager.acknowledgePurchase(purchase);
                    if (subState != 0) {
                        break;
                    }
                }
            }
            AppSettings.getInstance().setSubscriptionState(subState);
            SubscriptionManager.SubscriptionListener listener = manager.listener;
            if (listener != null) {
                listener.onSubscriptions(purchases);
            }
            if (subState == 1) {
                AdController.sendHideAdsBroadcast(AppUtils.appContext);
            }
        }
    }

    @Override
    public void onPositive() {
        switch (this.kind) {
            case 8: ((AppWidgetConfigureActivity)this.target).finish(); return;
            case 10: ((HardwareButtonsFragment)this.target).dismissSafely(); return;
            case 16: ((PermissionRequestDialog)this.target).dismissSafely(); return;
            default: ((VibrateDurationDialog)this.target).dismissSafely(); return;
        }
    }

    @Override
    public String getFormattedValue(float arg) {
        BrightnessDialogFragment fragment = (BrightnessDialogFragment) this.target;
        return String.format(Locale.getDefault(), "%s%%",
                Integer.valueOf((int) (arg * 100.0F / fragment.maxBrightness - fragment.minBrightness)));
    }

    /**
     * Looks up the name at the same position in pendingPermissions. SCANNER and SETTINGS, in any
     * case, get their icons, and any other name leaves the tab unchanged.
     */
    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        String name = ((BarcodeScanActivity) this.target).pendingPermissions.get(position);
        if (name.equalsIgnoreCase("SCANNER")) {
            View parent = tab.parent;
            // The drawable needs a Context, which is taken from the tab's parent view, so a
            // detached tab is rejected.
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            tab.setIcon(AppCompatResources.getDrawable(parent.getContext(), R.drawable.ic_bs_qr_code_scanner_24));
        } else if (name.equalsIgnoreCase("SETTINGS")) {
            View parent = tab.parent;
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            tab.setIcon(AppCompatResources.getDrawable(parent.getContext(), R.drawable.ic_bs_settings_24));
        }
    }

    @Override
    public void onNegative() {
        switch (this.kind) {
            case 6: {
                AccessibilitySetupActivity activity = (AccessibilitySetupActivity) this.target;
                // The flag is set before any screen is tried, even if none can be opened.
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                Intent intent = null;
                // On this ROM type, the vendor's installed-service action is tried first, then the
                // settings package's installed-service activity; each is used only if an activity
                // resolves for it.
                if ("Samsung".equalsIgnoreCase(RomPermissionUtils.getRomType(activity))) {
                    Intent samsungIntent = new Intent("com.samsung.accessibility.installed_service");
                    if (ScreenUtils.hasActivityFor(activity, samsungIntent)) {
                        Logger.debug("b", "getAccessibilitySetting OS_SAMSUNG 1");
                        intent = samsungIntent;
                    } else {
                        Intent componentIntent = new Intent();
                        componentIntent.setComponent(new ComponentName("com.android.settings",
                                "com.android.settings.AccessibilityInstalledServiceActivity"));
                        if (ScreenUtils.hasActivityFor(activity, componentIntent)) {
                            Logger.debug("b", "getAccessibilitySetting OS_SAMSUNG 2");
                            intent = componentIntent;
                        }
                    }
                }
                // Falls back to the standard accessibility settings action when the ROM-specific
                // screens are unavailable or the ROM type differs.
                if (intent == null) {
                    Intent settingsIntent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                    if (ScreenUtils.hasActivityFor(activity, settingsIntent)) {
                        intent = settingsIntent;
                    }
                }
                // openSettings is the last resort; if it finds no activity either, nothing opens,
                // but the activity still finishes.
                if (intent == null) {
                    try {
                        RomPermissionUtils.openSettings(activity);
                    } catch (ActivityNotFoundException e) {
                        // No settings screen could be opened
                    }
                } else {
                    try {
                        // With a known service class, the :settings: extras carry the
                        // "package/class" key of the service; an empty name skips them.
                        if (!TextUtils.isEmpty(activity.serviceClassName)) {
                            Bundle bundle = new Bundle();
                            bundle.putString(":settings:fragment_args_key",
                                    activity.getPackageName() + "/" + activity.serviceClassName);
                            intent.putExtra(":settings:show_fragment_args", bundle);
                        }
                        // NEW_TASK is needed for the launch; CLEAR_TOP clears activities above an
                        // existing settings instance.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Fall back to the general settings screen
                        try {
                            RomPermissionUtils.openSettings(activity);
                        } catch (ActivityNotFoundException e2) {
                            // No settings screen could be opened
                        }
                    }
                }
                activity.finish();
                return;
            }
            case 12: {
                CountdownSettingDialogFragment fragment = (CountdownSettingDialogFragment) this.target;
                CountdownSettingDialogFragment.CountdownCallback listener = fragment.countdownCallback;
                // The callback is optional; the dialog is dismissed either way, so without a
                // callback the chosen countdown is dropped.
                if (listener != null) {
                    listener.onCountdownSelected(fragment.countdown);
                }
                fragment.dismissSafely();
                return;
            }
            case 18:
                ((SettingsActivity)this.target).uninstallApp();
                return;
            default: {
                SubscribeActivity activity = (SubscribeActivity) this.target;
                PurchaseManager purchaseManager = activity.adLoader;
                // Without a purchase manager, the tap does nothing.
                if (purchaseManager != null) {
                    purchaseManager.launchPurchaseFlow(activity, activity.paidProduct);
                }
                return;
            }
        }
    }

    @Override
    public void onItemSelected(int arg) {
        ScreenCaptureSettingActivity activity = (ScreenCaptureSettingActivity) this.target;
        if (AppSettings.getInstance().isSubscribed()) {
            AppSettings.getInstance().prefs.putInt(arg, "ScreenshotExtension");
            if (activity.listView.findViewWithTag("FILE_FORMAT") != null) {
                View view = activity.listView.findViewWithTag("FILE_FORMAT");
                if (view != null) {
                    ScreenCaptureSettingActivity.bindFileFormat(view);
                }
            }
        }
    }

    @Override
    public void onCancel() {
        ((FloatingActionActivity)this.target).finish();
    }
}
