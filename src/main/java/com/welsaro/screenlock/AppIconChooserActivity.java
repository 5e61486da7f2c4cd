/*
 * Lets the user pick one of five launcher icons and switches the stored choice. onCreate gives
 * each of the five icon rows its own click listener, each built with an int and this activity, and
 * a numbered content description. It then checks the radio box whose name matches the "AppIcon"
 * preference. applyAppIcon stores a new name under that key and, after a 7000 ms delay on the main
 * thread, hands the name to a MultiTaskRunnable. setComponentState maps an icon name to one of
 * five launcher activity components and enables or disables that component through PackageManager.
 */
package com.welsaro.screenlock;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.DebugLog;

import androidx.appcompat.app.ActionBar;
import com.google.android.material.color.MaterialColors;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.widget.SimiRadioBox;

import app.camera.MultiTaskRunnable;
import app.ui.ActionClickListener7;
import app.ui.BaseActivity;
import app.ui.CheckboxRowClickListener;
import app.ui.input.ClockSevenClickListener;
import app.ui.input.MultiActionClickListener;
import app.ui.input.SettingsClickListener;
import app.util.AppSettings;
import app.util.AppUtils;

import java.util.Locale;

import kotlin.jvm.internal.Reflection;
import checks.Preconditions2;

public final class AppIconChooserActivity extends BaseActivity {

    public static final int STABLE = 0;

    public AppIconChooserActivity() {
        Reflection.getOrCreateKotlinClass(AppIconChooserActivity.class).getSimpleName();
    }

    @Override
    public final String getScreenName() {
        return "AppIconChooser";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_icon_chooser);
        // The action bar is null when the theme provides none, so each of the three settings below
        // is guarded.
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
        if (supportActionBar != null) {
            // Color.RED is only the fallback that MaterialColors.getColor returns when the theme
            // does not resolve colorSurface.
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface, Color.RED);
            supportActionBar.setBackgroundDrawable(new ColorDrawable(colorSurface));
        }
        findViewById(R.id.app_1_group).setOnClickListener(new MultiActionClickListener(
                3, this));
        // Each description is the localized change-icon text followed by the row number, e.g.
        // "<text> 3" for the third row, so screen readers can tell the rows apart.
        findViewById(R.id.app_1_group).setContentDescription(String.format(
                Locale.getDefault(), "%1$s 1", getString(R.string.change_app_icon)));
        findViewById(R.id.app_2_group).setOnClickListener(new CheckboxRowClickListener(
                1, this));
        findViewById(R.id.app_2_group).setContentDescription(String.format(
                Locale.getDefault(), "%1$s 2", getString(R.string.change_app_icon)));
        findViewById(R.id.app_3_group).setOnClickListener(new ActionClickListener7(
                1, this));
        findViewById(R.id.app_3_group).setContentDescription(String.format(
                Locale.getDefault(), "%1$s 3", getString(R.string.change_app_icon)));
        findViewById(R.id.app_4_group).setOnClickListener(new SettingsClickListener(
                3, this));
        findViewById(R.id.app_4_group).setContentDescription(String.format(
                Locale.getDefault(), "%1$s 4", getString(R.string.change_app_icon)));
        findViewById(R.id.app_5_group).setOnClickListener(new ClockSevenClickListener(
                2, this));
        findViewById(R.id.app_5_group).setContentDescription(String.format(
                Locale.getDefault(), "%1$s 5", getString(R.string.change_app_icon)));
        // A missing key reads as "APP_ICON_DEFAULT", so with nothing stored the first box is
        // checked. Each box is checked only when the stored name equals its own constant, so a
        // stored value that matches none of the five leaves all boxes unchecked.
        final String appIcon = AppSettings.getInstance().prefs.getString("AppIcon", "APP_ICON_DEFAULT");
        ((SimiRadioBox) findViewById(R.id.radioBox_1)).setChecked(TextUtils.equals(appIcon, "APP_ICON_DEFAULT"));
        ((SimiRadioBox) findViewById(R.id.radioBox_2)).setChecked(TextUtils.equals(appIcon, "APP_ICON_2"));
        ((SimiRadioBox) findViewById(R.id.radioBox_3)).setChecked(TextUtils.equals(appIcon, "APP_ICON_3"));
        ((SimiRadioBox) findViewById(R.id.radioBox_4)).setChecked(TextUtils.equals(appIcon, "APP_ICON_4"));
        ((SimiRadioBox) findViewById(R.id.radioBox_5)).setChecked(TextUtils.equals(appIcon, "APP_ICON_5"));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the showLoadingDialog(null, true) call in applyAppIcon, whose delayed task is
        // posted 7000 ms ahead and may not have run yet when the activity is destroyed.
        showLoadingDialog(null, false);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // From API 33 the up button goes through the OnBackPressedDispatcher, and older versions
        // call handleBackPress(false) directly. Returning true reports the navigation as handled.
        if (Build.VERSION.SDK_INT >= 33) {
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            handleBackPress(false);
        }
        return true;
    }

    public final void applyAppIcon(String iconName) {
        // Choosing the icon that is already stored only logs the caller and returns, without
        // touching the service, the preference or the dialog. For example, stored "APP_ICON_3"
        // with requested "APP_ICON_3" stops here.
        if (Preconditions2.areEqual(AppSettings.getInstance().prefs.getString("AppIcon", "APP_ICON_DEFAULT"), iconName)) {
            DebugLog.traceCaller();
            return;
        }
        final boolean serviceEnabled = AppUtils.isServiceEnabled();
        // While the service is enabled, it is switched off before the new name is written and
        // switched on again only afterwards, so it comes back with the new value already stored.
        if (serviceEnabled) {
            AppUtils.setServiceEnabled(false);
            AppSettings.getInstance().prefs.putString("AppIcon", iconName);
            AppUtils.setServiceEnabled(true);
        } else {
            AppSettings.getInstance().prefs.putString("AppIcon", iconName);
        }

        // The dialog stays up while a MultiTaskRunnable is queued on the main looper for 7000 ms
        // later, carrying this activity, the int 10 and the chosen name.
        showLoadingDialog(null, true);
        new Handler(Looper.getMainLooper()).postDelayed(new MultiTaskRunnable(
                this, 10, iconName), 7000);
    }

    /**
     * Enables or disables the launcher component that belongs to the given icon.
     */
    public final void setComponentState(String iconName, boolean enable, boolean needKill) {
        // Any name other than the four listed, including "APP_ICON_DEFAULT", maps to MainActivity.
        // All five components live in the fixed package "com.welsaro.floatingbutton".
        ComponentName name;
        if (TextUtils.equals("APP_ICON_2", iconName)) {
            name = new ComponentName("com.welsaro.floatingbutton",
                    "com.welsaro.screenlock.MainActivity2");
        } else if (TextUtils.equals("APP_ICON_3", iconName)) {
            name = new ComponentName("com.welsaro.floatingbutton",
                    "com.welsaro.screenlock.MainActivity3");
        } else if (TextUtils.equals("APP_ICON_4", iconName)) {
            name = new ComponentName("com.welsaro.floatingbutton",
                    "com.welsaro.screenlock.MainActivity4");
        } else if (TextUtils.equals("APP_ICON_5", iconName)) {
            name = new ComponentName("com.welsaro.floatingbutton",
                    "com.welsaro.screenlock.MainActivity5");
        } else {
            name = new ComponentName("com.welsaro.floatingbutton",
                    "com.welsaro.screenlock.MainActivity");
        }
        // When needKill is false, DONT_KILL_APP keeps the component change from stopping the
        // running app. When needKill is true, the flags are 0, which lets the system kill it.
        final int flag = !needKill ? PackageManager.DONT_KILL_APP : 0;
        // The state is set explicitly to ENABLED or DISABLED rather than back to the manifest
        // default.
        if (enable) {
            getPackageManager().setComponentEnabledSetting(
                    name,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    flag);
        } else {
            getPackageManager().setComponentEnabledSetting(
                    name,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    flag);
        }
    }
}
