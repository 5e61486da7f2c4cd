/*
 * Handles clicks for two dialogs and casts owner and target differently for each index. Index 0
 * treats them as a FakePowerOffDialogFragment and its switch, flipping fingerprintUnlock and
 * showing the new value on the switch. Any other index treats them as a PermissionRequestDialog
 * and an Activity. It sets pendingPopupCheck, marks the app as leaving for external settings,
 * tries to open a manufacturer-specific permission page, and on matching devices shows a toast
 * naming the setting to turn on.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import app.accessibility.RomPermissionUtils;
import app.base.BaseDialogFragment;
import logging.Logger;
import app.util.AppUtils;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.widget.SLSwitchBox;

/**
 * Click listener for permission dialogs.
 * Types: 0=toggle fingerprint unlock, other=open the MIUI background permission page
 */
public final class PermissionClickListener implements View.OnClickListener {
  public final int index;
  public final BaseDialogFragment owner;
  public final KeyEvent.Callback target;

  public PermissionClickListener(BaseDialogFragment owner, KeyEvent.Callback target, int index) {
    this.index = index; this.owner = owner; this.target = target;
  }

  @Override
  public void onClick(View view) {
    switch (index) {
      case 0: {
        FakePowerOffDialogFragment fragment = (FakePowerOffDialogFragment) owner;
        SLSwitchBox switchView = (SLSwitchBox) target;
        fragment.fingerprintUnlock = !fragment.fingerprintUnlock;
        switchView.setChecked(fragment.fingerprintUnlock);
        break;
      }
      default: {
        PermissionRequestDialog dialog = (PermissionRequestDialog) owner;
        Activity activity = (Activity) target;
        // Both flags are set before any launch attempt, so they stay set even if no page opens or
        // the launch fails.
        dialog.pendingPopupCheck = true;
        ScreenLockApplication.setLeaveFromExternalSetting(true);
        if (activity != null) {
          String manufacturer = RomPermissionUtils.getRomType(activity);
          // The ROM string is compared to a fixed manufacturer name, ignoring case; a null or
          // empty result skips the launch.
          if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("Xiaomi")) {
            Intent intent = RomPermissionUtils.getMiuiPermissionIntent(activity);
            if (intent != null) {
              // A failed launch is logged and swallowed, so the toast step below still runs.
              try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
              } catch (Exception e) {
                String msg = (new StringBuilder("launchMiAppPermissionPage ")).append(e).toString();
                Logger.getInstance().error("b", msg);
              }
            }
          }
        }
        // Runs after the launch attempt and apart from it, using RomPermissionUtils' own device
        // check instead of the string comparison above.
        if (RomPermissionUtils.isXiaomi(activity)) {
          String text = dialog.getString(R.string.find_and_enable,
              dialog.getString(R.string.start_ui_in_background));
          AppUtils.showWarningToast(text);
        }
        break;
      }
    }
  }
}
