/*
 * Opens a system page where the user can allow home screen shortcuts for this app. Before starting
 * anything it marks the dialog as waiting for a shortcut check and sets the leave flag. It then
 * tries the permission settings intent and falls back to the app details page when that intent is
 * null, or when starting it throws ActivityNotFoundException or SecurityException. On Xiaomi
 * devices a toast also tells the user which entry to enable.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import app.accessibility.RomPermissionUtils;
import app.util.AppUtils;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.ScreenLockApplication;

import logging.Logger;

public final class HomeShortcutPermissionClickListener implements View.OnClickListener {
    public final Activity activity;
    public final PermissionRequestDialog fragment;

    public HomeShortcutPermissionClickListener(PermissionRequestDialog fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        PermissionRequestDialog fragment = this.fragment;
        // Set before launching, so the flag holds whether or not any page actually opens.
        fragment.pendingShortcutCheck = true;
        ScreenLockApplication.setLeaveFromExternalSetting(true);
        try {
            Intent intent = RomPermissionUtils.getPermissionSettingsIntent(activity);
            if (intent == null) {
                Logger.getInstance().log("b", "launchAddHomeShortcutPermissionPage intent is null");
                // If the app details intent is null as well, no page is started, but the flags set
                // above stay set.
                Intent shortcutSettingsIntent = RomPermissionUtils.getAppDetailsIntent(activity);
                if (shortcutSettingsIntent != null) {
                    shortcutSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(shortcutSettingsIntent);
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Logger.getInstance().log("b", "launchAddHomeShortcutPermissionPage e " + e.getMessage());
            Intent shortcutSettingsIntent = RomPermissionUtils.getAppDetailsIntent(activity);
            if (shortcutSettingsIntent != null) {
                shortcutSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(shortcutSettingsIntent);
            }
        } catch (SecurityException e) {
            Logger.getInstance().log("b", "launchAddHomeShortcutPermissionPage e " + e.getMessage());
            Intent shortcutSettingsIntent = RomPermissionUtils.getAppDetailsIntent(activity);
            if (shortcutSettingsIntent != null) {
                shortcutSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(shortcutSettingsIntent);
            }
        }
        // The toast is shown after every path, including when no page could be opened.
        if (RomPermissionUtils.isXiaomi(activity)) {
            String enableLabel = fragment.getString(R.string.enable_home_shortcut);
            // The enable label is formatted into find_and_enable, so the message names the switch
            // to look for.
            String toastMsg = fragment.getString(R.string.find_and_enable, enableLabel);
            AppUtils.showWarningToast(toastMsg);
        }
    }
}
