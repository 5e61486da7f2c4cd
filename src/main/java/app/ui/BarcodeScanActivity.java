/*
 * Shows the barcode scanner screen, but first hands off to a separately installed scanner app and
 * finishes whenever the package manager can launch that app. Otherwise the camera permissions come
 * first: onCreate either requests them, and onRequestPermissionsResult then calls showContent once
 * all are granted, or it calls showContent directly. showContent adds the scanning fragment and
 * may add a dialog promoting the scanner app, which is gated by a stored preference and a remote
 * config flag. requestStoragePermission is a separate check that picks the storage permission set
 * by API level.
 */
package app.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentTransaction;
import app.barcode.BarcodeSettings;
import app.base.BaseDialogFragment;
import app.camera.MultiCallback;
import install.DialogInstallListener;
import app.util.PermissionHelper;

import barcodescan.BarcodeScanFragment;

import dialog.DialogFactory;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.widget.SLSwitchBox;

import config.ConfigMgr;

import java.util.ArrayList;

public class BarcodeScanActivity extends BaseActivity implements PermissionActivity {

    @Override
    public final String getScreenName() {
        return "Barcode_Scanner";
    }

    public static final int DEFAULT_INDEX = 0;

    public PermissionHelper permissionHelper;
    public final ArrayList<String> pendingPermissions = new ArrayList<>();
    public final String[] permissionsToRequest = PermissionHelper.PermissionGroups.cameraPermissions;
    /**
     * True only while the camera request started in onCreate is pending, so only that request's
     * result can show the content; storage request results leave it false and add no fragment.
     */
    public boolean permissionRequested;
    public String[] storagePermissions = PermissionHelper.PermissionGroups.storagePermissions;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onLayoutReady() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan);


        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.qr_code_scanner);

        // Any failure of the lookup is swallowed and treated as no app installed, so the built-in
        // scanner is used.
        Intent launchIntent = null;
        try {
            launchIntent = getPackageManager().getLaunchIntentForPackage("com.welsaro.qrscanner");
        } catch (Exception ignore) {
        }
        if (launchIntent != null) {
            // 如果 QrScanner 存在
            startActivity(launchIntent);
            // Returning right after finish keeps the permission and fragment setup from running in
            // an activity that is going away.
            finish();
            return;
        }

        permissionHelper = new PermissionHelper(this);
        if (PermissionHelper.isAnyDenied(permissionsToRequest)) {
            permissionRequested = true;
            permissionHelper.request(permissionsToRequest, true);
        } else if (savedInstanceState == null) {
            showContent();
        } else {
            // The scanner fragment and any install dialog are restored by the fragment manager.
            findViewById(R.id.fragment_root).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true only when every needed storage permission is already granted; otherwise it
     * starts a request and returns false, so the caller must wait for the result before reading
     * images.
     */
    public final boolean requestStoragePermission() {

        boolean hasPermission;
        // Below API 33 the general storage group is used; from API 33 (TIRAMISU) only
        // READ_MEDIA_IMAGES is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            storagePermissions = PermissionHelper.PermissionGroups.storagePermissions;
        } else {
            storagePermissions = new String[]{"android.permission.READ_MEDIA_IMAGES"};
        }

        if (PermissionHelper.isAnyDenied(storagePermissions)) {
            permissionHelper.request(storagePermissions, false);
            hasPermission = false;
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            // The helper receives every result, camera and storage alike, before the content check
            // below.
            permissionHelper.handleRequestResult(requestCode, permissions, grantResults);
        }
        if (permissionRequested) {
            // Cleared before the check so a result is acted on once: on a denial the content stays
            // hidden, and no later result can show it.
            permissionRequested = false;
            if (!PermissionHelper.isAnyDenied(permissionsToRequest)) {
                showContent();
            }
        }
    }

    /**
     * Each call adds a new scanner fragment to fragment_root, so it must run at most once per
     * activity instance; both calls in this class are guarded by the saved state or the
     * permissionRequested flag.
     */
    public final void showContent() {
        findViewById(R.id.fragment_root).setVisibility(View.VISIBLE);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        BarcodeScanFragment scanFragment = new BarcodeScanFragment();
        transaction.add(R.id.fragment_root, scanFragment);
        transaction.commit();

        // The tip shows until this preference becomes false, and it also needs the remote flag,
        // which counts as off when missing.
        boolean showInstallAppDialog = BarcodeSettings.getInstance().preferences.getBoolean("QRCodeAppInstallTip", true);
        if (showInstallAppDialog && ConfigMgr.getInstance().getConfigBoolean("v1_qr_scanner_app_promote", false)) {
            BaseDialogFragment dlg = DialogFactory.create(true);
            View dlgContentView = this.getLayoutInflater().inflate(R.layout.dialog_main_content_checkbox, null, false);
            ((TextView) dlgContentView.findViewById(R.id.message)).setText(R.string.install_for_free);
            final TextView checkboxText = dlgContentView.findViewById(R.id.option_text);
            final SLSwitchBox checkBox = dlgContentView.findViewById(R.id.checkbox);
            final View checkboxGroup = dlgContentView.findViewById(R.id.checkbox_group);
            checkboxText.setText(R.string.do_not_show_me);
            checkboxGroup.setVisibility(View.VISIBLE);
            checkboxGroup.setOnClickListener(new SwitchBoxToggleListener(checkBox, 0));

            dlg.titleResId = R.string.qr_code_scanner;
            dlg.contentView = dlgContentView;
            // The positive button is labelled cancel and the negative one install, and both
            // handlers are given the switch box.
            dlg.positiveListener = new MultiCallback(16, checkBox);
            dlg.positiveTextResId = android.R.string.cancel;
            dlg.setNegativeButton(R.string.dlg_nv_btn_install, new DialogInstallListener(this, 6, checkBox), true);
            dlg.showSafely(getSupportFragmentManager(), "install qr scanner app dialog");
        }
    }
}
