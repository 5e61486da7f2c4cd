package com.welsaro.screenlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.item.BoomMenuItem;
import com.welsaro.screenlock.widget.SLSwitchBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.base.BaseDialogFragment;
import app.accessibility.RomPermissionUtils;
import app.icon.ImageLoadBuilder;
import app.icon.StorageImageLoader;
import app.ui.BitmapIconTarget;
import app.ui.IconLoadCallback;
import app.ui.IconChooserActivity;
import app.ui.BaseActivity;
import app.ui.BoomMenuChooserActivity;
import app.ui.DeferredUpdateRunnable;
import app.ui.FakePowerOffDialogFragment;
import app.ui.FeedbackEmailAction;
import app.ui.FeedbackItemClickListener;
import app.ui.PermissionRequestDialog;
import app.ui.ScreenLockRunnable;
import app.ui.SettingClickListener2;
import app.ui.SettingToggleOffListener;
import app.ui.SettingToggleOnListener;
import app.ui.SettingsPermissionListener;
import app.ui.ShortcutIconHelper;
import app.ui.UpdateRunnable;
import app.util.AppSettings;
import app.util.AppUtils;

/**
 * The main settings screen: the floating button, the notification button, the home button
 * (assistant), the accessibility service, fingerprint fake power-off, shake, the quick menu, the
 * advanced settings and the help rows. Switch rows toggle their setting; other rows open their
 * screen or dialog. Clicks on plain rows go to FeedbackItemClickListener by the row's tag.
 * SettingVariantActivity adds the ads through the hooks onLayoutReady2, onUnusedEvent,
 * refreshAdSpace and onTipsDismissed.
 */
@SuppressLint("Registered")
public class SettingsActivity extends BaseActivity implements PermissionActivity {

    public static final int NO_FLAG = 0;
    public static final int CLASS_INIT = 0;

    /** Result of the icon chooser; the chosen IconInfo comes back as "selectedIcon". */
    public static final int REQUEST_SELECT_ICON = 1000;
    /** Result of the action chooser for the home button (assistant). */
    public static final int REQUEST_ASSISTANT_ACTION = 3000;
    /** Action type sent to and returned by the chooser for the assistant action. */
    public static final int ACTION_TYPE_ASSISTANT = 2007;

    // Row types of the list.
    public static final int ROW_HEADER = 0;
    public static final int ROW_SWITCH = 1;
    public static final int ROW_TEXT = 2;

    public ListView listView;
    public SettingsAdapter settingsAdapter;
    /** The same object as settingsAdapter, for callers that only refresh the list. */
    public BaseAdapter adapter;
    public View progressView;
    public TextView tipsView;

    public boolean fingerprintTipsShowing = false;
    public boolean fingerprintTipsHidden = true;

    /**
     * One list row: its type, the tag FeedbackItemClickListener routes on, and its texts.
     */
    public static final class Row {
        public final int type;
        public final String tag;
        public final String title;
        public final String summary;

        public Row(int type, String tag, String title, String summary) {
            this.type = type;
            this.tag = tag;
            this.title = title;
            this.summary = summary;
        }
    }

    /**
     * The rows of the main screen. Switch rows read their state from the settings each time they
     * are drawn, so notifyDataSetChanged shows the current state.
     */
    public final class SettingsAdapter extends BaseAdapter {
        public static final int NO_FLAG = 0;

        public final ArrayList<Row> rows = new ArrayList<>();

        public SettingsAdapter() {
            refresh();
        }

        /**
         * Rebuilds the row list. The fingerprint row is listed only on hardware with a fingerprint
         * sensor, the translation row only for languages other than English.
         */
        public void refresh() {
            rows.clear();
            rows.add(new Row(ROW_HEADER, "HEADER_MAIN", getString(R.string.necessary_setting), null));
            rows.add(new Row(ROW_SWITCH, "ACCESSIBILITY", getString(R.string.main_setting_accessibility),
                    getString(R.string.main_setting_accessibility_summary)));
            rows.add(new Row(ROW_SWITCH, "FLOATING_BUTTON", getString(R.string.floating_shortcut),
                    getString(R.string.main_setting_floating_button_summary)));
            rows.add(new Row(ROW_SWITCH, "NOTIFICATION_BUTTON", getString(R.string.main_setting_notification_button),
                    getString(R.string.main_setting_notification_button_summary)));
            rows.add(new Row(ROW_SWITCH, "HOME_BUTTON", getString(R.string.long_press_home_button),
                    getString(R.string.main_setting_home_button_summary)));
            rows.add(new Row(ROW_TEXT, "HOME_SHORTCUT", getString(R.string.home_screen_shortcut_description),
                    getString(R.string.main_setting_home_shortcut_summary)));

            rows.add(new Row(ROW_HEADER, "HEADER_LOCK", getString(R.string.list_header_lock_settings), null));
            if (AppUtils.isFingerprintSupported(SettingsActivity.this)) {
                rows.add(new Row(ROW_SWITCH, "FINGERPRINT", getString(R.string.main_setting_fingerprint),
                        getString(R.string.main_setting_fingerprint_summary)));
            }
            rows.add(new Row(ROW_SWITCH, "SHAKE", getString(R.string.main_setting_shake),
                    getString(R.string.main_setting_shake_summary)));
            rows.add(new Row(ROW_SWITCH, "BOOM_MENU_NATIVE", getString(R.string.main_setting_boom_menu_native),
                    getString(R.string.main_setting_boom_menu_native_summary)));
            rows.add(new Row(ROW_SWITCH, "SLOW_RESPONSE", getString(R.string.main_setting_slow_response),
                    getString(R.string.main_setting_slow_response_summary)));
            rows.add(new Row(ROW_TEXT, "QUICK_MENU", getString(R.string.custom_menu),
                    getString(R.string.boom_menu)));
            rows.add(new Row(ROW_TEXT, "ADVANCED_SETTINGS", getString(R.string.main_setting_advanced),
                    getString(R.string.main_setting_advanced_summary)));

            rows.add(new Row(ROW_HEADER, "HEADER_OTHER", getString(R.string.list_header_other_settings), null));
            rows.add(new Row(ROW_TEXT, "FAQ", getString(R.string.faq), null));
            rows.add(new Row(ROW_TEXT, "FEEDBACK", getString(R.string.send_feedback), null));
            if (!AppSettings.isPremium()) {
                rows.add(new Row(ROW_TEXT, "REMOVE_ADS", getString(R.string.remove_ads), null));
            }
            if (!"en".equalsIgnoreCase(getString(R.string.resource_language))) {
                rows.add(new Row(ROW_TEXT, "TRANSLATION", getString(R.string.translation_helper), null));
            }
            rows.add(new Row(ROW_TEXT, "VERSION", getString(R.string.main_setting_version),
                    "6.3 (551)"));
            rows.add(new Row(ROW_TEXT, "UNINSTALL", getString(R.string.uninstall), null));
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).type;
        }

        @Override
        public boolean isEnabled(int position) {
            return rows.get(position).type != ROW_HEADER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = rows.get(position);
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                if (row.type == ROW_HEADER) {
                    view = inflater.inflate(R.layout.listitem_header, parent, false);
                } else if (row.type == ROW_SWITCH) {
                    view = inflater.inflate(R.layout.listitem_2linetext_checkbox, parent, false);
                } else {
                    view = inflater.inflate(R.layout.listitem_2linetext, parent, false);
                }
            }
            view.setTag(row.tag);
            ((TextView) view.findViewById(R.id.text1)).setText(row.title);
            TextView summaryView = view.findViewById(R.id.text2);
            if (summaryView != null) {
                summaryView.setText(row.summary);
                summaryView.setVisibility(TextUtils.isEmpty(row.summary) ? View.GONE : View.VISIBLE);
            }
            if (row.type == ROW_SWITCH) {
                bindSwitch(view, row.tag);
            }
            return view;
        }
    }

    /**
     * Sets the switch of a switch row to its setting. The switch itself takes no clicks
     * (SLSwitchBox): a click on the row turns the setting the other way. Rows with a screen of
     * their own open it from their texts, left of a divider.
     */
    public final void bindSwitch(View view, String tag) {
        SLSwitchBox checkbox = view.findViewById(R.id.checkbox);
        boolean checked;
        View.OnClickListener switchListener;
        View.OnClickListener rowListener = null;
        if ("ACCESSIBILITY".equals(tag)) {
            checked = AppAccessibilityService.isServiceRunning();
            switchListener = checked ? new SettingToggleOffListener(this, 0) : new SettingToggleOnListener(this, 0);
        } else if ("FLOATING_BUTTON".equals(tag)) {
            checked = AppSettings.getInstance().isFloatingShortcutEnabled();
            switchListener = checked ? new SettingToggleOffListener(this, 1) : new SettingToggleOnListener(this, 1);
        } else if ("HOME_BUTTON".equals(tag)) {
            checked = isAssistantActionSet();
            switchListener = checked ? new SettingToggleOffListener(this, 2) : new SettingToggleOnListener(this, 2);
            rowListener = v -> openAssistantChooser();
        } else if ("NOTIFICATION_BUTTON".equals(tag)) {
            checked = AppSettings.getInstance().isNotificationEnabled();
            switchListener = checked ? new SettingToggleOffListener(this, 3) : new SettingToggleOnListener(this, 3);
        } else if ("FINGERPRINT".equals(tag)) {
            checked = AppSettings.getInstance().isFingerprintFakePowerOff();
            final boolean enable = !checked;
            switchListener = v -> onFingerprintSupportToggled(enable);
            rowListener = v -> showFakePowerOffSettings();
        } else if ("SHAKE".equals(tag)) {
            checked = AppSettings.getInstance().isShakePhoneEnabled();
            final boolean enable = !checked;
            switchListener = v -> onShakePhoneToggled(enable);
            rowListener = v -> openShakePhoneSettings();
        } else if ("BOOM_MENU_NATIVE".equals(tag)) {
            checked = AppSettings.getInstance().useNativeBoomMenu();
            switchListener = new SettingClickListener2(this, 1);
        } else {
            checked = AppSettings.getInstance().prefs.getBoolean("SlowResponse", false);
            switchListener = new SettingClickListener2(this, 0);
        }
        checkbox.setChecked(checked);
        view.setOnClickListener(switchListener);
        View texts = (View) view.findViewById(R.id.text1).getParent();
        texts.setOnClickListener(rowListener);
        texts.setClickable(rowListener != null);
        view.findViewById(R.id.divider).setVisibility(rowListener != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Hook for the variant: the list is built and ready for the ads to be set up.
     */
    public void onLayoutReady2() {
    }

    /**
     * Hook for the variant: "AD_SPACE" when the ad space can be filled.
     */
    public void onUnusedEvent(String event) {
    }

    /**
     * Hook for the variant: a tip has been dismissed.
     */
    public void onTipsDismissed() {
    }

    public ViewGroup getAdSpace() {
        return findViewById(R.id.ad_space);
    }

    public ViewGroup getBottomAdSpace() {
        return findViewById(R.id.ad_space_bottom);
    }

    /**
     * Shows the list and asks for the ad space to be filled.
     */
    public void refreshAdSpace() {
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
        onUnusedEvent("AD_SPACE");
    }

    /**
     * Shows or hides the progress indicator over the list. The message is not shown.
     */
    public final void showProgress(String message, boolean show) {
        if (progressView != null) {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public String getScreenName() {
        return "MainSetting";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        listView = findViewById(R.id.listview);
        progressView = findViewById(R.id.progress);
        tipsView = findViewById(R.id.tips);
        settingsAdapter = new SettingsAdapter();
        adapter = settingsAdapter;
        listView.setAdapter(settingsAdapter);
        listView.setOnItemClickListener(new FeedbackItemClickListener(this));
        tipsView.setOnClickListener(v -> hideOverlayTips());

        onLayoutReady2();
        refreshAdSpace();

        // The settings tip is shown once, after the list has been laid out.
        if (!AppSettings.getInstance().prefs.getBoolean("IsSettingTipsShown", false)) {
            listView.post(new UpdateRunnable(this, 1));
        } else if (shouldShowFingerprintTips()) {
            listView.postDelayed(new ScreenLockRunnable(this, 1), 500L);
        }
    }

    /**
     * Switch states may have changed in another screen or in the system settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            listView.post(new DeferredUpdateRunnable(this, 1));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_ICON) {
            if (resultCode == RESULT_OK && data != null) {
                IconInfo selectedIcon = data.getParcelableExtra("selectedIcon");
                if (selectedIcon != null) {
                    // Type 3 is the notification button, type 1 the home-screen shortcut, every
                    // other type the floating button.
                    if (selectedIcon.mShortcutType == 3) {
                        refreshNotificationShortcut(selectedIcon);
                    } else if (selectedIcon.mShortcutType == 1) {
                        createHomeShortcut(selectedIcon);
                    } else {
                        refreshFloatingShortcut(selectedIcon);
                    }
                }
            }
        } else if (requestCode == REQUEST_ASSISTANT_ACTION) {
            if (resultCode == RESULT_OK && data != null
                    && data.getIntExtra("action_type", -1) == ACTION_TYPE_ASSISTANT) {
                BoomMenuItem item = data.getParcelableExtra("boomMenuItem");
                if (item != null) {
                    getSharedPreferences("FloatingButtonAction", Context.MODE_PRIVATE).edit()
                            .putString("assistant", item.toJson().toString()).apply();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Rows
    ///////////////////////////////////////////////////////////////////////////

    /**
     * On: opens the accessibility setup screen for AppAccessibilityService. Off: stops the service
     * and opens the system's accessibility settings, where the user turns it off.
     */
    public void onAccessibilityToggled(boolean enabled) {
        if (enabled) {
            AccessibilitySetupActivity.start(this, getString(R.string.app_name),
                    AppAccessibilityService.class.getName(), false, getString(R.string.lock));
        } else {
            AppSettings.getInstance().prefs.putBoolean("AppAccServiceUserAgree", false);
            ScreenLockApplication.setLeaveFromExternalSetting(true);
            Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns the floating button on or off with its saved icon.
     */
    public void onFloatingShortcutToggled(boolean enabled) {
        // The button is drawn over other apps: without that permission the user is asked first,
        // and the dialog's "next step" comes back through handlePermissionChoice.
        if (enabled && !RomPermissionUtils.canDrawOverlaysCompat(this)) {
            PermissionRequestDialog.newInstance(getSupportFragmentManager(),
                    PermissionRequestDialog.SOURCE_FROM_WIDGET, true);
            return;
        }
        // With no icon saved yet, the icon chooser comes first; its result turns the button on.
        if (enabled && ShortcutIconHelper.loadShortcutIcon(2) == null) {
            IconChooserActivity.start(this, 2, REQUEST_SELECT_ICON);
            return;
        }
        AppSettings.getInstance().setShortcutEnabled(enabled);
        AppUtils.updateFloatingShortcut(this, enabled, ShortcutIconHelper.loadShortcutIcon(2));
        adapter.notifyDataSetChanged();
    }

    /**
     * "Next step" in the permission dialog: choice 2 is the floating button, turned on once the
     * overlay permission is granted.
     */
    @Override
    public void handlePermissionChoice(int choice) {
        if (choice == 2 && RomPermissionUtils.canDrawOverlaysCompat(this)) {
            onFloatingShortcutToggled(true);
        }
    }

    /**
     * The home button switch: on sets the assistant up, off clears its action.
     */
    public void onSettingToggled(boolean enabled) {
        onAssistAppToggled(enabled);
    }

    /**
     * Turns the notification button on or off with its saved icon.
     */
    public void onNotificationShortcutToggled(boolean enabled) {
        if (enabled && ShortcutIconHelper.loadShortcutIcon(3) == null) {
            IconChooserActivity.start(this, 3, REQUEST_SELECT_ICON);
            return;
        }
        AppSettings.getInstance().setNotificationEnabled(enabled);
        AppUtils.updateNotificationState(this, enabled, ShortcutIconHelper.loadShortcutIcon(3), false);
        adapter.notifyDataSetChanged();
    }

    /**
     * On: the user chooses the action run by a long press on the home button, and then makes this
     * app the assistant in the system settings. Off: the action is cleared.
     */
    public void onAssistAppToggled(boolean enabled) {
        if (enabled) {
            openAssistantChooser();
        } else {
            getSharedPreferences("FloatingButtonAction", Context.MODE_PRIVATE).edit()
                    .remove("assistant").apply();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the action chooser for the home button (assistant) action.
     */
    public void openAssistantChooser() {
        SharedPreferences prefs = getSharedPreferences("FloatingButtonAction", Context.MODE_PRIVATE);
        String json = prefs.getString("assistant", "");
        BoomMenuItem item = TextUtils.isEmpty(json) ? BoomMenuItem.fromCustomId(-1, 14) : BoomMenuItem.fromJson(json);
        BoomMenuChooserActivity.launchChooserWithItem(this, 13, ACTION_TYPE_ASSISTANT, REQUEST_ASSISTANT_ACTION, item);
    }

    public final boolean isAssistantActionSet() {
        return !TextUtils.isEmpty(getSharedPreferences("FloatingButtonAction", Context.MODE_PRIVATE)
                .getString("assistant", ""));
    }

    /**
     * Turns fingerprint fake power-off on or off; turning it on shows its settings.
     */
    public void onFingerprintSupportToggled(boolean enabled) {
        AppSettings.getInstance().prefs.putBoolean("FakePowerOffEnabled", enabled);
        if (enabled) {
            showFakePowerOffSettings();
        }
        adapter.notifyDataSetChanged();
    }

    public void showFakePowerOffSettings() {
        FakePowerOffDialogFragment dialog = new FakePowerOffDialogFragment();
        dialog.showSafely(getSupportFragmentManager(), "fake power off setting dialog");
    }

    /**
     * Turns shake detection on or off and starts or stops its service.
     */
    public void onShakePhoneToggled(boolean enabled) {
        AppSettings.getInstance().prefs.putBoolean("ShakePhoneEnabled", enabled);
        if (enabled) {
            ShakePhoneService.startShakeService(this);
        } else {
            Intent intent = new Intent(this, ShakePhoneService.class);
            intent.setAction("com.welsaro.floatingbuttonShakePhoneService.action.DISABLE_SERVICE");
            try {
                startService(intent);
            } catch (Exception ignored) {
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void openShakePhoneSettings() {
        Intent intent = new Intent(this, PhoneShakingSettingVariantActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Switches between the app's own quick menu and the native one.
     */
    public void onBoomMenuNativeToggled() {
        boolean nativeMenu = AppSettings.getInstance().useNativeBoomMenu();
        AppSettings.getInstance().prefs.putBoolean("NativeBoomMenu", !nativeMenu);
        adapter.notifyDataSetChanged();
    }

    /**
     * Slow response makes the floating button wait longer for a second tap.
     */
    public void onSlowResponseToggled() {
        boolean slow = AppSettings.getInstance().prefs.getBoolean("SlowResponse", false);
        AppSettings.getInstance().prefs.putBoolean("SlowResponse", !slow);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the quick menu editor.
     */
    public void showInfoNotice() {
        Intent intent = new Intent(this, BoomMenuEditVariantActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Saves the chosen floating button icon and shows the button with it.
     */
    public void refreshFloatingShortcut(IconInfo selectedIcon) {
        selectedIcon.mShortcutType = 2;
        ShortcutIconHelper.saveShortcutIcon(this, selectedIcon);
        AppSettings.getInstance().setShortcutEnabled(true);
        AppUtils.updateFloatingShortcut(this, true, selectedIcon);
        adapter.notifyDataSetChanged();
    }

    /**
     * Saves the chosen notification button icon and shows the button with it.
     */
    public void refreshNotificationShortcut(IconInfo selectedIcon) {
        selectedIcon.mShortcutType = 3;
        ShortcutIconHelper.saveShortcutIcon(this, selectedIcon);
        AppSettings.getInstance().setNotificationEnabled(true);
        AppUtils.updateNotificationState(this, true, selectedIcon, false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Saves an icon chosen for a button: shortcut type 3 is the notification button, any other
     * type the floating button.
     */
    public void createShortcut(IconInfo iconInfo) {
        if (iconInfo.mShortcutType == 3) {
            refreshNotificationShortcut(iconInfo);
        } else {
            refreshFloatingShortcut(iconInfo);
        }
    }

    /**
     * Rebinds the notification button row; a null row (not on screen) is skipped.
     */
    public void bindNotificationShortcutItem(View view) {
        if (view != null) {
            bindSwitch(view, "NOTIFICATION_BUTTON");
        }
    }

    /**
     * Rebinds the floating button row; a null row (not on screen) is skipped.
     */
    public void bindFloatingShortcutItem(View view) {
        if (view != null) {
            bindSwitch(view, "FLOATING_BUTTON");
        }
    }

    /**
     * The user chooses the home-screen shortcut's icon, action and name; its result pins it.
     */
    public void onHomeShortcutRequested() {
        IconChooserActivity.start(this, 1, REQUEST_SELECT_ICON);
    }

    /**
     * Pins the chosen shortcut (API 26 and up). A resource icon is pinned at once; a remote
     * image (source 5) or the user's own image (source 4) is loaded first.
     */
    public void createHomeShortcut(IconInfo iconInfo) {
        int iconSize = getResources().getDimensionPixelSize(R.dimen.launcher_icon_size);
        if (iconInfo.mSourceType == 5) {
            showLoadingDialog(null, true);
            ImageLoadBuilder builder = ShortcutIconHelper.getInstance().getRequestBuilder();
            builder.url = iconInfo.mFirebasePath;
            builder.width = iconSize;
            builder.height = iconSize;
            builder.listener = new IconLoadCallback(this, iconInfo.mShortcutName, iconInfo);
            builder.preferArgb = true;
            StorageImageLoader loader = builder.build();
            if (loader != null) {
                loader.load(this);
            }
        } else if (iconInfo.mSourceType == 4) {
            Glide.with(this).asBitmap().override(iconSize, iconSize)
                    .load(new File(AppUtils.getUserIconPath(this, iconInfo.mKey)))
                    .into(new BitmapIconTarget(this, iconSize, iconSize, iconInfo.mShortcutName, iconInfo));
        } else {
            createPinnedShortcut(this, iconInfo.mShortcutName, Icon.createWithResource(this, iconInfo.getIconResId()), iconInfo);
        }
    }

    /**
     * With the device administrator active, asks first: uninstall (which removes the
     * administrator) or open the settings. Otherwise uninstalls at once.
     */
    public void showUninstallDialog() {
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(this, DeviceAdministratorReceiver.class);
        if (dpm != null && dpm.isAdminActive(admin)) {
            SettingsPermissionListener listener = new SettingsPermissionListener(this);
            BaseDialogFragment dialog = new BaseDialogFragment();
            dialog.messageResId = R.string.device_admin_uninstall;
            dialog.setPositiveButton(R.string.uninstall, listener, true);
            dialog.setNegativeButton(R.string.dlg_nv_btn_settings, listener, true);
            dialog.showSafely(getSupportFragmentManager(), "uninstall dialog");
        } else {
            uninstallApp();
        }
    }

    /**
     * Removes the device administrator, if active, and asks the system to uninstall the app.
     */
    public void uninstallApp() {
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(this, DeviceAdministratorReceiver.class);
        if (dpm != null && dpm.isAdminActive(admin)) {
            dpm.removeActiveAdmin(admin);
        }
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks translators for help; the button writes an email (FeedbackEmailAction).
     */
    public void showTranslatorDialog() {
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.titleResId = R.string.translation_helper;
        dialog.messageResId = R.string.translation_email;
        dialog.setNegativeButton(R.string.send_feedback, new FeedbackEmailAction(this), true);
        dialog.showSafely(getSupportFragmentManager(), "translator dialog");
    }

    /**
     * Shows the version of the app.
     */
    public void showWhatsNewDialog(String title) {
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.titleText = title;
        dialog.messageText = String.format(Locale.US, getString(R.string.what_is_new_title), "6.3", "551");
        dialog.setPositiveButton(android.R.string.ok, () -> { }, true);
        dialog.showSafely(getSupportFragmentManager(), "whats new dialog");
    }

    /**
     * Opens the developer's page in the store.
     */
    public void gotoOtherApps() {
        ScreenLockApplication.setLeaveFromExternalSetting(true);
        AppUtils.openPlayStoreListing(false);
    }

    /**
     * Rebuilds the rows and redraws the list; scrollToTop also moves back to the first row.
     */
    public void refreshView(boolean scrollToTop) {
        settingsAdapter.refresh();
        adapter.notifyDataSetChanged();
        if (scrollToTop) {
            listView.setSelection(0);
        }
    }

    /**
     * Applies a setting that arrives by its row tag: the matching switch is turned the other way.
     */
    public void applySetting(String key) {
        View row = listView.findViewWithTag(key);
        if (row != null) {
            row.performClick();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Tips
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Shows the settings tip above the list once and records it as shown.
     */
    public static void showSettingsTips(SettingsActivity activity) {
        if (activity.destroyed || activity.tipsView == null) {
            return;
        }
        AppSettings.getInstance().prefs.putBoolean("IsSettingTipsShown", true);
        activity.tipsView.setText(R.string.main_setting_tips);
        activity.tipsView.setVisibility(View.VISIBLE);
    }

    public void hideOverlayTips() {
        if (tipsView != null) {
            tipsView.setVisibility(View.GONE);
        }
        if (fingerprintTipsShowing) {
            hideFingerprintTips();
        }
        onTipsDismissed();
    }

    /**
     * Fingerprint tips may show while fingerprint fake power-off is off.
     */
    public boolean canShowFingerprintTips() {
        return !AppSettings.getInstance().isFingerprintFakePowerOff();
    }

    /**
     * Below API 28, on fingerprint hardware, once: tells that fake power-off keeps fingerprint
     * unlock working.
     */
    public boolean shouldShowFingerprintTips() {
        return Build.VERSION.SDK_INT < 28 && AppUtils.isFingerprintSupported(this)
                && !fingerprintTipsShowing && !AppSettings.getInstance().isFingerprintTipsShown()
                && canShowFingerprintTips();
    }

    public void showFingerprintTips() {
        if (destroyed || tipsView == null) {
            return;
        }
        fingerprintTipsShowing = true;
        fingerprintTipsHidden = false;
        AppSettings.getInstance().prefs.putBoolean("IsFingerprintTipsShown", true);
        tipsView.setText(R.string.main_setting_fingerprint_tips);
        tipsView.setVisibility(View.VISIBLE);
    }

    public void hideFingerprintTips() {
        fingerprintTipsShowing = false;
        fingerprintTipsHidden = true;
        if (tipsView != null) {
            tipsView.setVisibility(View.GONE);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Shortcuts
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Asks the launcher to pin a shortcut named name with the icon; the shortcut runs the action
     * of iconInfo. Needs API 26.
     */
    public static void createPinnedShortcut(Activity activity, String name, Icon icon, IconInfo iconInfo) {
        ForegroundService.createShortcut(name, icon, iconInfo);
    }

    /**
     * Size in MiB with one decimal, e.g. 3,221,225,472 bytes give "3072.0".
     */
    public static String formatSizeMb(long bytes) {
        return String.format(Locale.US, "%.1f", bytes / 1048576.0);
    }
}
