/*
 * Shows the screen recorder's settings as one ListView whose rows are identified by string tags,
 * which onCreate lists in display order and the nested SettingsAdapter renders. Each row reads its
 * state from the preferences held by ScreenRecorderSettings, and the toggle methods write back to
 * the same keys. The activity's public methods either open a single-choice dialog built through
 * DialogFactory, or find a row by its tag, flip a stored boolean and re-bind that row. The
 * countdown-in-center toggle may first request overlay permission and then finish its work in
 * onResume once the user returns.
 */
package com.welsaro.screenlock.screenrecorder;


import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.welsaro.base.badge.BadgeInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.CountdownSettingDialogFragment;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.widget.SLSwitchBox;

import app.accessibility.RomPermissionUtils;
import app.accessibility.ScreenUtils;
import app.accessibility.SharedPrefs;
import app.base.BaseDialogFragment;
import app.camera.DelayedRowUpdate;
import app.camera.DispatchCallback;
import app.camera.MultiModeHandler;
import dialog.DialogFactory;
import app.dispatch.ClickDispatcher;
import app.dispatch2.CallbackDispatcher;
import dispatch2.ResolutionSelectListener;
import app.ui.input.ClockSevenClickListener;
import app.recording.RecorderSettingsListener;
import app.base.ItemClickListener;
import app.ui.BaseActivity;
import app.ui.MediaBrowserResultActivity;
import app.ui.CheckboxRowClickListener;
import app.ui.MultiActionClickListener4;
import app.ui.SettingItemClickListener;
import app.util.AppUtils;
import app.util.ScreenRecorderSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public class ScreenRecorderSettingActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;
    /**
     * Row tags in display order; the adapter maps each string to a row layout, and the same string
     * becomes the row's view tag.
     */
    public final ArrayList items = new ArrayList();
    /**
     * Parallel to folderPaths: the key at index i names the folder type whose path is at index i.
     * onCreate fills both with one entry, and only when external storage is mounted.
     */
    public final ArrayList<String> folderTypeKeys = new ArrayList<>();
    public final ArrayList<String> folderPaths = new ArrayList<>();
    public ListView listView;
    /**
     * Set when toggleCountdownInCenter leaves to request overlay permission; onResume clears it
     * and retries the toggle if permission is now granted.
     */
    public boolean overlayPending = false;
    /**
     * Attached to the list in onCreate as its item click listener, built with this activity and
     * the code 3.
     */
    public final SettingItemClickListener itemClickListener = new SettingItemClickListener(this, 3);
    public SettingsAdapter adapter;
    /**
     * Last seen result of RemoteConfigMgr.isFeatureFourUnlocked; onResume compares against it to
     * decide whether the SHOW_RESULT row needs re-binding.
     */
    public boolean vipEnabled;
    /**
     * Stored custom save path, defaulting to ScreenRecorderConfig.saveDirectory; shown as the
     * SAVE_FOLDER row's subtitle.
     */
    public String customPath;
    /**
     * Stored folder type key, defaulting to "TYPE_DIRECTORY_DCIM"; showFolderPathDialog matches it
     * case-insensitively against folderTypeKeys.
     */
    public String folderType;

    /**
     * Writes the audio source label into the row's second line. A stored value of 1 (also the
     * default) shows the microphone label, and any other value shows the no-sound label.
     */
    public static void setAudioSourceText(View row) {
        TextView subTextView = row.findViewById(R.id.text2);
        int mode = ScreenRecorderSettings.getInstance().prefs.getInt("AudioSource", 1);
        String value = mode != 1 ? AppUtils.appContext.getResources().getString(R.string.audio_source_no_sound) : AppUtils.appContext.getResources().getString(R.string.audio_source_mic);
        subTextView.setText(value);
    }

    /**
     * Maps the stored floating button mode to a subtitle: 1 is normal, 2 is the stop button, and
     * any other value is invisible. These match indices 1, 2 and 0 of the array in
     * showFloatingButtonDialog.
     */
    public static void setFloatingButtonText(View row) {
        TextView subTextView = row.findViewById(R.id.text2);
        int mode = ScreenRecorderSettings.getInstance().getFloatingButtonVisibility();
        if (mode == 1) {
            subTextView.setText(R.string.screen_record_floating_button_normal);//显示button
        } else if (mode == 2) {
            subTextView.setText(R.string.screen_record_floating_button_stop_button);
        } else {
            subTextView.setText(R.string.screen_record_floating_button_invisible);//隐藏button
        }
    }

    /**
     * Starts ScreenRecorderSettingVariantActivity, not this class, passing showRecordingList as
     * the "listVisibility" extra that onCreate reads.
     */
    public static void launchActivity(Context context, boolean showRecordingList) {
        Intent intent = new Intent(context, ScreenRecorderSettingVariantActivity.class);
        intent.putExtra("listVisibility", showRecordingList);
        // NEW_TASK lets a non-activity context start it; CLEAR_TOP drops activities above an
        // existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        // fade in instead of the default transition
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * The array order is invisible, normal, stop button, so the stored mode is used directly as
     * the preselected index; a mode outside 0–2 has no matching item.
     */
    public void showFloatingButtonDialog() {
        int selectedIndex = ScreenRecorderSettings.getInstance().getFloatingButtonVisibility();
        String[] stringArray = new String[]{getString(R.string.screen_record_floating_button_invisible),
                getString(R.string.screen_record_floating_button_normal),
                getString(R.string.screen_record_floating_button_stop_button)};

        BaseDialogFragment dialogFragment = DialogFactory.create(true);
        dialogFragment.setItems(stringArray, selectedIndex, new ItemClickListener(21, this));
        dialogFragment.titleResId = R.string.floating_shortcut;
        dialogFragment.positiveListener = new MultiModeHandler(9);
        dialogFragment.positiveTextResId = R.string.dlg_nv_btn_close;

        dialogFragment.show(getSupportFragmentManager(), "resolution chooser dlg");
    }

    public void openDirectoryPicker() {
        MediaBrowserResultActivity.startVideoBrowser(this, ScreenRecorderConfig.saveDirectory, "", true,
                false);
    }

    /**
     * Builds the resolution chooser from ScreenRecorderConfig profiles checked against the real
     * screen size, then preselects the one matching the stored quality.
     */
    public void showResolutionDialog() {
        // -1000 is both the default stored quality and the last candidate offered below, so an
        // unset preference can match that final entry.
        int savedQuality = ScreenRecorderSettings.getInstance().prefs.getInt("Resolution", -1000);
        String currentDir = ScreenRecorderConfig.saveDirectory;
        Point screenSize = ScreenUtils.getScreenSize(AppUtils.appContext, true);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;
        // The order of these calls is the order of the dialog items, and ResolutionSelectListener
        // receives this same list so a picked index maps back to a profile.
        ArrayList<ScreenRecorderConfig.ProfileOption> profileOptions = new ArrayList<>();
        ScreenRecorderConfig.addProfileIfFits(profileOptions, 2, screenWidth, screenHeight);
        ScreenRecorderConfig.addProfileIfFits(profileOptions, 3, screenWidth, screenHeight);
        ScreenRecorderConfig.addProfileIfFits(profileOptions, 7, screenWidth, screenHeight);
        // Candidates 9, 10, 11 and 12 are offered only on API 30 (Android R) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ScreenRecorderConfig.addProfileIfFits(profileOptions, 9, screenWidth, screenHeight);
        }
        ScreenRecorderConfig.addProfileIfFits(profileOptions, 4, screenWidth, screenHeight);
        ScreenRecorderConfig.addProfileIfFits(profileOptions, 5, screenWidth, screenHeight);
        ScreenRecorderConfig.addProfileIfFits(profileOptions, 6, screenWidth, screenHeight);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ScreenRecorderConfig.addProfileIfFits(profileOptions, 12, screenWidth, screenHeight);
            ScreenRecorderConfig.addProfileIfFits(profileOptions, 11, screenWidth, screenHeight);
        }
        ScreenRecorderConfig.addProfileIfFits(profileOptions, 8, screenWidth, screenHeight);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ScreenRecorderConfig.addProfileIfFits(profileOptions, 10, screenWidth, screenHeight);
        }
        ScreenRecorderConfig.addProfileIfFits(profileOptions, -1000, screenWidth, screenHeight);
        String[] options = new String[profileOptions.size()];
        // Stays 0 when no profile matches, so the first item is preselected.
        int currentIndex = 0;

        for (int i = 0; i < profileOptions.size(); i++) {
            ScreenRecorderConfig.ProfileOption profile = profileOptions.get(i);
            // There is no break, so if several profiles share the saved quality the last one wins.
            if (profile.videoQuality == savedQuality) {
                currentIndex = i;
            }
            options[i] = profile.label;
        }

        BaseDialogFragment dialogFragment = DialogFactory.create(true);
        dialogFragment.setItems(options, currentIndex, new ResolutionSelectListener(this, 11,
                profileOptions));
        dialogFragment.titleResId = R.string.video_resolution;
        dialogFragment.positiveListener = new DispatchCallback(10);
        dialogFragment.positiveTextResId = R.string.dlg_nv_btn_close;

        dialogFragment.show(getSupportFragmentManager(), "resolution chooser dlg");
    }

    /**
     * Preselects the entry whose key equals folderType, ignoring case, or the first entry if none
     * does. folderPaths gives the visible item texts.
     */
    public void showFolderPathDialog() {
        int index = 0;

        for (int i = 0; i < folderTypeKeys.size(); ++i) {
            String key = folderTypeKeys.get(i);
            if (folderType.equalsIgnoreCase(key)) {
                index = i;
                break;
            }
        }

        String[] items = folderPaths.toArray(new String[0]);
        BaseDialogFragment dialogFragment = DialogFactory.create(true);
        dialogFragment.setItems(items, index, new CallbackDispatcher(19, this));
        dialogFragment.titleResId = R.string.screen_capture_directory_title;
        dialogFragment.positiveListener = new DispatchCallback(12);
        dialogFragment.positiveTextResId = R.string.dlg_nv_btn_close;

        dialogFragment.show(getSupportFragmentManager(), "folder path chooser dlg");
    }

    /**
     * Flips the stored "ScreenOffStop" flag and sets the switch to the new value. Nothing happens
     * if the row is not currently in the list or has no checkbox.
     */
    public void toggleScreenOffStop() {
        View row = listView.findViewWithTag("SCREEN_OFF_STOP");
        if (row == null) return;
        SLSwitchBox checkboxView = row.findViewById(R.id.checkbox);
        if (checkboxView == null) return;

        SharedPrefs prefs = ScreenRecorderSettings.getInstance().prefs;
        boolean enable = !prefs.getBoolean("ScreenOffStop", false);
        checkboxView.setChecked(enable);
        prefs.putBoolean("ScreenOffStop", enable);
        // Re-binding reapplies the row's click listener and sets the switch again from the stored
        // preference, so that value decides the final state.
        bindScreenOffRow(row);
    }

    public void toggleShakeStop() {
        View row = listView.findViewWithTag("SHAKE_STOP");
        if (row == null) return;
        SLSwitchBox checkboxView = row.findViewById(R.id.checkbox);
        if (checkboxView == null) return;
        SharedPrefs prefs = ScreenRecorderSettings.getInstance().prefs;
        boolean enable = !prefs.getBoolean("ShakeStop", false);
        checkboxView.setChecked(enable);
        prefs.putBoolean("ShakeStop", enable);
        bindShakeRow(row);
    }

    /**
     * Uses shouldShowResult for the current state rather than reading "ShowResult" directly, and
     * stores the negation under "ShowResult".
     */
    public void toggleShowResult() {
        View row = listView.findViewWithTag("SHOW_RESULT");
        if (row == null) return;
        SLSwitchBox checkboxView = row.findViewById(R.id.checkbox);
        if (checkboxView == null) return;
        SharedPrefs prefs = ScreenRecorderSettings.getInstance().prefs;
        boolean enable = !ScreenRecorderSettings.getInstance().shouldShowResult();
        checkboxView.setChecked(enable);
        prefs.putBoolean("ShowResult", enable);
        bindShowResultRow(row);
    }

    /**
     * The switch shows on only when the preference is true (its default) and overlay permission is
     * granted. With the preference on but the permission missing, it shows off.
     */
    public final void bindCenterCountdownRow(@NonNull View row) {
        SharedPrefs prefs = ScreenRecorderSettings.getInstance().prefs;
        boolean isChecked = prefs.getBoolean("CountdownInCenterScreen", true);
        isChecked = isChecked && RomPermissionUtils.canDrawOverlaysCompat(this);

        // The divider is optional in the row layout, so it is hidden only when present.
        View divider = row.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        row.setOnClickListener(new MultiActionClickListener4(9, this));
        SLSwitchBox checkboxView = row.findViewById(R.id.checkbox);
        checkboxView.setChecked(isChecked);
    }

    /**
     * "Countdown" is stored in milliseconds with a 3000 default. Integer division turns 3000 into
     * 3 and 2500 into 2, while anything below 1000 gives 0.
     */
    public final void bindCountdownRow(@NonNull View row) {
        TextView subTextView = row.findViewById(R.id.text2);

        SharedPrefs prefs = ScreenRecorderSettings.getInstance().prefs;
        int interval = prefs.getInt("Countdown", 3000) / 1000;

        // A zero or negative interval shows the "off" label; otherwise a plural string is
        // formatted with the second count.
        if (interval <= 0) {
            subTextView.setText(R.string.feature_off);
        } else {
            subTextView.setText(getResources().getQuantityString(R.plurals.duration_seconds, interval,
                    interval));
        }
    }

    /**
     * The switch is checked when "ScreenOffStop" is false. The row label is the
     * keep-recording-when-screen-off text, so checked means the flag is not set.
     */
    public final void bindScreenOffRow(@NonNull View row) {
        SharedPrefs prefs = ScreenRecorderSettings.getInstance().prefs;
        boolean isScreenOff = prefs.getBoolean("ScreenOffStop", false);
        isScreenOff = !isScreenOff;

        View divider = row.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        row.setOnClickListener(new ClickDispatcher(12, this));
        SLSwitchBox checkboxView = row.findViewById(R.id.checkbox);
        checkboxView.setChecked(isScreenOff);
    }

    /**
     * Checked directly from "ShakeStop", default false, with its own click listener attached.
     */
    public final void bindShakeRow(@NonNull View row) {
        SharedPrefs prefs = ScreenRecorderSettings.getInstance().prefs;
        boolean isShake = prefs.getBoolean("ShakeStop", false);

        View divider = row.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        row.setOnClickListener(new CheckboxRowClickListener(10, this));
        SLSwitchBox checkboxView = row.findViewById(R.id.checkbox);
        checkboxView.setChecked(isShake);
    }

    /**
     * Besides the switch, shows the vip marker only while RemoteConfigMgr.isFeatureFourUnlocked is
     * true; onResume calls this again when that result changes.
     */
    public final void bindShowResultRow(@NonNull View row) {
        boolean isShow = ScreenRecorderSettings.getInstance().shouldShowResult();

        View divider = row.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        row.setOnClickListener(new ClockSevenClickListener(13, this));
        SLSwitchBox checkboxView = row.findViewById(R.id.checkbox);
        checkboxView.setChecked(isShow);

        View vipView = row.findViewById(R.id.vip);
        if (vipView != null) {
            vipView.setVisibility(
                    RemoteConfigMgr.isFeatureFourUnlocked() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final String getScreenName() {
        return "Screen_Record_Setting";
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000) {
            if (data == null) return;
            data.getData();
        }
    }

    /**
     * Builds the tag list once: an optional LIST row, SAVE_FOLDER only on mounted storage, then a
     * fixed sequence of rows ending with FLOATING_BUTTON_VISIBILITY.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The recorded video list row shows by default: with no intent, or an intent without
        // "listVisibility", this is true.
        boolean showRecordedVideoList = intent == null || intent.getBooleanExtra("listVisibility", true);

        setContentView(R.layout.activity_listview_base);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        listView = findViewById(R.id.listview);

        if (showRecordedVideoList) {
            items.add("LIST");
        }

        // The save folder settings and their row are prepared only when external storage reports
        // MEDIA_MOUNTED; otherwise folderType and customPath stay null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            folderType = ScreenRecorderSettings.getInstance().prefs.getString("FolderType",
                    "TYPE_DIRECTORY_DCIM");
            ScreenRecorderSettings pf = ScreenRecorderSettings.getInstance();
            String defaultDir = ScreenRecorderConfig.saveDirectory;
            customPath = pf.prefs.getString("CustomPath", defaultDir);

            // Clearing first keeps the parallel lists aligned at exactly one entry each.
            folderTypeKeys.clear();
            folderPaths.clear();
            folderTypeKeys.add("TYPE_DIRECTORY_DCIM");
            folderPaths.add(defaultDir);

            items.add("SAVE_FOLDER");
        }
        items.add("COUNTDOWN");
        items.add("COUNTDOWN_IN_CENTER_SCREEN");
        items.add("AUDIO_SOURCE");
        items.add("RESOLUTION");
        Context context = AppUtils.appContext;
        items.add("AD_SPACE");
        items.add("SHOW_RESULT");
        items.add("SCREEN_OFF_STOP");
        items.add("SHAKE_STOP");
        items.add("FLOATING_BUTTON_VISIBILITY");
        // The adapter gets the same items list, so the row order is the order of the add calls
        // above.
        adapter = new SettingsAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // Caches the unlock state so onResume can spot changes made while the activity was in the
        // background.
        vipEnabled = RemoteConfigMgr.isFeatureFourUnlocked();

        // Passes the center-countdown badge key to BadgeInfo.viewBadge; the adapter shows that
        // row's badge only while BadgeInfo.isShowBadge returns true for the key.
        BadgeInfo.viewBadge(this, "BADGE_LIST_COUNTDOWN_IN_CENTER_SCREEN");
    }

    /**
     * Detaches the adapter and drops the list reference; onResume checks listView for null before
     * using it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }

    }

    /**
     * Handles two things on return: refreshing the SHOW_RESULT row if the unlock state changed,
     * and finishing a center-countdown toggle that was waiting on overlay permission.
     */
    @Override
    public void onResume() {
        super.onResume();

        boolean isEnabled = RemoteConfigMgr.isFeatureFourUnlocked();
        if (isEnabled != vipEnabled) {
            vipEnabled = isEnabled;

            if (listView != null) {
                View row = listView.findViewWithTag("SHOW_RESULT");
                if (row != null) {
                    bindShowResultRow(row);
                }
            }

        }

        // The flag is cleared before checking, so the retry happens at most once per request. If
        // permission is still denied, the setting stays off with no further prompt.
        if (overlayPending) {
            overlayPending = false;
            if (RomPermissionUtils.canDrawOverlaysCompat(this)) {
                // The stored preference is still false at this point, so the toggle takes its
                // enabling branch and turns the setting on.
                toggleCountdownInCenter();
            }
        }
    }

    public void onDirectoryPicked(String uri) {

    }

    /**
     * The stored "AudioSource" value is used as the index: 0 selects no sound and 1 (the default)
     * selects microphone, matching setAudioSourceText.
     */
    public void showAudioSourceDialog() {
        int selectedIndex = ScreenRecorderSettings.getInstance().prefs.getInt("AudioSource", 1);
        String[] stringArray = new String[]{getString(R.string.audio_source_no_sound),
                getString(R.string.audio_source_mic)};

        BaseDialogFragment dialogFragment = DialogFactory.create(true);
        dialogFragment.setItems(stringArray, selectedIndex, new RecorderSettingsListener(this));
        dialogFragment.titleResId = R.string.audio_source;
        dialogFragment.positiveListener = new DispatchCallback(14);
        dialogFragment.positiveTextResId = R.string.dlg_nv_btn_close;

        dialogFragment.show(getSupportFragmentManager(), "audio source chooser dlg");
    }

    /**
     * Turning off happens at once. Turning on without overlay permission stores nothing, requests
     * the permission, sets overlayPending and returns; onResume calls this method again.
     */
    public void toggleCountdownInCenter() {
        View row = listView.findViewWithTag("COUNTDOWN_IN_CENTER_SCREEN");
        if (row == null) return;

        SLSwitchBox checkboxView = row.findViewById(R.id.checkbox);
        if (checkboxView == null) return;

        SharedPrefs prefs = ScreenRecorderSettings.getInstance().prefs;
        String tips;
        // Default true matches bindCenterCountdownRow, so an unset preference counts as on and the
        // first toggle turns it off.
        if (prefs.getBoolean("CountdownInCenterScreen", true)) {
            checkboxView.setChecked(false);
            prefs.putBoolean("CountdownInCenterScreen", false);
        } else {
            if (!RomPermissionUtils.canDrawOverlaysCompat(this)) {
                tips = getString(R.string.count_down_center_in_screen);
                AppUtils.requestOverlayPermission(this, tips, true);
                overlayPending = true;
                return;
            }
            checkboxView.setChecked(true);
            prefs.putBoolean("CountdownInCenterScreen", true);
        }
        // Re-binding reapplies the overlay-permission check to the switch state.
        bindCenterCountdownRow(row);
    }

    /**
     * Converts the stored milliseconds to whole seconds, e.g. 3000 becomes 3, before handing them
     * to the countdown dialog together with a RecorderSettingsListener for this activity.
     */
    public void showCountdownDialog() {
        SharedPrefs prefs = ScreenRecorderSettings.getInstance().prefs;
        int currIntervalSeconds = prefs.getInt("Countdown", 3000) / 1000;
        RecorderSettingsListener listener = new RecorderSettingsListener(this);
        CountdownSettingDialogFragment.show2(getSupportFragmentManager(), currIntervalSeconds, listener);
    }


    /**
     * Renders each tag in the activity's items list as a row, binding each through the activity's
     * bind and label methods. It holds the activity only weakly, so the activity is not kept alive
     * by the adapter.
     */
    public static final class SettingsAdapter extends BaseAdapter {
        public static final int DEFAULT_TAG = 0;
        public final WeakReference<ScreenRecorderSettingActivity> activityRef;
        public final LayoutInflater inflater;
        public final List<String> items;
        public final Resources resources;
        /**
         * Inflated once and reused for every AD_SPACE request, so that row keeps the same view
         * across refreshes.
         */
        public View adView;

        public SettingsAdapter(ScreenRecorderSettingActivity activity, ArrayList items) {
            this.activityRef = new WeakReference<>(activity);
            this.items = items;
            this.inflater = LayoutInflater.from(activity);
            this.resources = activity.getResources();
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final boolean isEnabled(int position) {
            return true;
        }

        /**
         * Builds a fresh row for each call, ignoring convertView, except the cached ad view. The
         * tag string picks the layout and binder, compared case-insensitively. An unknown tag
         * yields null.
         */
        @Override
        public final View getView(int position, View convertView, @NonNull ViewGroup parent) {
            String tag = items.get(position);

            View itemView = null;
            ScreenRecorderSettingActivity activity = activityRef.get();


            if (tag.equalsIgnoreCase("AD_SPACE")) {
                if (adView == null) {
                    adView = inflater.inflate(R.layout.ad_space, parent, false);
                }
                itemView = adView;
            } else if (tag.equalsIgnoreCase("SHOW_RESULT")) {
                String text = resources.getString(R.string.show_recording_after_stop);
                itemView = createCheckboxRow(parent, text);
                activity.bindShowResultRow(itemView);
            } else if (tag.equalsIgnoreCase("SAVE_FOLDER")) {
                String text = resources.getString(R.string.screen_capture_directory_title);
                itemView = createTwoLineRow(text);
                TextView subTextView = itemView.findViewById(R.id.text2);
                // The subtitle is the activity's customPath, which onCreate set from the
                // "CustomPath" preference.
                subTextView.setText(activity.customPath);
            } else if (tag.equalsIgnoreCase("COUNTDOWN")) {
                String text = resources.getString(R.string.screen_capture_countdown);
                itemView = createTwoLineRow(text);
                activity.bindCountdownRow(itemView);
            } else if (tag.equalsIgnoreCase("COUNTDOWN_IN_CENTER_SCREEN")) {
                String text = resources.getString(R.string.count_down_center_in_screen);
                itemView = createCheckboxRow(parent, text);
                activity.bindCenterCountdownRow(itemView);
                // The badge view stays in its layout default state unless BadgeInfo reports the
                // badge for this key should show.
                if (BadgeInfo.isShowBadge(AppUtils.appContext,
                        "BADGE_LIST_COUNTDOWN_IN_CENTER_SCREEN")) {
                    itemView.findViewById(R.id.badge).setVisibility(View.VISIBLE);
                }
            } else if (tag.equalsIgnoreCase("AUDIO_SOURCE")) {
                String text = resources.getString(R.string.audio_source);
                itemView = createTwoLineRow(text);
                ScreenRecorderSettingActivity.setAudioSourceText(itemView);
            } else if (tag.equalsIgnoreCase("FLOATING_BUTTON_VISIBILITY")) {
                String text = resources.getString(R.string.floating_shortcut);
                itemView = createTwoLineRow(text);
                ScreenRecorderSettingActivity.setFloatingButtonText(itemView);
            } else if (tag.equalsIgnoreCase("RESOLUTION")) {
                String text = resources.getString(R.string.video_resolution);
                itemView = createTwoLineRow(text);
                // Shows the label ScreenRecorderConfig gives for the stored quality, with the same
                // -1000 default used by showResolutionDialog.
                int savedQuality = ScreenRecorderSettings.getInstance().prefs.getInt("Resolution", -1000);
                TextView subTextView = itemView.findViewById(R.id.text2);
                subTextView.setText(ScreenRecorderConfig.getQualityLabel(savedQuality));
            } else if (tag.equalsIgnoreCase("SCREEN_OFF_STOP")) {
                String text = resources.getString(R.string.keep_recording_screen_off);
                itemView = createCheckboxRow(parent, text);
                activity.bindScreenOffRow(itemView);
            } else if (tag.equalsIgnoreCase("SHAKE_STOP")) {
                String text = resources.getString(R.string.shake_stop_recording);
                itemView = createCheckboxRow(parent, text);
                activity.bindShakeRow(itemView);
            } else if (tag.equalsIgnoreCase("LIST")) {
                String text = resources.getString(R.string.recorded_video_list);
                itemView = (ViewGroup) inflater.inflate(R.layout.listitem_1linetext, parent, false);
                TextView textView = itemView.findViewById(R.id.text1);
                textView.setText(text);
            }

            if (itemView != null) {
                // Tagging the row with its key lets the toggle methods and onResume find it later
                // through findViewWithTag.
                itemView.setTag(tag);

                // Schedules a DelayedRowUpdate on the parent 5 ms later, built with the activity,
                // the code 9 and this row's tag.
                parent.postDelayed(new DelayedRowUpdate(activity, 9, tag), 5);

            }

            return itemView;
        }


        /**
         * Inflates the two-line layout without a parent, sets the title and blanks the subtitle;
         * the caller fills the subtitle afterwards.
         */
        public final ViewGroup createTwoLineRow(String title) {
            ViewGroup row = (ViewGroup) inflater.inflate(R.layout.listitem_2linetext, null);
            TextView titleView = row.findViewById(R.id.text1);
            titleView.setText(title);
            TextView subTextView = row.findViewById(R.id.text2);
            subTextView.setText("");
            return row;
        }

        /**
         * Inflates the checkbox layout against the parent without attaching it, so the list can
         * add it itself; the switch state is set afterwards by the row's bind method.
         */
        public final ViewGroup createCheckboxRow(@NonNull ViewGroup parent, String title) {
            ViewGroup row = (ViewGroup) inflater.inflate(R.layout.listitem_1linetext_checkbox, parent,
                    false);
            TextView titleView = row.findViewById(R.id.text1);
            titleView.setText(title);
            return row;
        }

    }
}
