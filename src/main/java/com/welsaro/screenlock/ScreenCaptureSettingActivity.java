/*
 * Builds a settings screen for screen capture as a ListView. onCreate chooses the rows as string
 * keys in items, in display order, and OptionAdapter renders them. getView tags each row with its
 * key, and the toggle methods and onResume find rows again with findViewWithTag to flip a stored
 * preference and rebind the row in place. When a toggle first needs a system permission, it sets a
 * pending flag and returns; onResume checks that flag when the user comes back and finishes the
 * change. The dialog and picker methods open choosers for the countdown, file format and save
 * folder.
 */
package com.welsaro.screenlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.welsaro.base.badge.BadgeInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.widget.SLSwitchBox;

import app.accessibility.RomPermissionUtils;
import androidx.appcompat.app.ActionBar;
import app.base.BaseDialogFragment;
import app.base.ItemClickListener;
import app.camera.ActionDispatcher;
import app.camera.ActionRunnable;
import app.camera.DispatchCallback;
import app.camera.DispatchRunnable;
import config.ConfigMgr;
import dialog.DialogFactory;
import app.ui.input.ClockSevenClickListener;
import input.RowClickListener;
import app.ui.BaseActivity;
import app.ui.DispatchClickListener;
import app.ui.FolderOptionClickListener;
import app.ui.MediaBrowserResultActivity;
import app.util.AppSettings;
import app.util.AppUtils;

import java.util.ArrayList;

@SuppressLint("Registered")
public class ScreenCaptureSettingActivity extends BaseActivity {

    public static final int ZERO_VALUE = 0;
    public ListView listView;
    public OptionAdapter adapter;
    /**
     * Row keys in display order, held as Strings in a raw list; getView casts each entry to
     * String, and getCount is the list's size.
     */
    public final ArrayList items = new ArrayList();
    /**
     * folderTypes and folderPaths are parallel lists: the type at index i pairs with the path at
     * the same index. Both are filled in onCreate only when external storage is mounted.
     */
    public final ArrayList<String> folderTypes = new ArrayList<>();
    public final ArrayList<String> folderPaths = new ArrayList<>();
    public String folderType;
    /**
     * Path shown by the save folder row. onCreate reads it from preferences with the pictures path
     * as the default; it stays null when storage is not mounted, and in that case the row is not
     * added.
     */
    public String customPath;

    public boolean isVip;
    /**
     * Each flag is set when a toggle has sent the user to a system settings screen; onResume
     * clears the flag and carries out the deferred step.
     */
    public boolean pendingBypassRefresh = false;
    public boolean pendingOverlayRefresh = false;
    public final FolderOptionClickListener itemClickListener = new FolderOptionClickListener(this);

    @Override
    public final String getScreenName() {
        return "Screen_Capture_Setting";
    }

    public final class OptionAdapter extends BaseAdapter {

        public final ScreenCaptureSettingActivity owner = ScreenCaptureSettingActivity.this;
        public final LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * The ad row is inflated once, and getView returns this same view instance on every later
         * call for that row.
         */
        public View adView;

        /**
         * Builds a two-line row with the given title and an empty summary; the bind method for
         * that row fills in the summary afterward.
         */
        public final ViewGroup createTextRow(String title) {
            ViewGroup cell = (ViewGroup) inflater.inflate(R.layout.listitem_2linetext, null);
            ((TextView)cell.findViewById(R.id.text1)).setText(title);
            ((TextView)cell.findViewById(R.id.text2)).setText("");
            return cell;
        }

        /**
         * Ignores convertView and inflates a fresh row on each call, except for the cached ad row.
         * It chooses the layout and bind method by comparing the key case-insensitively, and an
         * unknown key yields null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Resources res = getResources();
            View rowView = null;
            final String item = (String) items.get(position);

            if (item.equalsIgnoreCase("AD_SPACE")) {
                if (adView == null) {
                    adView = inflater.inflate(R.layout.ad_space, parent, false);
                }
                rowView = adView;

            } else if (item.equalsIgnoreCase("BYPASS_WARNING_MSG")) {
                final String title = res.getString(R.string.bypass_system_warning_message);
                final String summary = res.getString(R.string.disable_screenshot_warning_message);

                ViewGroup cell = (ViewGroup) inflater.inflate(R.layout.listitem_2linetext_checkbox, null, false);
                ((TextView) cell.findViewById(R.id.text1)).setText(title);
                ((TextView) cell.findViewById(R.id.text2)).setText(summary);
                bindBypassWarningRow(cell);
                rowView = cell;

            } else if (item.equalsIgnoreCase("SHOW_RESULT")) {
                final String title = res.getString(R.string.show_screenshot_after_taking);

                ViewGroup cell = (ViewGroup) inflater.inflate(R.layout.listitem_1linetext_checkbox, parent, false);
                ((TextView) cell.findViewById(R.id.text1)).setText(title);
                bindShowResultRow(cell);
                rowView = cell;


            } else if (item.equalsIgnoreCase("SAVE_FOLDER")) {

                final String title = res.getString(R.string.screen_capture_directory_title);

                ViewGroup cell = createTextRow(title);
                bindSaveFolderRow(cell);
                rowView = cell;

            } else if (item.equalsIgnoreCase("COUNTDOWN")) {
                final String title = res.getString(R.string.screen_capture_countdown);

                ViewGroup cell = createTextRow(title);
                bindCountdownRow(cell);
                rowView = cell;

            } else if (item.equalsIgnoreCase("COUNTDOWN_IN_CENTER")) {
                final String title = res.getString(R.string.count_down_center_in_screen);

                ViewGroup cell = (ViewGroup) inflater.inflate(R.layout.listitem_1linetext_checkbox, parent, false);
                ((TextView) cell.findViewById(R.id.text1)).setText(title);
                bindCountdownCenterRow(cell);
                rowView = cell;
                // The badge is switched to visible only here, when BadgeInfo reports it for this
                // key; onCreate separately passes the same key to BadgeInfo.viewBadge.
                if (BadgeInfo.isShowBadge(AppUtils.appContext, "BADGE_LIST_COUNTDOWN_IN_CENTER_SCREEN")){
                    cell.findViewById(R.id.badge).setVisibility(View.VISIBLE);
                }

            } else if (item.equalsIgnoreCase("FILE_FORMAT")) {
                final String title = res.getString(R.string.image_file_format);

                ViewGroup cell = createTextRow(title);
                bindFileFormat(cell);
                rowView = cell;

            } else if (item.equalsIgnoreCase("LIST")) {
                final String title = res.getString(R.string.screenshot_list);

                ViewGroup cell = (ViewGroup) inflater.inflate(R.layout.listitem_1linetext, null, false);
                ((TextView) cell.findViewById(R.id.text1)).setText(title);
                rowView = cell;
            }

            // Tagging the row with its key is what lets findViewWithTag in the toggle methods and
            // onResume find it later. A DispatchRunnable carrying the key is then posted on the
            // parent with a 5 ms delay.
            if (rowView != null) {
                rowView.setTag(item);
                parent.postDelayed(new DispatchRunnable(this,11,item), 5);
            }
            return rowView;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }

    /**
     * Puts the stored show-result flag on the switch and hides the divider. The vip marker is
     * shown only while RemoteConfigMgr reports the feature unlocked, and onResume calls this
     * method again when that state changes.
     */
    public final void bindShowResultRow(View rowView) {
        boolean value = AppSettings.getInstance().isShowResult();
        View divider1 = rowView.findViewById(R.id.divider);
        if (divider1 != null) {
            divider1.setVisibility(View.GONE);
        }
        rowView.setOnClickListener(new RowClickListener(12, this));
        ((SLSwitchBox) rowView.findViewById(R.id.checkbox)).setChecked(value);
        View vipView = rowView.findViewById(R.id.vip);
        if (vipView != null) {
            vipView.setVisibility(RemoteConfigMgr.isFeatureThreeUnlocked()
                    ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Static because it reads only AppSettings. With custom capture on, a stored format of 1 shows
     * PNG and any other value shows JPEG; for example, 0 gives JPEG. With custom capture off, the
     * summary shows the system default text.
     */
    public static void bindFileFormat(View cell) {
        if (AppSettings.getInstance().isCustomCaptureEnabled()) {
            boolean isPng = AppSettings.getInstance().getFileFormat() == 1;
            if (isPng) {
                ((TextView) cell.findViewById(R.id.text2)).setText("PNG");
            } else {
                ((TextView) cell.findViewById(R.id.text2)).setText("JPEG");
            }
        } else {
            ((TextView) cell.findViewById(R.id.text2)).setText(R.string.use_system_default);
        }
    }

    /**
     * The switch is checked when custom capture is off, the inverse of isCustomCaptureEnabled. A
     * null row is ignored.
     */
    public final void bindBypassWarningRow(View rowView) {
        if (rowView == null) {
            return;
        }
        boolean value = !AppSettings.getInstance().isCustomCaptureEnabled();
        View divider1 = rowView.findViewById(R.id.divider);
        if (divider1 != null) {
            divider1.setVisibility(View.GONE);
        }
        rowView.setOnClickListener(new ClockSevenClickListener(10, this));
        ((SLSwitchBox) rowView.findViewById(R.id.checkbox)).setChecked(value);
    }

    public final void bindSaveFolderRow(final View rowView) {
        // The custom path appears only when custom capture is enabled and the app's accessibility
        // service is on; otherwise the row reads as the system default.
        boolean value = AppSettings.getInstance().isCustomCaptureEnabled() && AppUtils.isAppAccessibilityEnabled();
        if (value) {
            ((TextView) rowView.findViewById(R.id.text2)).setText(customPath);
        } else {
            ((TextView) rowView.findViewById(R.id.text2)).setText(R.string.use_system_default);
        }
    }

    public final void bindCountdownCenterRow(final View rowView) {
        // Checked only when the stored preference (default true) is set and overlay drawing is
        // permitted; without the permission the switch shows off whatever is stored.
        boolean value = AppSettings.getInstance().prefs.getBoolean("ScreenCaptureCountdownInCenter", true);
        value = value && RomPermissionUtils.canDrawOverlaysCompat(ScreenCaptureSettingActivity.this);
        View divider1 = rowView.findViewById(R.id.divider);
        if (divider1 != null) {
            divider1.setVisibility(View.GONE);
        }
        rowView.setOnClickListener(new DispatchClickListener(9,this));
        ((SLSwitchBox) rowView.findViewById(R.id.checkbox)).setChecked(value);
    }

    public final void bindCountdownRow(final View cell) {
        final TextView infoView = cell.findViewById(R.id.text2);
        // Integer division truncates: 3500 ms gives 3 seconds, and anything under 1000 ms gives 0,
        // which shows the off text instead of a plural duration.
        final int seconds = AppSettings.getInstance().getCountdownMillis() / 1000;

        if (seconds <= 0) {
            infoView.setText(R.string.feature_off);
        } else {
            String str = getResources().getQuantityString(R.plurals.duration_seconds, seconds,
                    seconds);
            infoView.setText(str);
        }
    }

    /**
     * Starts ScreenCaptureSettingVariantActivity, not this class, and passes listVisibility.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it. The fade transition applies
     * only when the context is an Activity, because overridePendingTransition belongs to Activity.
     */
    public static void launch(Context context, boolean listVisibility) {
        Intent intent = new Intent(context, ScreenCaptureSettingVariantActivity.class);
        intent.putExtra("listVisibility", listVisibility);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to showing the list row when the intent or the extra is absent.
        boolean listVisibility = true;

        Intent intent = getIntent();
        if (intent != null) {
            listVisibility = intent.getBooleanExtra("listVisibility", true);
        }

        setContentView(R.layout.activity_listview_base);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        listView = findViewById(R.id.listview);

        // Rows are appended in display order, so the list row comes first when it is requested.
        if (listVisibility) {
            items.add("LIST");
        }

        // The folder settings and the save folder row need mounted external storage; otherwise
        // customPath and the folder lists stay unset and that row is skipped.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            folderType = AppSettings.getInstance().prefs.getString("ScreenCaptureFolderType",
                    "TYPE_DIRECTORY_PICTURES");

            customPath = AppSettings.getInstance().prefs.getString("ScreenCaptureCustomPath",
                    AppSettings.picturesPath);

            folderTypes.clear();
            folderPaths.clear();
            folderTypes.add("TYPE_DIRECTORY_PICTURES");
            folderPaths.add(AppSettings.picturesPath);

            folderTypes.add("TYPE_DIRECTORY_DCIM");
            folderPaths.add(AppSettings.dcimPath);

            folderTypes.add("TYPE_DIRECTORY_ROOT");
            folderPaths.add(AppSettings.rootPath);

            items.add("SAVE_FOLDER");
        }

        items.add("FILE_FORMAT");
        items.add("COUNTDOWN");
        items.add("COUNTDOWN_IN_CENTER");
        Context appContext = AppUtils.appContext;
        items.add("AD_SPACE");
        // The bypass row is offered only on Android 10 (API 29) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            items.add("BYPASS_WARNING_MSG");
        }

        // The remote config value defaults to 1, so the row is shown unless the config holds some
        // other value.
        Boolean isSetingListShowResultEnabled = ConfigMgr.getInstance().getConfigLong("v1_screen_capture_result", 1L) == 1L;
        if (isSetingListShowResultEnabled) {
            items.add("SHOW_RESULT");
        }

        // The adapter is created only after items is complete, since getCount reads its size.
        adapter = new OptionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // Stored here so that onResume can detect a change in unlock state that happened while
        // this screen was away.
        isVip = RemoteConfigMgr.isFeatureThreeUnlocked();
        BadgeInfo.viewBadge(this, "BADGE_LIST_COUNTDOWN_IN_CENTER_SCREEN");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter and clearing the field drop the list's references when the
        // activity ends.
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the show-result row depends on unlock state, so only that row is rebound on a
        // change, and only if it is currently attached under the list.
        boolean isVipNow = RemoteConfigMgr.isFeatureThreeUnlocked();
        if (isVipNow != isVip) {
            isVip = isVipNow;
            if (listView != null) {
                View showResultsRow = listView.findViewWithTag("SHOW_RESULT");
                if (showResultsRow != null) {
                    bindShowResultRow(showResultsRow);
                }
            }
        }

        // The deferred bypass step runs through an ActionRunnable posted 500 ms later on a new
        // Handler bound to the calling thread's looper.
        if (pendingBypassRefresh) {
            pendingBypassRefresh = false;
            Handler mHandler = new Handler();
            mHandler.postDelayed(new ActionRunnable(21, this),500);
        }
        // The center countdown toggle is retried only if overlay permission is now granted. If it
        // is still missing, the flag has already been cleared, so nothing repeats.
        if (pendingOverlayRefresh) {
            pendingOverlayRefresh = false;
            if (RomPermissionUtils.canDrawOverlaysCompat(ScreenCaptureSettingActivity.this)) {
                toggleCountdownCenter();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (data == null) {
                return;
            }
            // The chosen location is read but not used here.
            data.getData();
        }
    }

    public void onFolderChosen(String path) {
    }

    /**
     * Flips the bypass setting. Turning it on (custom capture currently off) writes true at once.
     * Turning it off needs the accessibility service, so without it the method opens accessibility
     * setup, sets pendingBypassRefresh and returns before changing anything.
     */
    public void toggleBypassWarning() {
        View rowView = listView.findViewWithTag("BYPASS_WARNING_MSG");
        if (rowView == null) {
            return;
        }

        SLSwitchBox chkBox = rowView.findViewById(R.id.checkbox);
        if (chkBox == null) {
            return;
        }
        if (!AppSettings.getInstance().isCustomCaptureEnabled()) {
            chkBox.setChecked(true);
            AppSettings.getInstance().prefs.putBoolean("ScreenCaptureWarning", true);
        }
        else {
            if (!AppUtils.isAppAccessibilityEnabled()) {
                pendingBypassRefresh = true;
                AppUtils.openAccessibilitySetup(AppUtils.appContext, this.getString(R.string.bypass_system_warning_message), false);
                return;
            }
            chkBox.setChecked(false);
            AppSettings.getInstance().prefs.putBoolean("ScreenCaptureWarning", false);
        }
        // Re-derives the switch from AppSettings, then asks the adapter to redraw all rows.
        bindBypassWarningRow(rowView);
        adapter.notifyDataSetChanged();
    }

    /**
     * Branches on the stored preference (default true), not on the switch. A true value is
     * switched off at once. Switching on first needs overlay permission, which is requested with
     * pendingOverlayRefresh set so that onResume retries.
     */
    public void toggleCountdownCenter() {
        View rowView = listView.findViewWithTag("COUNTDOWN_IN_CENTER");
        if (rowView == null) {
            return;
        }
        SLSwitchBox chkBox = (SLSwitchBox) rowView.findViewById(R.id.checkbox);
        if (chkBox == null) {
            return;
        }

        if (AppSettings.getInstance().prefs.getBoolean("ScreenCaptureCountdownInCenter", true)) {
            chkBox.setChecked(false);
            AppSettings.getInstance().prefs.putBoolean("ScreenCaptureCountdownInCenter", false);
        }
        else{
            if (!RomPermissionUtils.canDrawOverlaysCompat(ScreenCaptureSettingActivity.this)) {
                AppUtils.requestOverlayPermission(ScreenCaptureSettingActivity.this,
                        ScreenCaptureSettingActivity.this.getString(R.string.count_down_center_in_screen), true);
                pendingOverlayRefresh = true;
                return;
            }

            chkBox.setChecked(true);
            AppSettings.getInstance().prefs.putBoolean("ScreenCaptureCountdownInCenter", true);
        }
        bindCountdownCenterRow(rowView);
    }

    public void toggleShowResult() {
        View showResultsRow = listView.findViewWithTag("SHOW_RESULT");
        if (showResultsRow == null) {
            return;
        }

        // The switch is looked up as a SwitchCompat and cast to SLSwitchBox only after the null
        // check.
        SwitchCompat maybeChkBox = showResultsRow.findViewById(R.id.checkbox);
        if (maybeChkBox == null) {
            return;
        }
        SLSwitchBox chkBox = (SLSwitchBox) maybeChkBox;
        // Writes the inverse of the current value under ScreenCaptureResult, then rebinds so that
        // the vip marker is refreshed as well.
        boolean currentValue = AppSettings.getInstance().isShowResult();
        chkBox.setChecked(!currentValue);
        AppSettings.getInstance().prefs.putBoolean("ScreenCaptureResult", !currentValue);
        bindShowResultRow(showResultsRow);
    }

    public void showCountdownDialog() {
        // The dialog is given whole seconds, using the same truncating division as
        // bindCountdownRow.
        int seconds = AppSettings.getInstance().getCountdownMillis() / 1000;
        CountdownSettingDialogFragment.show2(getSupportFragmentManager(), seconds,
                new ItemClickListener(18,this));
    }

    /**
     * The stored format indexes the choices {JPEG, PNG}. With custom capture off, only the system
     * default entry is listed, so the selected index is forced to 0 to stay within that
     * one-element array.
     */
    public void showFileFormatChooser() {
        int defIndex = AppSettings.getInstance().getFileFormat();
        String[] items;

        if (AppSettings.getInstance().isCustomCaptureEnabled()) {
            items = new String[]{"JPEG", "PNG"};
        } else {
            items = new String[]{getString(R.string.use_system_default)};
            defIndex = 0;
        }

        BaseDialogFragment dlg = DialogFactory.create(true);
        dlg.setItems(items, defIndex, new ActionDispatcher(17,this));
        dlg.titleResId = R.string.image_file_format;
        dlg.positiveListener = new DispatchCallback(9);
        dlg.positiveTextResId = R.string.dlg_nv_btn_close;
        dlg.showSafely(this.getSupportFragmentManager(), "file extension chooser dlg");
    }

    /**
     * Opens the media browser at the current screen capture folder.
     */
    public void showFolderPicker() {
        MediaBrowserResultActivity.startBrowser(ScreenCaptureSettingActivity.this, AppUtils.getScreenCaptureFolder(), "", true, false);
    }
}
