/*
 * Entry screen that shows only a loading dialog over a transparent layout while startup work runs.
 * onCreate registers the badge tree, handles first-launch state (clearing the flag, recording the
 * install time and disabling the accessibility service component), then fetches remote config with
 * a StartupCheckCallback that holds this activity, the first-launch flag and the creation time.
 * openSettingVariant hides the dialog, starts SettingVariantActivity and finishes this screen.
 */
package com.welsaro.screenlock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welsaro.base.badge.BadgeInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.util.RemoteConfigMgr;

import app.ui.BaseActivity;
import app.ui.StartupCheckCallback;
import app.util.AppSettings;
import app.util.AppUtils;

public class MainActivity extends BaseActivity {

    @Override
    public boolean isForceUpdate() {
        return false;
    }

    public static final int REQUEST_NONE = 0;

    /**
     * Nothing in this version sets it, so StartupCheckCallback always takes its normal path.
     */
    public boolean launchPending = false;

    /**
     * A pending launch ends on the main settings screen as well.
     */
    public void handleLaunch(Intent launchIntent, boolean animate) {
        // launchIntent and animate are not read, so the result is the same as calling
        // openSettingVariant directly.
        openSettingVariant();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        final Context appContext = this;
        // Main actions
        BadgeInfo.initBadge(appContext, "BADGE_LIST_HOME_BUTTON", 12, 0, "",
            "BADGE_LIST_NEW_ICON");
        BadgeInfo.initBadge(appContext, "BADGE_LIST_FLOATING_BUTTON", 18, 0, "",
            "BADGE_LIST_NEW_ICON");
        BadgeInfo.initBadge(appContext, "BADGE_LIST_NOTIFICATION_BUTTON", 12, 0,
            "",
            "BADGE_LIST_NEW_ICON");

        // Advanced actions
        BadgeInfo.initBadge(appContext, "BADGE_LIST_ADVANCED_SETTINGS", 18,
            0, "", "BADGE_LIST_COUNTDOWN_IN_CENTER_SCREEN", "BADGE_LIST_THEME_CHANGE");
        // Child badges are registered after the parent that names them; BADGE_LIST_NEW_ICON is
        // named by all three main buttons and gets its own entry further down.
        BadgeInfo.initBadge(appContext, "BADGE_LIST_COUNTDOWN_IN_CENTER_SCREEN", 0,
            2, "");
        BadgeInfo.initBadge(appContext, "BADGE_LIST_THEME_CHANGE", 0,
            3, "");

        BadgeInfo.initBadge(appContext, "BADGE_BOOM_MENU_SETTING", 10,
            0, "",
            "BADGE_BOOM_MENU_DISPLAY_ICON", "BADGE_BOOM_MENU_PAGE_INDICATOR");
        BadgeInfo.initBadge(appContext, "BADGE_LIST_NEW_ICON", 12,
            3, "");
        BadgeInfo.initBadge(appContext, "BADGE_BOOM_MENU_DISPLAY_ICON", 0,
            2, "");
        BadgeInfo.initBadge(appContext, "BADGE_BOOM_MENU_PAGE_INDICATOR", 0,
            2, "");
        
        // The dialog stays up until openSettingVariant hides it.
        showLoadingDialog(null, true);
        boolean uiFirstLaunch;
        // UiFirstLaunch defaults to true, so a fresh install takes this branch once; the flag is
        // cleared right away, so later launches skip the branch whatever happens next.
        if (AppSettings.getInstance().prefs.getBoolean("UiFirstLaunch", true)) {
            uiFirstLaunch = true;
            AppSettings.getInstance().prefs.putBoolean("UiFirstLaunch", false);
            // AppInstallTime is written only while it still holds its -1 default, so an existing
            // value is kept.
            if (AppSettings.getInstance().prefs.getLong("AppInstallTime", -1L) == -1L) {
                AppSettings.getInstance().prefs.putLong("AppInstallTime", System.currentTimeMillis());
            }
            // Disable service by default
            PackageManager pm = AppUtils.appContext.getPackageManager();
            // DONT_KILL_APP keeps the running process alive while the component is turned off; any
            // exception is swallowed and startup continues.
            if (pm != null) {
                try {
                    pm.setComponentEnabledSetting(
                        new ComponentName("com.welsaro.floatingbutton", "com.welsaro.screenlock.AppShortcutBtnAccessibilityService"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } catch (Exception ignored) {
                }
            }
        } else {
            uiFirstLaunch = false;
        }
        // Taken after the first-launch work and handed to the callback together with the
        // first-launch flag.
        long onCreateTime = System.currentTimeMillis();
        // Fetch remote config
        RemoteConfigMgr.fetchRemoteConfig(new StartupCheckCallback(this, uiFirstLaunch, onCreateTime));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Permission
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Once destroyed is set, nothing is started. Otherwise it clears the loading dialog, opens
     * SettingVariantActivity with NEW_TASK and CLEAR_TOP, fades this screen out and finishes it.
     */
    public void openSettingVariant() {
        if (destroyed) {
            return;
        }
        showLoadingDialog(null, false);
        Intent intent = new Intent(MainActivity.this, SettingVariantActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, android.R.anim.fade_out);
        finish();
    }
}
