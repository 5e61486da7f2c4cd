package app.camera;

import android.accounts.Account;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnFailureListener;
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
import app.accessibility.IntentUtils;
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
import billing.BillingResponse;
import billing.PurchasesListener;
import completer.Resolver;
import eventstore.EventStore;
import futures.AsyncTransform;
import futures.FutureUtils;
import listenable.FutureResult;
import logging.Logger;
import metrics.DroppedEvent;
import request.PendingRequest;
import resources.DrawableLoader;
import slider.ValueFormatter;
import tasks.ListenerQueue;
import tasks.ObservableTask;
import tasks.TaskRegistry;

/**
 * Shared callback object; {@code kind} selects which target type and action are used.
 */
public final class ActionDispatcher implements Resolver.CompleterCallback, EventStore.CursorFunction,
        ListenerQueue.Notifier, BaseDialogFragment.NegativeListener, ItemEditorDialog.ItemSaveListener,
        BaseDialogFragment.PositiveListener, com.google.android.material.tabs.d_2.b_2, ValueFormatter,
        BaseDialogFragment.CancelListener, IconChooserActivity.PositionAdapter.PositionCallback,
        androidx.activity.result.a_2, BaseDialogFragment.ItemSelectListener, PurchasesListener, AsyncTransform {
    /**
     * kind picks the case in methods that switch on it. target must have the type that case casts
     * to, or a ClassCastException is thrown. Methods without a switch ignore kind.
     */
    public final int kind;
    public final Object target;

    public ActionDispatcher(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSave(BoomMenuItem item) {
        int i = BoomMenuChooserActivity.DEFAULT_VALUE;
        ((BoomMenuChooserActivity)this.target).finishWithItem(item);
    }

    @Override
    public FutureResult apply(Object arg) {
        // Only Boolean.TRUE waits for a result. Null or false returns an already finished future
        // holding null.
        switch (this.kind) {
            case 0: {
                CapturePipeline.ConditionalWaitTask task = (CapturePipeline.ConditionalWaitTask) this.target;
                Boolean enabled = (Boolean) arg;
                FutureResult result;
                if (Boolean.TRUE.equals(enabled)) {
                    long waitTimeout = task.waitTimeout;
                    CaptureResultCheck check = new CaptureResultCheck(0);
                    CapturePipeline.ResultWaiter waiter = new CapturePipeline.ResultWaiter(waitTimeout, check);
                    // The waiter is registered before its future is returned. The caller gets a
                    // pending future, not a result.
                    task.cameraControl.addResultListener(waiter);
                    result = waiter.future;
                } else {
                    result = FutureUtils.immediate(null);
                }
                return result;
            }
            case 1: {
                CapturePipeline.WaitTask task = (CapturePipeline.WaitTask) this.target;
                android.support.v4.media.c_2 check = new android.support.v4.media.c_2();
                // Unlike case 0, this always waits, and it uses the fixed WaitTask timeout rather
                // than a value from the task.
                long waitTimeout = CapturePipeline.WaitTask.WAIT_TIMEOUT;
                CameraController cameraControl = task.cameraControl;
                CapturePipeline.ResultWaiter waiter = new CapturePipeline.ResultWaiter(waitTimeout, check);
                cameraControl.addResultListener(waiter);
                return waiter.future;
            }
            default: {
                androidx.camera.view.a_2 controller = (androidx.camera.view.a_2) this.target;
                return controller.d.g();
            }
        }
    }

    @Override
    public Object applyCursor(Object arg) {
        EventStore store = (EventStore) this.target;
        Cursor cursor = (Cursor) arg;
        // Each row holds a count in column 0 and a name in column 1, recorded as dropped for being
        // too old. An empty cursor records nothing, and null is always returned.
        while (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            String name = cursor.getString(1);
            store.recordDrop(count, DroppedEvent.Reason.MESSAGE_TOO_OLD, name);
        }
        return null;
    }

    @Override
    public Object attachCompleter(Resolver.Completer completer) {
        switch (this.kind) {
            case 0: {
                CameraController controller = (CameraController) this.target;
                CameraControlRunnable runnable = new CameraControlRunnable(controller, 0, completer);
                // The completer is passed to a runnable on the controller's executor, not used on
                // the calling thread.
                controller.executor.execute(runnable);
                return "updateSessionConfigAsync";
            }
            case 1:
                ((PendingRequest) this.target).completer = completer;
                return "RequestCompleteFuture";
            case 2: {
                FutureResult future = (FutureResult) this.target;
                // Copies the future's outcome into the completer. The returned label names this as
                // not propagating cancellation.
                FutureUtils.propagate(false, future, completer, androidx.activity.p_2.s());
                return "nonCancellationPropagating[" + future + "]";
            }
            default: {
                JobMgr.AccountSyncWorker worker = (JobMgr.AccountSyncWorker) this.target;
                Context context = AppUtils.appContext;
                AppUtils.showToast(context, context.getString(R.string.sync_account_start));
                // The status listener and the 10000 ms (10 s) timeout are set up before any sync
                // is requested, and they stay set up even when no sync is requested.
                worker.statusChangeHandle = ContentResolver.addStatusChangeListener(6, worker.statusObserver);
                worker.handler.postDelayed(worker.timeoutRunnable, 10000L);
                worker.getApplicationContext();
                String accountName = worker.accountName;
                // A sync is requested only when both the account name and type are non-empty.
                // Otherwise the completer is still stored and TRUE returned.
                if (!TextUtils.isEmpty(accountName)) {
                    String accountType = worker.accountType;
                    if (!TextUtils.isEmpty(accountType)) {
                        System.currentTimeMillis();
                        // Force a sync on every adapter registered for the account type
                        SyncAdapterType[] syncAdapterTypes = ContentResolver.getSyncAdapterTypes();
                        for (SyncAdapterType type : syncAdapterTypes) {
                            // Adapter account types match ignoring case, and null entries are
                            // skipped. Each matching authority gets its own forced sync for the
                            // same account.
                            if (type != null && accountType.equalsIgnoreCase(type.accountType)) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("force", true);
                                ContentResolver.requestSync(new Account(accountName, accountType), type.authority, bundle);
                            }
                        }
                        System.currentTimeMillis();
                        androidx.activity.p_2.A();
                    }
                }
                // The completer is stored after the sync requests, and nothing here completes it.
                worker.completer = completer;
                return Boolean.TRUE;
            }
        }
    }

    @Override
    public void notifyListenerFailure(Object arg0, ObservableTask.Snapshot arg1) {
        ObservableTask task = (ObservableTask) this.target;
        OnFailureListener listener = (OnFailureListener) arg0;
        // The task is unregistered before the listener runs, so the listener sees it already
        // removed.
        TaskRegistry.INSTANCE.unregister(task);
        listener.onFailure(arg1.getError());
    }

    @Override
    public void d(Object arg) {
        IconPickerActivity activity = (IconPickerActivity) this.target;
        Uri uri = (Uri) arg;
        // A null URI is logged and otherwise ignored.
        if (uri == null) {
            androidx.activity.p_2.t("k3", "imageUri == null");
        } else {
            activity.handleImageUri(uri);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResponse arg0, List arg1) {
        SubscriptionManager manager = (SubscriptionManager) this.target;
        int responseCode = arg0.responseCode;
        androidx.activity.p_2.A();
        // Only response code 0 (OK) changes anything. Other codes leave the stored state and the
        // purchase list as they were.
        if (responseCode == 0) {
            SharedPrefs prefs = AppSettings.getInstance().prefs;
            int subState = 0;
            // Stored state is reset to 0 before the scan, so a null or empty list ends with state
            // 0.
            prefs.putInt("SubState", 0);
            ArrayList<Purchase> purchases = manager.purchases;
            purchases.clear();
            if (arg1 != null) {
                for (Purchase purchase : (List<Purchase>) arg1) {
                    for (String sku : (ArrayList<String>) purchase.b()) {
                        // A purchase counts only if one of its SKUs equals either subscription id
                        // (ignoring case) and purchase.a() is 1. The first that counts is kept,
                        // its autoRenewing value saved, and the scan stops. Every purchase up to
                        // that one goes to handlePurchase.
                        if (!"com.welsaro.screenlock.subscribe.1".equalsIgnoreCase(sku)
                                && !"com.welsaro.screenlock.subscribe.12".equalsIgnoreCase(sku) || purchase.a() != 1) {
                            continue;
                        }
                        purchases.add(purchase);
                        AppSettings settings = AppSettings.getInstance();
                        boolean autoRenewing = purchase.c.optBoolean("autoRenewing");
                        settings.prefs.putBoolean("SubAutoRenewing", autoRenewing);
                        subState = 1;
                        break;
                    }
                    manager.handlePurchase(purchase);
                    if (subState != 0) {
                        break;
                    }
                }
            }
            AppSettings.getInstance().setSubscriptionState(subState);
            SubscriptionManager.Listener listener = manager.listener;
            if (listener != null) {
                // The listener gets the filtered list, which holds at most one purchase.
                listener.onPurchasesLoaded(purchases);
            }
            if (subState == 1) {
                // Ads are updated only when a subscription was found.
                AdController.update(AppUtils.appContext);
            }
        }
    }

    @Override
    public void onPositive() {
        // Kinds 8, 10 and 16 have their own targets. Any other kind treats target as a
        // VibrateDurationDialog.
        switch (this.kind) {
            case 8: ((AppWidgetConfigureActivity)this.target).finish(); return;
            case 10: ((HardwareButtonsFragment)this.target).closeDialog(); return;
            case 16: ((PermissionRequestDialog)this.target).closeDialog(); return;
            default: ((VibrateDurationDialog)this.target).closeDialog(); return;
        }
    }

    @Override
    public String formatProgress(float arg) {
        BrightnessDialogFragment fragment = (BrightnessDialogFragment) this.target;
        // The int cast truncates toward zero, and "%%" prints a literal percent sign. Example: arg
        // 0.6, range 2, offset 10 gives 60 / 2 - 10 = 20, shown as "20%".
        return String.format(Locale.getDefault(), "%s%%",
                Integer.valueOf((int) (arg * 100.0F / fragment.range - fragment.offset)));
    }

    @Override
    public void k(TabLayout.g_2 tab, int position) {
        // Names compare ignoring case. Any name other than SCANNER or SETTINGS leaves the tab
        // unchanged.
        String name = ((BarcodeScanActivity) this.target).pendingPermissions.get(position);
        if (name.equalsIgnoreCase("SCANNER")) {
            // The icon is loaded with the parent's context, so a tab with no parent throws
            // instead.
            View parent = tab.g;
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            tab.a = DrawableLoader.load(parent.getContext(), R.drawable.ic_bs_qr_code_scanner_24);
            TabLayout tabLayout = tab.g;
            if (tabLayout.O == 1 || tabLayout.R_2 == 2) {
                tabLayout.o(true);
            }
            TabLayout.i_2 tabView = tab.h;
            if (tabView != null) {
                tabView.e();
            }
        } else if (name.equalsIgnoreCase("SETTINGS")) {
            View parent = tab.g;
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            tab.a = DrawableLoader.load(parent.getContext(), R.drawable.ic_bs_settings_24);
            TabLayout tabLayout = tab.g;
            if (tabLayout.O == 1 || tabLayout.R_2 == 2) {
                tabLayout.o(true);
            }
            TabLayout.i_2 tabView = tab.h;
            if (tabView != null) {
                tabView.e();
            }
        }
    }

    @Override
    public void onNegative() {
        switch (this.kind) {
            case 6: {
                AccessibilitySetupActivity activity = (AccessibilitySetupActivity) this.target;
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                Intent intent = null;
                // The manufacturer screens are tried first: an action intent, then an explicit
                // settings component. Each is used only if something resolves it.
                if ("Samsung".equalsIgnoreCase(RomPermissionUtils.getManufacturer(activity))) {
                    Intent samsungIntent = new Intent("com.samsung.accessibility.installed_service");
                    if (IntentUtils.isIntentAvailable(activity, samsungIntent)) {
                        Logger.debug("b", "getAccessibilitySetting OS_SAMSUNG 1");
                        intent = samsungIntent;
                    } else {
                        Intent componentIntent = new Intent();
                        componentIntent.setComponent(new ComponentName("com.android.settings",
                                "com.android.settings.AccessibilityInstalledServiceActivity"));
                        if (IntentUtils.isIntentAvailable(activity, componentIntent)) {
                            Logger.debug("b", "getAccessibilitySetting OS_SAMSUNG 2");
                            intent = componentIntent;
                        }
                    }
                }
                // Next comes the standard accessibility settings action. If nothing resolves it
                // either, openSettings is the last resort.
                if (intent == null) {
                    Intent settingsIntent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                    if (IntentUtils.isIntentAvailable(activity, settingsIntent)) {
                        intent = settingsIntent;
                    }
                }
                if (intent == null) {
                    try {
                        RomPermissionUtils.openSettings(activity);
                    } catch (ActivityNotFoundException e) {
                        // No settings screen could be opened
                    }
                } else {
                    try {
                        // When a service class is set, the fragment args name it as
                        // "package/class".
                        if (!TextUtils.isEmpty(activity.serviceClassName)) {
                            Bundle bundle = new Bundle();
                            bundle.putString(":settings:fragment_args_key",
                                    activity.getPackageName() + "/" + activity.serviceClassName);
                            intent.putExtra(":settings:show_fragment_args", bundle);
                        }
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
                // The activity finishes on every path, even when no settings screen opened.
                activity.finish();
                return;
            }
            case 12: {
                CountdownSettingDialogFragment fragment = (CountdownSettingDialogFragment) this.target;
                CountdownSettingDialogFragment.Listener listener = fragment.listener;
                if (listener != null) {
                    // The listener is told the value before the dialog closes. With no listener,
                    // the dialog just closes.
                    listener.onValueSelected(fragment.selectedValue);
                }
                fragment.closeDialog();
                return;
            }
            case 18:
                ((SettingsActivity)this.target).uninstallApp();
                return;
            default: {
                SubscribeActivity activity = (SubscribeActivity) this.target;
                PurchaseManager purchaseManager = activity.purchaseManager;
                // No purchase starts when purchaseManager is null.
                if (purchaseManager != null) {
                    purchaseManager.startPurchase(activity, activity.selectedPlan);
                }
                return;
            }
        }
    }

    @Override
    public void onItemSelected(int arg) {
        ScreenCaptureSettingActivity activity = (ScreenCaptureSettingActivity) this.target;
        // The chosen index is saved only for subscribers, and others see no change. The item is
        // refreshed only if a FILE_FORMAT view exists.
        if (AppSettings.getInstance().isSubscribed()) {
            AppSettings.getInstance().prefs.setInt(arg, "ScreenshotExtension");
            if (activity.contentLayout.findViewWithTag("FILE_FORMAT") != null) {
                View view = activity.contentLayout.findViewWithTag("FILE_FORMAT");
                if (view != null) {
                    ScreenCaptureSettingActivity.refreshItem(view);
                }
            }
        }
    }

    @Override
    public void onCancel() {
        ((FloatingActionActivity)this.target).finish();
    }
}
