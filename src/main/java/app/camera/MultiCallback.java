package app.camera;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SearchView;
import androidx.camera.core.CameraControl;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.Task;
import com.welsaro.screenlock.AccessibilitySetupActivity;
import com.welsaro.screenlock.AddScreenLockShortcutActivity;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.BlockScreenSettingActivity;
import com.welsaro.screenlock.CountdownSettingDialogFragment;
import com.welsaro.screenlock.FloatingActionActivity;
import com.welsaro.screenlock.SettingsActivity;
import com.welsaro.screenlock.widget.SLSwitchBox;

import app.barcode.BarcodeSettings;
import app.base.BaseDialogFragment;
import app.ui.AnimationSettingFragment;
import app.ui.InstallTipDialog;
import app.ui.SoundEffectFragment;
import app.ui.TransparentDialogActivity;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.BackupManager;
import app.util.PurchaseManager;
import app.util.PurchaseSettings;
import app.util.ScreenSettings;
import barcodescan.BarcodeScanFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One object serves many callback interfaces. The type field picks the branch, and target is cast
 * to whatever that branch expects. A type paired with the wrong target fails with
 * ClassCastException only when the callback fires.
 */
public final class MultiCallback implements futures.FutureAdapter.Resolver, CameraStateTracker.Listener, arch.Function,
        sync.TransactionGuard.Block, persistence.EventStore.Step, Continuation, registry.EventDispatcher.Action,
        BaseDialogFragment.NegativeListener, SearchView.l_2, BaseDialogFragment.PositiveListener,
        installer.SuccessListener, BaseDialogFragment.ItemSelectListener,
        CountdownSettingDialogFragment.CountdownCallback, BaseDialogFragment.CancelListener,
        androidx.activity.result.a_2, billing.PurchasesListener {
    public final int type;
    public final Object target;

    public MultiCallback(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Type 3 sets the runtime on the shared provider instance and returns that instance. Every
     * other type fills the map held in target from the cursor and returns null.
     */
    @Override
    public final Object apply(Object value) {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 3:
                {
                    Context context = (Context) target;
                    cameracore.CameraRuntime runtime = (cameracore.CameraRuntime) value;
                    androidx.camera.lifecycle.d_2 provider = androidx.camera.lifecycle.d_2.f;
                    provider.e = runtime;
                    contexts.ContextHelper.check(context);
                    return provider;
                }
            default:
                {
                    Map map = (Map) target;
                    Cursor cursor = (Cursor) value;
                    encoding.PayloadEncoding defaultEncoding = persistence.EventStore.ENCODING;
                    // Rows are grouped by the id in column 0. The first row with an id creates a
                    // new HashSet, and later rows with that id add to it. An empty cursor leaves
                    // the map unchanged.
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        Set set = (Set) map.get(id);
                        if (set == null) {
                            set = new HashSet<>();
                            map.put(id, set);
                        }
                        set.add(new persistence.EventStore.Metadata(cursor.getString(1), cursor.getString(2)));
                    }
                    return null;
                }
        }
    }

    /**
     * Each branch returns a label for the future, and the completer is finished later. Only the
     * inactive-camera path completes it inside this method.
     */
    @Override
    public final Object attach(futures.FutureAdapter.Completer completer) {
        switch (type) {
            case 0:
                {
                    CapturePipeline.PreCaptureTask task = (CapturePipeline.PreCaptureTask) target;
                    CaptureSubmitter submitter = task.pipeline.submitter;
                    // When the submitter is inactive, the completer fails at once and nothing is
                    // submitted. The aeTriggered flag below is set on both paths.
                    if (!submitter.active) {
                        completer.fail(new CameraControl.OperationCanceledException("Camera is not active."));
                    } else {
                        // One request on the submitter's template, carrying only the AE precapture
                        // trigger option.
                        androidx.camera.core.impl.d_2.a_2 builder = new androidx.camera.core.impl.d_2.a_2();
                        builder.c = submitter.template;
                        builder.e = true;
                        androidx.camera.core.impl.m_2 optionsBundle = androidx.camera.core.impl.m_2.G();
                        CaptureRequest.Key<Integer> key = CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER;
                        // 1 starts the AE precapture sequence
                        Integer trigger = 1;
                        optionsBundle.J(interop.CaptureRequestConfig.keyFor(key), trigger);
                        builder.c(new interop.CaptureRequestConfig(androidx.camera.core.impl.n_2.F(optionsBundle)));
                        // The completer goes to PreCaptureCallback, so the outcome of this future
                        // depends on that callback and not on this method.
                        builder.b(new PreCaptureCallback(completer));
                        submitter.control.submitCaptureRequests(Collections.singletonList(builder.d()));
                    }
                    task.result.aeTriggered = true;
                    return "AePreCapture";
                }
            case 2:
                {
                    options.CaptureOptionsControl control = (options.CaptureOptionsControl) target;
                    // The clearing work runs on the control's executor and takes the completer
                    // with it. This method returns without waiting.
                    DispatchRunnable runnable = new DispatchRunnable(control, 4, completer);
                    control.executor.execute(runnable);
                    return "clearCaptureRequestOptions";
                }
            default:
                ((androidx.camera.view.e_2) target).k.set(completer);
                return "textureViewImpl_waitForNextFrame";
        }
    }

    @Override
    public final void invoke(Object value, registry.ListenerHolder.Key key) {
        registry.ListenerHolder holder = (registry.ListenerHolder) target;
        OnCanceledListener listener = (OnCanceledListener) value;
        HashMap<Integer, HashSet<Integer>> groups = registry.ListenerHolder.GROUPS;
        // The holder is removed from the registry before the listener is notified.
        registry.ListenerRegistry.INSTANCE.remove(holder);
        listener.c();
    }

    @Override
    public final void d(Object result) {
        BarcodeScanFragment fragment = (BarcodeScanFragment) target;
        Uri uri = (Uri) result;
        int init = BarcodeScanFragment.CLASS_INIT;
        // A null uri is only logged, and no scan starts.
        if (uri == null) {
            androidx.activity.p_2.t("e", "imageUri == null");
        } else {
            fragment.scanImage(uri);
        }
    }

    /**
     * Only response code 0 with a non-null list is handled. Any other result stores nothing, and
     * the callback is not called.
     */
    @Override
    public final void onPurchasesUpdated(billing.BillingOutcome outcome, List list) {
        PurchaseManager manager = (PurchaseManager) target;
        int init = PurchaseManager.CLASS_INIT;
        int responseCode = outcome.responseCode;
        androidx.activity.p_2.t("j", "onPurchasesUpdated: " + responseCode);
        if (responseCode == 0 && list != null) {
            storage.PreferenceStore prefs = PurchaseSettings.getInstance().prefs;
            int state = 0;
            // The stored state is cleared to 0 before the scan. savePurchaseState then records the
            // outcome, which is 1 only if a matching purchase was found.
            prefs.putInt("PremiumPurchaseState", 0);
            boolean empty = TextUtils.isEmpty("com.welsaro.screenlock.premium_ad_free");
            Purchase premium = null;
            if (!empty) {
                for (Purchase purchase : (List<Purchase>) list) {
                    for (String product : (ArrayList<String>) purchase.b()) {
                        // Product ids match case-insensitively. If orderId is empty, any purchase
                        // except one where a() is 2 counts. Otherwise a() must be 1.
                        if ("com.welsaro.screenlock.premium_ad_free".equalsIgnoreCase(product)
                                && (TextUtils.isEmpty(purchase.c.optString("orderId")) ? purchase.a() != 2
                                : purchase.a() == 1)) {
                            premium = purchase;
                            state = 1;
                            break;
                        }
                    }
                    // handlePurchase runs for each purchase up to and including the first premium
                    // match. Purchases after that match are not handled.
                    manager.handlePurchase(purchase);
                    if (state != 0) {
                        break;
                    }
                }
            }
            PurchaseSettings.getInstance().savePurchaseState(state);
            PurchaseManager.Callback callback = manager.callback;
            if (callback != null) {
                // The callback receives null when no premium purchase matched.
                callback.onPurchaseResult(premium);
            }
            if (state == 1) {
                events.PremiumEvents.onPremiumActivated(AppUtils.appContext);
            }
        }
    }

    @Override
    public final void onCountdownSelected(int duration) {
        BlockScreenSettingActivity activity = (BlockScreenSettingActivity) target;
        int init = BlockScreenSettingActivity.CLASS_INIT;
        // The duration is saved first. If no view is tagged COUNTDOWN, only the setting changes.
        ScreenSettings.getInstance().prefs.setInt(duration, "CountdownDuration");
        View view = activity.contentView.findViewWithTag("COUNTDOWN");
        if (view != null) {
            activity.updateCountdownView(view);
        }
    }

    /**
     * Type 8 returns true when the report was enqueued. A report file that cannot be deleted only
     * causes a warning and still returns true.
     */
    @Override
    public final Object then(Task task) throws IOException {
        int type = this.type;
        switch (type) {
            case 8:
                {
                    boolean enqueued;
                    if (task.r()) {
                        crashreport.QueuedReport report = (crashreport.QueuedReport) task.n();
                        logging.Logger logger = logging.Logger.DEFAULT;
                        logger.debug("Crashlytics report successfully enqueued to DataTransport: " + report.getSessionId());
                        File file = report.getFile();
                        if (file.delete()) {
                            logger.debug("Deleted report file: " + file.getPath());
                        } else {
                            logger.warn("Crashlytics could not delete report file: " + file.getPath(), null);
                        }
                        enqueued = true;
                    } else {
                        Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport",
                                task.getException());
                        enqueued = false;
                    }
                    return enqueued;
                }
            default:
                {
                    BaseBundle bundle = (Bundle) task.o();
                    if (bundle == null) {
                        throw new IOException("SERVICE_NOT_AVAILABLE");
                    }
                    // registration_id is checked first, then unregistered, then error. An error of
                    // RST becomes INSTANCE_ID_RESET. A null bundle, or one with none of these
                    // keys, throws SERVICE_NOT_AVAILABLE.
                    String string = bundle.getString("registration_id");
                    if (string == null) {
                        string = bundle.getString("unregistered");
                        if (string == null) {
                            String error = bundle.getString("error");
                            if ("RST".equals(error)) {
                                throw new IOException("INSTANCE_ID_RESET");
                            }
                            if (error != null) {
                                throw new IOException(error);
                            }
                            Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
                            throw new IOException("SERVICE_NOT_AVAILABLE");
                        }
                    }
                    return string;
                }
        }
    }

    @Override
    public final void onPositive() {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 13:
                {
                    AddScreenLockShortcutActivity activity = (AddScreenLockShortcutActivity) target;
                    int init = AddScreenLockShortcutActivity.CLASS_INIT;
                    activity.finishWithResult(new Intent());
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    return;
                }
            case 16:
                {
                    CompoundButton button = (SLSwitchBox) target;
                    int init = InstallTipDialog.CLASS_INIT;
                    // The install tip is turned off only when the box is checked. An unchecked box
                    // leaves the setting as it is.
                    if (button.isChecked()) {
                        BarcodeSettings.getInstance().prefs.putBoolean("QRCodeAppInstallTip", false);
                    }
                    return;
                }
            case 19:
                {
                    TransparentDialogActivity activity = (TransparentDialogActivity) target;
                    // The dialog reference is cleared before the activity finishes.
                    activity.dialog = null;
                    activity.finish();
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    return;
                }
            case 20:
                {
                    SettingsActivity activity = (SettingsActivity) target;
                    int init = SettingsActivity.CLASS_INIT;
                    int serviceInit = AppAccessibilityService.CLASS_INIT;
                    // The stop intent is sent only when the service is running and an app context
                    // exists. The settings screen opens and the agreement flag is cleared in every
                    // case.
                    if (AppUtils.isServiceRunning()) {
                        Context context = AppUtils.appContext;
                        if (context != null) {
                            Intent intent = new Intent(context, AppAccessibilityService.class);
                            intent.setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.OFF_SERVICE");
                            context.startService(intent);
                        }
                    }
                    AppAccessibilityService.openAccessibilitySettings(activity, true);
                    AppSettings.getInstance().prefs.putBoolean("AppAccServiceUserAgree", false);
                    return;
                }
            default:
                ((SoundEffectFragment) target).applySelection();
                return;
        }
    }

    @Override
    public final Object compute() {
        return ((persistence.DatabaseHelper) target).open();
    }

    @Override
    public final void onNegative() {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 11:
                {
                    AccessibilitySetupActivity activity = (AccessibilitySetupActivity) target;
                    int init = AccessibilitySetupActivity.CLASS_INIT;
                    AppSettings.getInstance().prefs.putBoolean("AppAccServiceUserAgree", true);
                    activity.continueSetup();
                    return;
                }
            default:
                {
                    BackupManager manager = (BackupManager) target;
                    int init = BackupManager.CLASS_INIT;
                    try {
                        // This opens the document picker for a local XML backup, and the result
                        // arrives with request code 660000. If the launch throws, for example when
                        // no app handles OPEN_DOCUMENT, onRestoreResult receives -101 and the
                        // exception is logged.
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("text/xml");
                        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
                        intent.putExtra("android.intent.extra.TITLE", "FloatingButtonAppBackup");
                        manager.activity.startActivityForResult(intent, 660000);
                    } catch (Exception e) {
                        manager.onRestoreResult(-101);
                        errors.ErrorLogger.log(e, new StringBuilder("chooseRestoreFile "), "d");
                    }
                    return;
                }
        }
    }

    @Override
    public final void onItemSelected(int index) {
        AnimationSettingFragment fragment = (AnimationSettingFragment) target;
        // index must be valid in both values and labels, and both lists must use the same order.
        fragment.selectedValue = fragment.values.get(index);
        fragment.summaryView.setText(fragment.labels.get(index));
    }

    @Override
    public final void onCancel() {
        ((FloatingActionActivity) target).finish();
    }

    @Override
    public final void onSuccess(Object value) {
        AdvancedSettingsListActivity activity = (AdvancedSettingsListActivity) target;
        Integer sessionId = (Integer) value;
        int init = AdvancedSettingsListActivity.CLASS_INIT;
        // Stores the install session id for later use by the activity.
        activity.installSessionId = sessionId;
        androidx.activity.p_2.t("a", "showAppLanguageSettingDlg install onSuccess sessionId: " + sessionId);
    }
}
