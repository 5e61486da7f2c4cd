/*
 * Shows a list of miscellaneous settings (transparent app icon, admin lock, native volume control,
 * tour and ads reset, icon import and removal) with an ad row and a trailing spacer. The itemKeys
 * order sets the row order, and ItemListAdapter builds each row from its key and tags the row view
 * with that key, so the toggle methods find visible rows with findViewWithTag. Importing icons
 * runs in steps: the folder-picker result is walked recursively into the iconFiles queue, a
 * confirmation dialog shows the count, and loadIconBitmap then converts one file at a time, taking
 * the next from the front of the queue after each success or failure. Admin lock makes a round
 * trip through DevicePolicySetupActivity, using adminLockResume to re-check admin status in
 * onResume.
 */
package com.welsaro.screenlock;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.DebugLog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.widget.SLSwitchBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.documentfile.provider.DocumentFile;
import app.base.BaseDialogFragment;
import app.base.ItemClickListener;
import dialog.DialogFactory;
import app.ui.input.MultiActionClickListener;
import app.accessibility.SharedPrefs;
import app.camera.DispatchRunnable2;
import app.camera.DispatchTask;
import app.camera.MultiModeHandler;
import logging.ErrorLogger;
import app.ui.BaseActivity;
import app.ui.DispatchClickListener;
import app.ui.CheckboxRowClickListener;
import app.ui.SettingItemClickListener;
import app.util.AppSettings;
import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class SimiLabActivity extends BaseActivity {

    /**
     * These keys are both row identifiers and view tags; the adapter compares them
     * case-insensitively.
     */
    private static final String KEY_TRANSPARENT_APP_ICON = "TRANSPARENT_APP_ICON";
    private static final String KEY_ADMIN_LOCK = "ADMIN_LOCK";
    private static final String KEY_NATIVE_VOLUME_CONTROL = "BOOM_NATIVE_VOLUME_CONTROL";
    private static final String KEY_RESET_TOUR_GUIDE = "REST_TOUR_GUIDE";
    private static final String KEY_RESET_ADS = "REST_ADS";
    private static final String KEY_IMPORT_ICONS = "IMPORT_ICONS";
    private static final String KEY_REMOVE_IMPORTED_ICONS = "REMOVE_IMPORTED_ICONS";
    private static final String KEY_AD_SPACE = "AD_SPACE";
    private static final String KEY_FAKE_ITEM_END = "FAKE_ITEM_END";

    public static final int ZERO_INDEX;

    static {
        ZERO_INDEX = 0;
    }

    /**
     * Request code matched in onActivityResult to recognise the folder-picker result.
     */
    private static final int PICK_FOLDER_REQUEST_CODE = 550000;

    public ListView listView;
    public ItemListAdapter adapter;

    /**
     * Set just before launching DevicePolicySetupActivity, so onResume can tell it is returning
     * from that setup.
     */
    public boolean adminLockResume;

    /**
     * Holds the String keys in row order; getCount and getView index into it directly.
     */
    public final ArrayList itemKeys = new ArrayList();
    /**
     * Runs delayed row refreshes; onDestroy clears it so nothing runs after the activity is gone.
     */
    public final Handler handler7 = new Handler();

    /**
     * Square pixel size that imported icons are scaled to fit, set in onCreate.
     */
    public int iconMaxSize;
    /**
     * Queue of image files waiting to be imported; collectImageFiles appends, and loadIconBitmap
     * takes from index 0.
     */
    public final ArrayList<DocumentFile> iconFiles = new ArrayList<DocumentFile>();

    @Override
    public final String getScreenName() {
        return "SimiLab";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listview_base);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        final int iconSize = getResources().getDimensionPixelSize(R.dimen.launcher_icon_size);
        final int iconMaxScale = getResources().getInteger(R.integer.icon_max_size);
        // Multiplying before dividing keeps integer precision: with a 48 px launcher icon and a
        // scale of 150, the result is 150 * 48 / 100 = 72 px.
        this.iconMaxSize = iconMaxScale * iconSize / 100;

        listView = (ListView) findViewById(R.id.listview);

        // Rows appear in this order, with the ad space and the end spacer last.
        itemKeys.add(KEY_TRANSPARENT_APP_ICON);
        itemKeys.add(KEY_ADMIN_LOCK);
        itemKeys.add(KEY_NATIVE_VOLUME_CONTROL);
        itemKeys.add(KEY_RESET_TOUR_GUIDE);
        itemKeys.add(KEY_RESET_ADS);
        itemKeys.add(KEY_IMPORT_ICONS);
        itemKeys.add(KEY_REMOVE_IMPORTED_ICONS);
        itemKeys.add(KEY_AD_SPACE);
        itemKeys.add(KEY_FAKE_ITEM_END);

        adapter = new ItemListAdapter();
        listView.setAdapter(adapter);

        // clickListener is a field initializer, so it already exists when onCreate runs.
        listView.setOnItemClickListener(clickListener);
    }

    @Override
    public final void onActivityResult(int requestCode,
                                       int resultCode,
                                       Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        if (requestCode == PICK_FOLDER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Try to use the returned uri for our action
                final Uri treeUri = result.getData();
                if (treeUri == null) return;

                // Update the access permissions
                final int takeFlags =
                        (result.getFlags() &
                                (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                // Loop through list of files/directories
                String treeDocId = DocumentsContract.getTreeDocumentId(treeUri);
                // The tree's root document is resolved first so the walk starts at the chosen
                // folder.
                Uri treeDocUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, treeDocId);
                DocumentFile directory = DocumentFile.fromTreeUri(SimiLabActivity.this, treeDocUri);
                collectImageFiles(directory);
                final int iconCount = iconFiles.size();
                if(iconCount > 0) {
                    BaseDialogFragment dlg = DialogFactory.create(false);
                    // The displayed path keeps the text after the first colon; for example,
                    // "/tree/primary:Pictures/Icons" becomes "Pictures/Icons". With no colon,
                    // indexing [1] throws and the full path is kept.
                    String message = getString(R.string.import_icons_message, iconCount);
                    String path = treeUri.getPath();
                    try {
                        File f = new File(path);
                        path = f.getPath().split(":")[1];
                    }
                    catch (Exception e) {
                    }
                    path = ErrorLogger.join(message, "\n\n", path);
                    dlg.messageText = path;
                    // The OK label sits on the negative button with ItemClickListener(20, ...),
                    // and the Cancel label on the positive button with MultiModeHandler(8).
                    dlg.setNegativeButton(android.R.string.ok, new ItemClickListener(20, SimiLabActivity.this), true);
                    dlg.positiveListener = new MultiModeHandler(8);
                    dlg.positiveTextResId = android.R.string.cancel;
                    dlg.showSafely(getSupportFragmentManager(), "choose folder dlg");
                }
                else {
                    // An empty folder, or one with no image types, only shows a toast.
                    AppUtils.showNotificationToast(getString(R.string.no_files));
                }
            }
        }
    }

    /**
     * Walks depth-first, adding files whose MIME type contains "image" in any case; null nodes and
     * files with an empty or null type are skipped.
     */
    public final void collectImageFiles(DocumentFile fileOrDir) {

        if(fileOrDir == null) return;

        if(fileOrDir.isDirectory()) {
            DocumentFile[] children = fileOrDir.listFiles();
            for(DocumentFile o: children) {
                collectImageFiles(o);
            }
        }
        else {
            String type = fileOrDir.getType();
            if (!TextUtils.isEmpty(type) && type.toLowerCase(Locale.ROOT).contains("image")) {
                iconFiles.add(fileOrDir);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if(listView != null) {
            // Detaching the adapter drops the list's reference to the adapter, which is an inner
            // class holding the activity.
            listView.setAdapter(null);
            listView = null;
        }

        // Removes the pending runnables so they cannot run against a destroyed activity.
        handler7.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The flag is cleared first so a later resume does not repeat the check. If admin is now
        // active, refreshAdminLockSwitch runs; with the preference still off, it takes its enable
        // branch and switches the lock on.
        if(adminLockResume) { // AdminLock granted by user
            adminLockResume = false;
            DevicePolicyManager mDPM = (DevicePolicyManager)
                    AppUtils.appContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName mAdminName = new ComponentName(SimiLabActivity.this, DeviceAdministratorReceiver.class);
            if (mDPM != null && mDPM.isAdminActive(mAdminName)) {
                refreshAdminLockSwitch();
            }
        }
    }

    public final androidx.activity.k_2 pendingRunnable = new androidx.activity.k_2(18, this);

    public final SettingItemClickListener clickListener = new SettingItemClickListener(this, 2);

    public final void setupTransparentIconItem(View convertView) {

        // A null row is ignored; the switch reflects the current component setting, not a stored
        // preference.
        if(convertView == null) return;

        boolean active;
        active = AppUtils.isTransparentActivityEnabled();

        View dividerView = convertView.findViewById(R.id.divider);
        if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new CheckboxRowClickListener(9, this));

        SLSwitchBox checkBox = (SLSwitchBox) convertView.findViewById(R.id.checkbox);
        checkBox.setChecked(active);
    }

    /**
     * The switch shows on only when the preference is on and the app is an active device admin;
     * for example, a preference of true with admin revoked shows off.
     */
    public final void setupAdminLockItem(View convertView) {

        boolean active = AppSettings.getInstance().isAdminLockEnabled();
        if(active) {
            DevicePolicyManager mDPM = (DevicePolicyManager)
                    AppUtils.appContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName mAdminName = new ComponentName(this, DeviceAdministratorReceiver.class);
            active = mDPM != null && mDPM.isAdminActive(mAdminName);
        }

        View dividerView = convertView.findViewById(R.id.divider);
        if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new MultiActionClickListener(10, this));

        SLSwitchBox checkBox = (SLSwitchBox) convertView.findViewById(R.id.checkbox);
        checkBox.setChecked(active);
    }

    public final void setupVolumeItem(View convertView) {

        // The preference defaults to true when it has never been set.
        boolean active = AppSettings.getInstance().prefs.getBoolean("NativeVolumeControlEnabled", true);

        View dividerView = convertView.findViewById(R.id.divider);
        if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new DispatchClickListener(10, this));

        SLSwitchBox checkBox = (SLSwitchBox) convertView.findViewById(R.id.checkbox);
        checkBox.setChecked(active);
    }

    /**
     * Acts as a toggle on the effective state (preference and admin both on). On turns into off
     * and clears the preference. Off without admin sets adminLockResume, launches setup and
     * returns unchanged. Off with admin turns on. It only works while the row is attached, since
     * findViewWithTag searches the current child views.
     */
    public final void refreshAdminLockSwitch() {
        View v = listView.findViewWithTag(KEY_ADMIN_LOCK);
        if (v == null) return;

        SLSwitchBox checkBox = (SLSwitchBox) v.findViewById(R.id.checkbox);
        if (checkBox == null) return;

        boolean active = AppSettings.getInstance().isAdminLockEnabled();
        boolean isAdmin = false;
        DevicePolicyManager mDPM = (DevicePolicyManager)
                AppUtils.appContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName mAdminName = new ComponentName(this, DeviceAdministratorReceiver.class);
        if (mDPM != null && mDPM.isAdminActive(mAdminName)) {
            isAdmin = true;
        }

        if(active) {
            active = isAdmin;
        }

        if (active) {
            checkBox.setChecked(false);
            AppSettings.getInstance().prefs.putBoolean("AdminLockEnabled", false);
        }
        else {
            if(!isAdmin) {
                adminLockResume = true;
                DevicePolicySetupActivity.launch(this, false);
                return;
            }
            checkBox.setChecked(true);
            AppSettings.getInstance().prefs.putBoolean("AdminLockEnabled", true);
        }

        // Re-running setupAdminLockItem re-syncs the switch and re-attaches the row's click
        // listener.
        setupAdminLockItem(v);
    }

    public final void toggleTransparentIcon() {
        View v = listView.findViewWithTag(KEY_TRANSPARENT_APP_ICON);
        if (v == null) return;

        SLSwitchBox checkBox = (SLSwitchBox) v.findViewById(R.id.checkbox);
        if (checkBox == null) return;

        // The current state is read from the component setting, not from the switch, so the two
        // cannot drift.
        if (AppUtils.isTransparentActivityEnabled()) {
            checkBox.setChecked(false);
            AppUtils.switchTransparentMainActivity(false);
        }
        else {
            checkBox.setChecked(true);
            AppUtils.switchTransparentMainActivity(true);
        }

        showLoadingDialog(null, true);

        // give the component switch time to finish before refreshing the item
        handler7.postDelayed(new DispatchRunnable2(this, 12, v), 7000L);
    }

    /**
     * Glide fits the image into an iconMaxSize square. On success the new id is one below the
     * stored counter, which starts at -50000 when unset, so the first import gets -50001. The
     * bitmap is written as a PNG to the user icon path and its id appended to the icon set.
     * Success and failure both continue with the queue, so only one request is ever in flight.
     */
    public final void loadIconBitmap(DocumentFile iconFile) {

        final RequestBuilder request = (RequestBuilder) Glide.with(AppUtils.appContext)
                .asBitmap()
                .load(iconFile.getUri())
                .transform(new FitCenter());
        request.into(new CustomTarget<Bitmap>(iconMaxSize, iconMaxSize) {
                    @Override
                    public final void onResourceReady(@NonNull Bitmap objResource, Transition<? super Bitmap> transition) {
                        Bitmap resource = (Bitmap)objResource;

                        SharedPrefs sharedPrefs = AppSettings.getInstance().prefs;
                        int importId = sharedPrefs.getInt("IconImportIncrementKey", -50000);
                        int newId = importId - 1;
                        sharedPrefs.putInt(newId, "IconImportIncrementKey");

                        String local_icon_path = AppUtils.getUserIconPath(SimiLabActivity.this, newId);
                        try {
                            FileOutputStream ostream = new FileOutputStream(local_icon_path);
                            // PNG is lossless, so the quality value is ignored; setHasAlpha keeps
                            // transparent pixels.
                            resource.setHasAlpha(true);
                            resource.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                            ostream.close();

                            // The icon set changes only after the file is written; an IOException
                            // skips this and the chain still moves on.
                            ArrayList<Integer> iconIdList = AppUtils.getIconSet();
                            iconIdList.add(newId);
                            AppUtils.saveIconSet(iconIdList);
                        }
                        catch (IOException e) {
                            DebugLog.log("SimiLabActivity", "fail to create bitmap file");
                            e.printStackTrace();
                        }

                        // When the queue is empty, the loading dialog is dismissed and a finish
                        // toast is shown.
                        final int iconCount = iconFiles.size();
                        if(iconCount > 0) {
                            DocumentFile nextIcon = iconFiles.get(0);
                            iconFiles.remove(0);
                            if(nextIcon != null) {
                                loadIconBitmap(nextIcon);
                            }
                        }
                        else {
                            showLoadingDialog(null, false);
                            AppUtils.showNotificationToast(SimiLabActivity.this.getString(R.string.import_icons_finish));
                        }
                    }

                    @Override
                    public final void onLoadFailed(Drawable errorDrawable) {
                        // A failed file is skipped; if it was the last one, the finish message is
                        // shown as a warning toast instead.
                        final int iconCount = iconFiles.size();
                        if(iconCount <= 0) {
                            showLoadingDialog(null, false);
                            AppUtils.showWarningToast(SimiLabActivity.this.getString(R.string.import_icons_finish));
                        }
                        else {
                            DocumentFile nextIcon = iconFiles.get(0);
                            iconFiles.remove(0);
                            if(nextIcon != null) {
                                loadIconBitmap(nextIcon);
                            }
                        }
                    }

                    @Override
                    public final void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    public final void toggleNativeVolumeSwitch() {
        View v = listView.findViewWithTag(KEY_NATIVE_VOLUME_CONTROL);
        if (v == null) return;

        SLSwitchBox checkBox = (SLSwitchBox) v.findViewById(R.id.checkbox);
        if (checkBox == null) return;

        // Flips both the switch and the preference (which defaults to true), then setupVolumeItem
        // re-syncs the row.
        boolean active = AppSettings.getInstance().prefs.getBoolean("NativeVolumeControlEnabled", true);

        checkBox.setChecked(!active);
        AppSettings.getInstance().prefs.putBoolean("NativeVolumeControlEnabled", !active);

        setupVolumeItem(v);
    }

    /**
     * Builds a new view for every call and ignores convertView, except that the ad row is inflated
     * once and reused.
     */
    public final class ItemListAdapter extends BaseAdapter {

        public final LayoutInflater inflater = SimiLabActivity.this.getLayoutInflater();

        public View spaceView;

        public final ViewGroup createTextItemView(String text) {
            ViewGroup v = (ViewGroup) inflater.inflate(R.layout.listitem_1linetext, null, false);
            TextView tv = (TextView) v.findViewById(R.id.text1);
            tv.setText(text);
            return v;
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final int getCount() {
            return itemKeys.size();
        }

        /**
         * Only the end spacer is disabled; the ad row stays enabled.
         */
        @Override
        public final boolean isEnabled(int position) {

            String key = (String) itemKeys.get(position);
            if (key.equalsIgnoreCase(KEY_AD_SPACE)) {
                return true;
            }
            return !key.equalsIgnoreCase(KEY_FAKE_ITEM_END);
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final View getView(int position,
                                  View convertView,
                                  final ViewGroup parent) {

            Resources res = getResources();
            String key = (String) itemKeys.get(position);
            View view = null;

            if (key.equalsIgnoreCase(KEY_AD_SPACE)) {
                if(spaceView == null) {
                    // The ad view is created once and cached, so the same instance comes back on
                    // every call.
                    spaceView = inflater.inflate(R.layout.ad_space, parent, false);
                }
                view = spaceView;
            }
            else if (key.equalsIgnoreCase(KEY_FAKE_ITEM_END)) {
                view = inflater.inflate(R.layout.listview_item_space, parent, false);
            }
            else if (key.equalsIgnoreCase(KEY_TRANSPARENT_APP_ICON)) {
                String tour_item_name = res.getString(R.string.transparent_app_icon_name);
                // Inflating with a null parent means the layout root's XML layout params are not
                // applied.
                ViewGroup item = (ViewGroup) inflater.inflate(R.layout.listitem_1linetext_checkbox, null, false);
                TextView tv1 = (TextView) item.findViewById(R.id.text1);
                tv1.setText(tour_item_name);

                setupTransparentIconItem(item);
                view = item;
            }
            else if (key.equalsIgnoreCase(KEY_ADMIN_LOCK)) {
                String item_name = res.getString(R.string.admin_lock_method);
                ViewGroup item = (ViewGroup) inflater.inflate(R.layout.listitem_1linetext_checkbox, null, false);
                TextView tv1 = (TextView) item.findViewById(R.id.text1);
                tv1.setText(item_name);

                setupAdminLockItem(item);
                view = item;
            }
            else if (key.equalsIgnoreCase(KEY_NATIVE_VOLUME_CONTROL)) {
                String item_name = res.getString(R.string.native_volume_control);
                String desc = res.getString(R.string.feature_not_support_for_some_phones);
                ViewGroup item = (ViewGroup) inflater.inflate(R.layout.listitem_2linetext_checkbox, null, false);
                TextView tv1 = (TextView) item.findViewById(R.id.text1);
                tv1.setText(item_name);
                TextView tv2 = (TextView) item.findViewById(R.id.text2);
                tv2.setText(desc);

                setupVolumeItem(item);
                view = item;
            }
            else if(key.equalsIgnoreCase(KEY_RESET_TOUR_GUIDE)) {
                ViewGroup item = createTextItemView(res.getString(R.string.reset_tour_guide));
                view = item;
            }
            else if(key.equalsIgnoreCase(KEY_RESET_ADS)) {
                ViewGroup item = createTextItemView(res.getString(R.string.reset_ads));
                view = item;
            }
            else if(key.equalsIgnoreCase(KEY_IMPORT_ICONS)) {
                String name = res.getString(R.string.import_icons);
                String summary = res.getString(R.string.import_icons_desc);
                ViewGroup item = (ViewGroup) inflater.inflate(R.layout.listitem_2linetext, null);
                TextView tv1 = (TextView) item.findViewById(R.id.text1);
                tv1.setText(name);
                TextView tv2 = (TextView) item.findViewById(R.id.text2);
                tv2.setText(summary);
                view = item;
            }
            else if(key.equalsIgnoreCase(KEY_REMOVE_IMPORTED_ICONS)) {
                ViewGroup item = createTextItemView(res.getString(R.string.remove_imported_icons));
                view = item;
            }

            // Each built row is tagged with its key for findViewWithTag, and a DispatchTask is
            // posted on the parent 5 ms later; unknown keys leave view null.
            if (view != null) {
                view.setTag(key);
                parent.postDelayed(new DispatchTask(this, 12, key), 5L);
            }

            return view;
        }
    }
}
