/*
 * Adapts one object to several callback interfaces, so each listener forwards to a target stored
 * at construction. The constructor records a kind code and a target. Each callback casts the
 * target to the type it expects and calls into it, so a kind and target that do not match fail
 * with a ClassCastException when the callback runs. onPositive, onNegative and onItemSelected
 * choose their action from kind, and their default branch takes any value not listed. The other
 * callbacks ignore kind. Several branches write settings through AppSettings or start activities
 * and services from the target's context.
 */
package app.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AccessibilitySetupActivity;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.CountdownSettingDialogFragment;
import com.welsaro.screenlock.FloatingActionActivity;
import com.welsaro.screenlock.RewardedAdActivity;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.SubscribeActivity;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderService;
import com.welsaro.screenlock.util.AccessibilityCheckTask;
import com.welsaro.screenlock.util.JobMgr;
import com.welsaro.screenlock.widget.SLSwitchBox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.accessibility.RomPermissionUtils;
import app.base.AccountSyncDialog;
import app.base.BaseDialogFragment;
import app.base.ItemEditorDialog;
import com.google.android.material.slider.LabelFormatter;
import app.ui.BoomMenuChooserActivity;
import app.ui.BoomMenuEditActivity;
import app.ui.FakePowerOffDialogFragment;
import app.ui.IconChooserActivity;
import app.ui.HardwareButtonsFragment;
import app.ui.IdleModeSettingDialog;
import app.ui.SliderDurationDialogFragment;
import app.ui.SoundEffectFragment;
import app.ui.VibrateDurationDialog;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.BackupManager;
import app.util.PurchaseManager;

/**
 * Shared callback implementation; {@code kind} selects which action runs on {@code target}.
 */
public final class CallbackAdapter implements CallbackToFutureAdapter.Resolver, LabelFormatter, BaseDialogFragment.PositiveListener,
        ItemEditorDialog.DismissListener, BaseDialogFragment.ItemSelectListener, BaseDialogFragment.NegativeListener, ActivityResultCallback, IdleModeSettingDialog.OnIdleSettingListener {
   /**
    * Only attachCompleter, onPositive, onNegative and onItemSelected switch on kind. Every other
    * method assumes one fixed target type.
    */
   public final int kind;
   /**
    * Shared by every callback; its runtime type must match the cast in whichever callback is
    * invoked for this kind.
    */
   public final Object target;

   public CallbackAdapter(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onDismiss() {
      // Result 0 is RESULT_CANCELED, and the fade transition is set after finish so that the
      // closing activity fades out.
      Activity activity = (BoomMenuChooserActivity) this.target;
      activity.setResult(0);
      activity.finish();
      activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
   }

   /**
    * The returned value only labels the completer.
    */
   @Override
   public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
      int kind = this.kind;
      Object target = this.target;
      switch (kind) {
         // Every kind reaches this branch. The worker's timer runs the check task once after 5000
         // ms, and that task is given the completer created for this future.
         default: {
            JobMgr.AccessibilityStateCheckWorker worker = (JobMgr.AccessibilityStateCheckWorker) target;
            AccessibilityCheckTask task = new AccessibilityCheckTask(worker, completer);
            worker.timer.schedule(task, 5000L);
            return Boolean.TRUE;
         }
      }
   }

   @Override
   public final void onActivityResult(Object result) {
      BoomMenuEditActivity activity = (BoomMenuEditActivity) this.target;
      Uri uri = (Uri) result;
      // A null Uri is only logged, and no crop starts.
      if (uri == null) {
         androidx.activity.DebugLog.log("f1", "imageUri == null");
      } else {
         activity.startCrop(uri);
      }
   }

   @Override
   public final void onIdleSettingChanged(int mode, long timeout) {
      IconChooserActivity activity = (IconChooserActivity) this.target;
      // All three fields are set before refreshIdleSetting runs, and the mode value is stored in
      // idleAlpha.
      activity.idleSettingChanged = true;
      activity.idleTimeMs = timeout;
      activity.idleAlpha = mode;
      activity.refreshIdleSetting();
   }

   @Override
   public final void onPositive() {
      int kind = this.kind;
      Object target = this.target;
      switch (kind) {
         // Kind 7 sends notifyAction(9) before the setup activity finishes.
         case 7: {
            Activity activity = (AccessibilitySetupActivity) target;
            AppUtils.notifyAction(9);
            activity.finish();
            return;
         }
         case 12:
            ((HardwareButtonsFragment) target).dismiss();
            return;
         case 14:
            ((CountdownSettingDialogFragment) target).dismiss();
            return;
         case 16:
            ((FloatingActionActivity) target).finish();
            return;
         case 17:
            ((SliderDurationDialogFragment) target).dismiss();
            return;
         case 23:
            ((VibrateDurationDialog) target).dismiss();
            return;
         // For any kind not listed above, the dismiss listener is notified before the editor
         // dialog itself is dismissed.
         default: {
            ItemEditorDialog dialog = (ItemEditorDialog) target;
            dialog.dismissListener.onDismiss();
            dialog.dismiss();
            return;
         }
      }
   }

   @Override
   public final String getFormattedValue(float value) {
      IdleModeSettingDialog dialog = (IdleModeSettingDialog) this.target;
      // The cast applies before the multiply, so any fraction is dropped: 2.7f becomes 2, which
      // gives 2000 ms and the label for 2 seconds. Each label request also overwrites the dialog's
      // idleTimeMillis.
      dialog.idleTimeMillis = (long) value * 1000L;
      int seconds = (int) (dialog.idleTimeMillis / 1000L);
      return dialog.getResources().getQuantityString(R.plurals.duration_seconds, seconds, Integer.valueOf(seconds));
   }

   @Override
   public final void onNegative() {
      int kind = this.kind;
      Object target = this.target;
      switch (kind) {
         case 10: {
            SLSwitchBox switchBox = (SLSwitchBox) target;
            // Kind 10 turns the switch back on and also stores ReturnHomeLockEnabled as true.
            switchBox.setChecked(true);
            AppSettings.getInstance().store.putBoolean("ReturnHomeLockEnabled", true);
            return;
         }
         case 11: {
            AdvancedSettingsListActivity.ResultListener listener = (AdvancedSettingsListActivity.ResultListener) target;
            // Nothing happens unless the accessibility service is enabled. When it is, the service
            // is sent the SHOW_POWER_MENU action and an accessibility state check is queued.
            if (AppUtils.isAccessibilityServiceEnabled()) {
               Context context = listener.activity;
               Intent intent = new Intent(context, AppAccessibilityService.class);
               intent.setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.SHOW_POWER_MENU");
               context.startService(intent);
               JobMgr.enqueueAccessibilityCheck();
            }
            return;
         }
         case 15: {
            FakePowerOffDialogFragment dialog = (FakePowerOffDialogFragment) target;
            dialog.onConfirmed();
            return;
         }
         case 20: {
            RewardedAdActivity activity = (RewardedAdActivity) target;
            PurchaseManager adHelper = activity.purchaseChecker;
            if (adHelper != null) {
               adHelper.launchPurchaseFlow(activity, activity.paidVersionProduct);
            }
            return;
         }
         case 22: {
            SubscribeActivity activity = (SubscribeActivity) target;
            // The leave-from-external-setting flag is set before the settings screen opens.
            ScreenLockApplication.setLeaveFromExternalSetting(true);
            RomPermissionUtils.openSettings(activity);
            return;
         }
         case 25: {
            BackupManager backupManager = (BackupManager) target;
            try {
               // The file name gets a US-locale timestamp, so a backup made at 14:03:05 ends in
               // _140305.
               String title = "FloatingButtonAppBackup_"
                       + new SimpleDateFormat("yyyy_MM_dd_HHmmss", Locale.US).format(new Date());
               Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
               intent.addCategory("android.intent.category.OPENABLE");
               intent.setType("text/xml");
               intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
               intent.putExtra("android.intent.extra.TITLE", title);
               // The created document comes back to the activity under request code 550000. Any
               // exception while building or launching the request is logged and reported as error
               // -101.
               backupManager.activity.startActivityForResult(intent, 550000);
            } catch (Exception e) {
               androidx.activity.DebugLog.log("d", "chooseBackupPath " + e.getMessage());
               backupManager.postError(-101);
            }
            return;
         }
         case 27: {
            Context context = (Context) target;
            // If no screen can handle the settings request, the ActivityNotFoundException is
            // swallowed and nothing else happens.
            try {
               ScreenLockApplication.setLeaveFromExternalSetting(true);
               RomPermissionUtils.openSettings(context);
            } catch (ActivityNotFoundException e) {
               // no screen available to open; nothing else to do
            }
            return;
         }
         default: {
            AccountSyncDialog dialog = (AccountSyncDialog) target;
            AccountSyncDialog.AccountAdapter adapter = dialog.adapter;
            // Without an adapter no account is reported, but the dialog is still dismissed. With
            // an adapter, the item at selectedPosition supplies the account and package name.
            if (adapter != null) {
               AccountSyncDialog.AccountInfo item = (AccountSyncDialog.AccountInfo) adapter.getItem(adapter.selectedPosition);
               dialog.callback.onAccountSelected(item.account, item.packageName);
            }
            dialog.dismiss();
            return;
         }
      }
   }

   @Override
   public final void onItemSelected(int position) {
      int kind = this.kind;
      Object target = this.target;
      // This starts as night mode 1, and only kind 9 uses it.
      int nightMode = 1;
      switch (kind) {
         case 9: {
            AdvancedSettingsListActivity activity = (AdvancedSettingsListActivity) target;
            boolean resetFirst = false;
            // Position 3 stores SpecialAppTheme 0 with night mode 2. Position 2 stores -1 with
            // night mode 2. Position 1 stores -1 and keeps night mode 1. Any other position,
            // negative included, stores -1 with night mode -1.
            if (position == 3) {
               AppSettings.getInstance().store.putInt(0, "SpecialAppTheme");
               nightMode = 2;
               resetFirst = true;
            } else if (position == 2) {
               AppSettings.getInstance().store.putInt(-1, "SpecialAppTheme");
               nightMode = 2;
            } else if (position == 1) {
               AppSettings.getInstance().store.putInt(-1, "SpecialAppTheme");
            } else {
               AppSettings.getInstance().store.putInt(-1, "SpecialAppTheme");
               nightMode = -1;
            }
            // AppTheme is saved before the mode is applied.
            AppSettings.getInstance().store.putInt(nightMode, "AppTheme");
            if (resetFirst) {
               // For position 3 the default mode is first set to 3, so the following call with 2
               // is a change even when 2 was already the default.
               AppCompatDelegate.setDefaultNightMode(3);
            }
            AppCompatDelegate.setDefaultNightMode(nightMode);
            // The theme row is refreshed only if a view tagged APP_THEME is found, but the
            // activity is recreated in every case.
            View view = activity.listView.findViewWithTag("APP_THEME");
            if (view != null) {
               activity.updateThemeRow(view);
            }
            activity.recreate();
            return;
         }
         default: {
            SoundEffectFragment fragment = (SoundEffectFragment) target;
            // Position 0 opens the sound chooser, position 1 opens a document picker for any audio
            // type with request code 2000, and any other position does nothing.
            if (position == 0) {
               fragment.launchSoundChooser();
            } else if (position == 1) {
               Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
               intent.setType("audio/*");
               fragment.startActivityForResult(Intent.createChooser(intent, null), 2000);
            }
            return;
         }
      }
   }
}
