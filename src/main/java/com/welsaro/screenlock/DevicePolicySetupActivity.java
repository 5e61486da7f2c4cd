/*
 * Asks the user to make DeviceAdministratorReceiver a device admin, and can lock the screen once
 * that is granted. launch puts a lock flag in the intent. onCreate finishes at once if admin is
 * already active; otherwise it opens the system add-device-admin screen with request code 1, and
 * falls back to opening settings through RomPermissionUtils if that fails. onActivityResult for
 * code 1 calls lockNow only when the result is OK, admin is active and lockRequired is true, then
 * finishes in every case.
 */
package com.welsaro.screenlock;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.DebugLog;

import com.welsaro.floatingbutton.R;

import app.accessibility.RomPermissionUtils;
import app.ui.BaseActivity;
import app.util.AppUtils;

public class DevicePolicySetupActivity extends BaseActivity {
    private static final String LOCK_KEY = "com.welsaro.floatingbutton.DevicePolicySetupActivity.Lock";
    public boolean lockRequired;

    /**
     * A null context does nothing; NEW_TASK lets callers that are not activities start this
     * screen.
     */
    public static void launch(Context context, boolean lock) {
        if (context == null) {
            return;
        }
        ScreenLockApplication.setLeaveFromExternalSetting(true);
        final Intent intent = new Intent(context, DevicePolicySetupActivity.class);
        intent.putExtra(LOCK_KEY, lock);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && AppUtils.isDeviceAdminActive() && lockRequired) {
                final Context appContext = this.getApplicationContext();
                final DevicePolicyManager devicePolicy = (DevicePolicyManager) appContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
                if (devicePolicy != null) {
                    devicePolicy.lockNow();
                }
            }
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without the extra, lockRequired defaults to true, so an intent not built by launch still
        // locks after a grant.
        lockRequired = intent.getBooleanExtra(LOCK_KEY, true);
        if (AppUtils.isDeviceAdminActive()) {
            finish();
        } else {
            ScreenLockApplication.setLeaveFromExternalSetting(true);
            try {
                intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, DeviceAdministratorReceiver.class));
                startActivityForResult(intent, 1);
                AppUtils.showWarningToast(getString(R.string.device_admin_uninstall));
            } catch (Exception e) {
                DebugLog.log("DevicePolicySetupActivity", e.getMessage());
                final Context context = AppUtils.appContext;
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                try {
                    RomPermissionUtils.openSettings(context);
                } catch (ActivityNotFoundException notFound) {
                    // do nothing
                }
                AppUtils.showWarningToast(context.getString(R.string.msg_request_admin_setting));
                finish();
            }
        }
        // This runs in every branch, including after finish(), because finish() only schedules the
        // close.
        setContentView(R.layout.activity_transparent);
    }
}
