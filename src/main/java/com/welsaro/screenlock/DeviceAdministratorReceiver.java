package com.welsaro.screenlock;

import android.app.admin.DeviceAdminReceiver;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * This is a helper class that provides callbacks from the OS when the status of device admin
 * permission changes
 */
public class DeviceAdministratorReceiver extends DeviceAdminReceiver {

    @Override
    public final void onEnabled(Context context, Intent intent) {
        // Called when this application is approved to be a device administrator.
        super.onEnabled(context, intent);
    }

    /**
     * Losing device admin opens the system uninstall screen for this package. NEW_TASK is required
     * from a receiver context. A missing handler is ignored, so nothing happens then.
     */
    @Override
    public final void onDisabled(Context context, Intent intent) {
        // Called when this application is no longer a device administrator.
        super.onDisabled(context, intent);
        // start uninstall
        try {
            final Intent uninstall = new Intent(Intent.ACTION_DELETE, Uri.parse(
                    "package:" + context.getPackageName()));
            uninstall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            uninstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(uninstall);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public final void onLockTaskModeEntering(Context context, Intent intent, String packageName) {
        super.onLockTaskModeEntering(context, intent, packageName);
    }

    @Override
    public final void onLockTaskModeExiting(Context context, Intent intent) {
        super.onLockTaskModeExiting(context, intent);
    }
}
