/*
 * Serves many unrelated callbacks from one class. Each instance holds a type code and a target
 * object, and each callback method casts the target to the class it expects. onPositive and
 * onNegative switch on type to choose that class, while every other method assumes one class, so
 * the target must match the callback the instance is registered for or the cast throws
 * ClassCastException. The longest path is purchase handling: it scans billing results for the
 * premium product, acknowledges purchases, stores the premium state, notifies the manager's
 * listener and, on a match, broadcasts that ads should hide.
 */
package app.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.SearchView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.tasks.OnSuccessListener;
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
import app.ui.BarcodeScanActivity;
import app.ui.BoomMenuChooserActivity;
import app.ui.SoundEffectFragment;
import app.ui.IconPickerActivity;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.BackupManager;
import app.util.PurchaseManager;
import app.util.ScreenSettings;
import ads.controller.AdController;
import app.accessibility.SharedPrefs;
import barcodescan.BarcodeScanFragment;
import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

public final class MultiCallback implements BaseDialogFragment.NegativeListener, SearchView.OnCloseListener, BaseDialogFragment.PositiveListener,
        OnSuccessListener, BaseDialogFragment.ItemSelectListener,
        CountdownSettingDialogFragment.CountdownCallback, BaseDialogFragment.CancelListener,
        ActivityResultCallback, PurchasesUpdatedListener {
    /**
     * Only onPositive and onNegative branch on this value; the other callbacks ignore it.
     */
    public final int type;
    /**
     * The object a callback acts on; its runtime class must match the branch or method that reads
     * it.
     */
    public final Object target;

    public MultiCallback(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Handles the result of a content picker for the barcode scanner: a chosen image Uri is
     * scanned, and a null result is only logged.
     */
    @Override
    public final void onActivityResult(Object result) {
        BarcodeScanFragment fragment = (BarcodeScanFragment) target;
        Uri uri = (Uri) result;
        int init = BarcodeScanFragment.FLAG_NONE;
        if (uri == null) {
            androidx.activity.DebugLog.log("e", "imageUri == null");
        } else {
            fragment.scanImage(uri);
        }
    }

    /**
     * Handles Google Play Billing purchase updates for the PurchaseManager held in target. Only
     * response code 0 with a non-null list is processed; any other code, or a null list, leaves
     * the stored state, the listener and the ads untouched.
     */
    @Override
    public final void onPurchasesUpdated(BillingResult outcome, List list) {
        PurchaseManager manager = (PurchaseManager) target;
        int init = PurchaseManager.STATE_IDLE;
        int responseCode = outcome.getResponseCode();
        androidx.activity.DebugLog.log("j", "onPurchasesUpdated: " + responseCode);
        if (responseCode == 0 && list != null) {
            SharedPrefs prefs = AppSettings.getInstance().prefs;
            int state = 0;
            // The stored state is cleared to 0 before the scan. setPremiumState then records the
            // outcome, which is 1 only if a matching purchase was found.
            prefs.putInt(0, "PremiumPurchaseState");
            // The product id is a non-empty literal, so empty is false and the scan runs.
            boolean empty = TextUtils.isEmpty("com.welsaro.screenlock.premium_ad_free");
            Purchase premium = null;
            if (!empty) {
                // Example: for [other product, premium purchased], the first purchase is
                // acknowledged, the second matches and is acknowledged, and the loop stops with
                // state 1 and premium set to the second. An empty list skips the loop, so state 0
                // is stored.
                for (Purchase purchase : (List<Purchase>) list) {
                    for (String product : (ArrayList<String>) purchase.getProducts()) {
                        // Product ids match case-insensitively. If orderId is empty, any purchase
                        // except a pending one (state 2) counts. Otherwise the state must be 1 (purchased).
                        if ("com.welsaro.screenlock.premium_ad_free".equalsIgnoreCase(product)
                                && (TextUtils.isEmpty(purchase.getOrderId()) ? purchase.getPurchaseState() != 2
                                : purchase.getPurchaseState() == 1)) {
                            premium = purchase;
                            state = 1;
                            // This break leaves only the product loop; the state check below ends
                            // the purchase loop.
                            break;
                        }
                    }
                    // acknowledgePurchase runs for each purchase up to and including the first premium
                    // match. Purchases after that match are not handled.
                    manager.acknowledgePurchase(purchase);
                    if (state != 0) {
                        break;
                    }
                }
            }
            // Runs on every processed update, so a refresh with no matching purchase resets the
            // premium state to 0.
            AppSettings.getInstance().setPremiumState(state);
            PurchaseManager.PurchaseListener callback = manager.listener;
            // The listener is optional, and it receives null when no premium purchase matched.
            if (callback != null) {
                callback.onPurchased(premium);
            }
            // Ads are hidden app-wide only on a match; state 0 sends no broadcast.
            if (state == 1) {
                AdController.sendHideAdsBroadcast(AppUtils.appContext);
            }
        }
    }

    /**
     * Saves the chosen duration first, then rebinds the row tagged COUNTDOWN only when the list
     * view currently contains it, since findViewWithTag returns null otherwise.
     */
    @Override
    public final void onCountdownSelected(int duration) {
        BlockScreenSettingActivity activity = (BlockScreenSettingActivity) target;
        int init = BlockScreenSettingActivity.DEFAULT_FLAG;
        ScreenSettings.getInstance().store.putInt(duration, "CountdownDuration");
        View view = activity.listView.findViewWithTag("COUNTDOWN");
        if (view != null) {
            activity.bindCountdown(view);
        }
    }

    /**
     * Types 13, 16, 19 and 20 each expect their own target class; any other type treats target as
     * a SoundEffectFragment and dismisses it.
     */
    @Override
    public final void onPositive() {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 13:
                {
                    AddScreenLockShortcutActivity activity = (AddScreenLockShortcutActivity) target;
                    int init = AddScreenLockShortcutActivity.DEFAULT_FLAG;
                    // Finishes with an empty result Intent; calling overridePendingTransition
                    // right after finishing swaps the default exit animation for a fade.
                    activity.finishWithResult(new Intent());
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    return;
                }
            case 16:
                {
                    SLSwitchBox button = (SLSwitchBox) target;
                    int init = BarcodeScanActivity.DEFAULT_INDEX;
                    // A checked box turns the QR install tip off. An unchecked box leaves the
                    // stored flag as it is rather than setting it to true.
                    if (button.isChecked()) {
                        BarcodeSettings.getInstance().preferences.putBoolean("QRCodeAppInstallTip", false);
                    }
                    return;
                }
            case 19:
                {
                    IconPickerActivity activity = (IconPickerActivity) target;
                    // The dialog reference is dropped before finishing, so the activity no longer
                    // holds it.
                    activity.weatherDialog = null;
                    activity.finish();
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    return;
                }
            case 20:
                {
                    SettingsActivity activity = (SettingsActivity) target;
                    int init = SettingsActivity.CLASS_INIT;
                    int serviceInit = AppAccessibilityService.DEFAULT_CODE;
                    // If the accessibility service is running, an OFF action intent asks it to
                    // stop; a null app context skips that step. The accessibility settings are
                    // then opened and the stored agreement flag is set to false.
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
                ((SoundEffectFragment) target).dismissSafely();
                return;
        }
    }

    /**
     * Type 11 uses an AccessibilitySetupActivity; any other type treats target as a BackupManager
     * and starts a restore.
     */
    @Override
    public final void onNegative() {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 11:
                {
                    AccessibilitySetupActivity activity = (AccessibilitySetupActivity) target;
                    int init = AccessibilitySetupActivity.DEFAULT_FLAG;
                    // The agreement flag is set to true before the service dialog is shown;
                    // onPositive type 20 sets it back to false.
                    AppSettings.getInstance().prefs.putBoolean("AppAccServiceUserAgree", true);
                    activity.showServiceDialog();
                    return;
                }
            default:
                {
                    BackupManager manager = (BackupManager) target;
                    int init = BackupManager.NO_ERROR;
                    try {
                        // This opens the document picker for a local XML backup, and the result
                        // arrives with request code 660000. If the launch throws, for example when
                        // no app handles OPEN_DOCUMENT, postError receives -101 and the
                        // exception is logged.
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("text/xml");
                        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
                        intent.putExtra("android.intent.extra.TITLE", "FloatingButtonAppBackup");
                        manager.activity.startActivityForResult(intent, 660000);
                    } catch (Exception e) {
                        manager.postError(-101);
                        ErrorLogger.log(e, new StringBuilder("chooseRestoreFile "), "d");
                    }
                    return;
                }
        }
    }

    @Override
    public final void onItemSelected(int index) {
        AnimationSettingFragment fragment = (AnimationSettingFragment) target;
        // index must be valid in both animationTags and animationNames, and both lists must use
        // the same order.
        fragment.animationTag = fragment.animationTags.get(index);
        fragment.animationNameButton.setText(fragment.animationNames.get(index));
    }

    /**
     * Cancelling closes the whole FloatingActionActivity, whatever the type.
     */
    @Override
    public final void onCancel() {
        ((FloatingActionActivity) target).finish();
    }

    /**
     * Type 12: the search view of BoomMenuChooserActivity was closed, which ends search mode.
     * Returns false so that the search view clears and collapses as usual.
     */
    @Override
    public final boolean onClose() {
        BoomMenuChooserActivity activity = (BoomMenuChooserActivity) target;
        if (activity.isSearching) {
            activity.isSearching = false;
        }
        return false;
    }

    /**
     * The task result must be an Integer or the cast throws ClassCastException; it is stored as
     * the activity's counter and logged as a session id.
     */
    @Override
    public final void onSuccess(Object value) {
        AdvancedSettingsListActivity activity = (AdvancedSettingsListActivity) target;
        Integer sessionId = (Integer) value;
        int init = AdvancedSettingsListActivity.NONE;
        activity.counter = sessionId;
        androidx.activity.DebugLog.log("a", "showAppLanguageSettingDlg install onSuccess sessionId: " + sessionId);
    }
}
