/*
 * Runs a single job for other parts of the app and then usually finishes. Static helpers put
 * extras or flags on an intent that targets this activity, and onCreate checks those extras in a
 * fixed order. Depending on the first extra that matches, it opens the barcode scanner, shows a
 * brightness, volume or hide-button dialog, opens accessibility setup, requests permissions, or
 * resolves a menu item from fromType and performs it. performMenuAction carries out a set of menu
 * ids directly, such as ringer mode, volume, media keys, keep-screen-on and account sync, and
 * launches this activity only for other ids. Permission results are handled in
 * onRequestPermissionsResult, which then finishes the activity.
 */
package com.welsaro.screenlock;

import android.Manifest;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.activity.DebugLog;
import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.internal.measurement.FloatingButtonActions;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.item.BoomMenuItem;
import com.welsaro.screenlock.util.JobMgr;

import app.camera.ActionDispatcher;
import app.camera.CallbackAdapter;
import app.camera.MultiCallbackAdapter;
import app.camera.MultiTaskCallback;
import app.accessibility.SharedPrefs;
import app.base.BaseDialogFragment;
import app.dispatch2.CallbackDispatcher;
import dialog.DialogFactory;
import app.base.ItemClickListener;
import app.weather.ConnectivityReceiver;
import app.ui.BaseActivity;
import app.ui.VersionReportHelper;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.PermissionHelper;

/**
 * Perform floating button or intent action
 */
public class FloatingActionActivity extends BaseActivity {

    /**
     * The identity hash of the class object, so its value may change between process runs; it is
     * passed with every AppUtils.startActivityOrSend call here.
     */
    public static final int REQUEST_CODE = FloatingActionActivity.class.hashCode();
    /**
     * Extra key shared by startPermissionRequest and onCreate; a non-empty array under it leads to
     * the permission branch, but only if none of the earlier extras matched.
     */
    private static final String KEY_REQUEST_PERMISSIONS = "requestPermissions";

    /**
     * Perform quick settings action
     */
    public static void performMenuAction(Context context, int fromType, long parent, String fromTitle,
                                         BoomMenuItem menuItem) {
        // A null context returns before menuItem is read.
        if (context == null) {
            return;
        }

        // Despite its name, this flag means the id was not handled inline and this activity must
        // be started to handle it.
        boolean performActionImmediately = false;
        switch (menuItem.customId) {
            case 41:
                BoomMenuItem.performKeepScreenOn(context, !AppUtils.isKeepScreenOnEnabled(), false);
                break;
            case 48:
                if (ConnectivityReceiver.isNetworkAvailable(context)) {
                    JobMgr.enqueueAccountSync(menuItem.packageName, menuItem.getClassName());
                } else {
                    AppUtils.showWarningToast(context.getString(R.string.no_network_weather_msg));
                }
                break;
            case 29:
                // Below API 23 (M), ids 29, 28 and 35 do nothing; ids 30, 31 and 36 have no such
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    BoomMenuItem.pulseRingVolume();
                }
                break;
            case 30:
                BoomMenuItem.pulseMediaVolume();
                break;
            case 31:
                BoomMenuItem.pulseSystemVolume();
                break;
            case 23:
                BoomMenuItem.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;
            case 24:
                BoomMenuItem.sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case 25:
                BoomMenuItem.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case 26:
                BoomMenuItem.sendMediaKey(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
                break;
            case 27:
                BoomMenuItem.sendMediaKey(KeyEvent.KEYCODE_MEDIA_REWIND);
                break;
            case 28:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    BoomMenuItem.sendMediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
                }
                break;
            case 35:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    BoomMenuItem.adjustMusicVolumeFirst();
                }
                break;
            case 36:
                BoomMenuItem.adjustMusicVolumeThird();
                break;
            case 37:
                BoomMenuItem.adjustMusicVolumeSecond();
                break;
            case 32:
                try {
                    // Toggles silent mode. Silent goes to normal with a turned-off toast, and any
                    // other mode, normal or vibrate, goes to silent.
                    final AudioManager audioManager = (AudioManager) AppUtils.appContext.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                        //show toast
                        AppUtils.showLongToast(context, context.getString(R.string.function_turn_off,
                                context.getString(R.string.do_not_disturb_silent)));
                    } else {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                        //show toast
                        AppUtils.showLongToast(context, context.getString(R.string.do_not_disturb_silent_description));
                    }
                } catch (SecurityException e) {
                    // A SecurityException from the ringer change is logged. On API 23 and later,
                    // the notification-policy settings then open, but only if that access has not
                    // been granted.
                    DebugLog.log("BoomMenuItem",
                            "performDoNotDisturb SecurityException:" + e.getMessage());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        NotificationManager notificationManager = (NotificationManager)
                                AppUtils.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                            AppUtils.openNotificationPolicySettings();
                        }
                    }
                }
                break;
            case 33:
                try {
                    final AudioManager audioManager = (AudioManager) AppUtils.appContext.getSystemService(Context.AUDIO_SERVICE);
                    // Same toggle for vibrate: vibrate goes to normal, and normal or silent goes
                    // to vibrate.
                    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                        //show toast
                        AppUtils.showLongToast(context, context.getString(R.string.function_turn_off,
                                context.getString(R.string.do_not_disturb_vibrate)));
                    } else {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                        //show toast
                        AppUtils.showLongToast(context, context.getString(R.string.do_not_disturb_vibrate_description));
                    }
                } catch (SecurityException e) {
                    DebugLog.log("BoomMenuItem",
                            "performDoNotDisturbVibrate SecurityException:" + e.getMessage());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        NotificationManager notificationManager = (NotificationManager)
                                AppUtils.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                            AppUtils.openNotificationPolicySettings();
                        }
                    }
                }
                break;
            default:
                performActionImmediately = true;
                break;
        }
        // Only fromType, boomMenuId and fromTitle are sent, so onCreate resolves the item again
        // from fromType rather than from this menuItem.
        if (performActionImmediately) {
            Intent intent = new Intent(context, FloatingActionActivity.class);
            intent.putExtra("fromType", fromType);
            intent.putExtra("boomMenuId", parent);
            intent.putExtra("fromTitle", fromTitle);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            boolean showActivityBySendAAService = false;
            // From FloatingShortcutService on API 29 (Q) and later, with accessibility enabled in
            // settings and the service running, the launch goes through AppAccessibilityService;
            // every other case uses startActivityOrSend.
            if (context instanceof FloatingShortcutService &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && AppSettings.getInstance().isAccessibilityEnabled()
                    && AppAccessibilityService.isServiceRunning()) {
                showActivityBySendAAService = true;
            }

            if (showActivityBySendAAService) {
                AppAccessibilityService.sendLaunchActivity(context, intent);
            } else {
                AppUtils.startActivityOrSend(context, intent, REQUEST_CODE, null);
            }
        }
    }

    /**
     * Create action based on its type and id
     */
    public static Intent createActionIntent(Context context, int fromType, IconInfo iconInfo, long parent,
                                            String fromTitle) {
        if (context == null || iconInfo == null) {
            return null;
        }
        // Carries the icon's custom type, id, package and activity name, which onCreate uses for
        // fromType 2008 and 2009. The action is ACTION_VIEW, so the assist path is not taken.
        Intent intent = new Intent(context, FloatingActionActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("fromType", fromType);
        intent.putExtra("actionType", iconInfo.mCustomType);
        intent.putExtra("actionId", iconInfo.mCustomId);
        intent.putExtra("pkgName", iconInfo.mPkgName);
        intent.putExtra("boomMenuId", parent);
        intent.putExtra("fromTitle", fromTitle);
        intent.putExtra("actName", iconInfo.mActName);
        return intent;
    }

    /**
     * Start a new activity to request permission
     *
     * @param context current context
     */
    public static void startPermissionRequest(Context context, String[] requestPermissions) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, FloatingActionActivity.class);
        intent.putExtra(KEY_REQUEST_PERMISSIONS, requestPermissions);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // From a Service the launch goes through startActivityOrSend with REQUEST_CODE; any other
        // context starts the activity directly.
        if (context instanceof Service) {
            AppUtils.startActivityOrSend(context, intent, REQUEST_CODE, null);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Enable accessibility service for a specific feature
     *
     * @param context     current context
     * @param featureName feature name
     */
    public static void showAccessibilityEnableDialog(Context context, String featureName) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, FloatingActionActivity.class);
        // onCreate tests this extra after the scanner, brightness and volume extras but before
        // permissions and hide-button.
        intent.putExtra("showAccessibilityEnableDlg", true);
        intent.putExtra("featureName", featureName);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppUtils.startActivityOrSend(context, intent, REQUEST_CODE, null);
    }

    /**
     * Hide floating button
     *
     * @param context current context
     */
    public static void startHideFloatingButton(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, FloatingActionActivity.class);
        // Leads onCreate to the three-option hide chooser, unless an earlier extra also matches.
        intent.putExtra("hideFBButton", true);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppUtils.startActivityOrSend(context, intent, REQUEST_CODE, null);
    }

    /**
     * Scan qr code or barcode
     *
     * @param context current context
     */
    public static void startQRScanner(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, FloatingActionActivity.class);
        // Leads onCreate to the scanner check, which is the first branch tested, so this wins over
        // any other extra.
        intent.putExtra("showQRScanner", true);
        //show floating button when close QR Scanner
        intent.putExtra("showFloatingButtonWhenClose", true);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppUtils.startActivityOrSend(context, intent, REQUEST_CODE, null);
    }

    /**
     * Created lazily, either here in requestPermission or in the permission branch of onCreate;
     * onRequestPermissionsResult passes results to it only when it exists.
     */
    public PermissionHelper permissionHelper;
    public String[] requestPermissions;
    public final void requestPermission(String[] permissions) {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this);
        }

        // Unlike the onCreate branch, this passes false as the second argument to request.
        permissionHelper.request(permissions, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Read before any branch so that the permission branch can test it once the earlier extras
        // are ruled out.
        requestPermissions = intent.getStringArrayExtra(KEY_REQUEST_PERMISSIONS);

        setContentView(R.layout.activity_transparent);
        // Only the first matching extra is handled. For example, an intent carrying both
        // showQRScanner and hideFBButton takes only the scanner path.
        if (intent.getBooleanExtra("showQRScanner", false)) {
            // The scanner starts only when Google Play services report SUCCESS; otherwise a
            // not-supported toast is shown. In both cases this activity finishes right after.
            boolean support = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
            if (!support) {
                AppUtils.showLongToast(this, getString(R.string.warning_not_support));
            } else {
                //performing an activity transition
                Intent startIntent = new Intent(FloatingActionActivity.this,
                        BarcodeScannerVariantActivity.class);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            finish();
        } else if (intent.getBooleanExtra("showBrightnessControlDlg", false)) {
            // The brightness and volume dialogs do not call finish here; their dismiss and
            // positive callbacks are built with this activity.
            BrightnessDialogFragment dialog = new BrightnessDialogFragment();
            dialog.titleResId = R.string.boom_menu_screen_brightness;
            dialog.dismissCallback = new MultiCallbackAdapter(10, this);
            dialog.positiveListener = new CallbackAdapter(16, this);
            dialog.positiveTextResId = R.string.dlg_nv_btn_close;
            dialog.showSafely(getSupportFragmentManager(), "BrightnessControlDialogFragment");
        } else if (intent.getBooleanExtra("showVolumeControlDlg", false)) {
            VolumeControlDialog dialog = new VolumeControlDialog();
            dialog.dismissListener = new MultiTaskCallback(9, this);
            dialog.positiveListener = new ItemClickListener(12, this);
            dialog.positiveTextResId = R.string.dlg_nv_btn_close;
            dialog.titleResId = R.string.boom_menu_volume;
            dialog.showSafely(getSupportFragmentManager(), "VolumeControlDialogFragment");
        } else if (intent.getBooleanExtra("showAccessibilityEnableDlg", false)) {
            // Opens accessibility setup for featureName and does not call finish in this branch.
            AppUtils.openAccessibilitySetup(this, intent.getStringExtra("featureName"), true);
        } else if (requestPermissions != null && requestPermissions.length > 0) {
            if (permissionHelper == null) {
                permissionHelper = new PermissionHelper(this);
            }
            permissionHelper.request(requestPermissions, true);
        } else if (intent.getBooleanExtra("hideFBButton", false)) {
            // Three choices are shown in order: the description item, hiding for a while, and
            // hiding in the current app.
            String[] items = new String[]{getString(R.string.boom_menu_hide_floating_button_des),
                    getString(R.string.hide_button_for_a_while),
                    getString(R.string.hide_button_in_current_app)};

            BaseDialogFragment dlg = DialogFactory.createChooserDialog(true);
            dlg.cancelListener = new ActionDispatcher(13, this);
            dlg.setItems(items, -1, new CallbackDispatcher(11, this));
            dlg.titleResId = R.string.boom_menu_hide_floating_button;
            dlg.showSafely(getSupportFragmentManager(), "hide fb btn chooser dlg");
        } else {
            FloatingButtonActions actions = new FloatingButtonActions(this);
            // An ACTION_ASSIST intent ignores its extras and is treated as fromType 2007,
            // actionType 0, actionId 17, with an empty package and activity name.
            final boolean assist = Intent.ACTION_ASSIST.equalsIgnoreCase(intent.getAction());
            BoomMenuItem menuItem;

            final int fromType;
            final int actionType;
            final int actionId;
            final String pkgName;
            final String actName;
            if (assist) {
                fromType = 2007;
                actionType = 0;
                actionId = 17;
                pkgName = "";
                actName = "";
            } else {
                // Defaults used when extras are absent: fromType 2000, actionType 0, actionId 17.
                // For example, an intent with no extras resolves to the single-tap menu.
                fromType = intent.getIntExtra("fromType", 2000);
                actionType = intent.getIntExtra("actionType", 0);
                actionId = intent.getIntExtra("actionId", 17);
                pkgName = intent.getStringExtra("pkgName");
                actName = intent.getStringExtra("actName");
            }

            // source type handed to the menu item when performing the action
            int actionSource;
            // 2000 to 2006 load a saved menu through FloatingButtonActions and all use source 2.
            switch (fromType) {
                case 2000:
                    menuItem = actions.singleTap();
                    actionSource = 2;
                    break;
                case 2001:
                    menuItem = actions.doubleTap();
                    actionSource = 2;
                    break;
                case 2002:
                    menuItem = actions.longPress();
                    actionSource = 2;
                    break;
                case 2003:
                    menuItem = actions.swipeUp();
                    actionSource = 2;
                    break;
                case 2004:
                    menuItem = actions.swipeDown();
                    actionSource = 2;
                    break;
                case 2005:
                    menuItem = actions.swipeRight();
                    actionSource = 2;
                    break;
                case 2006:
                    menuItem = actions.swipeLeft();
                    actionSource = 2;
                    break;
                // Cases 2007, 2011 and 2012 read stored JSON under assistant, shakePhone and
                // accBtn, with sources 12, 13 and 15. An empty value falls back to the item built
                // from custom id 14.
                case 2007:
                    SharedPrefs appPrefs = actions.prefs;
                    String assistantMenuJson = appPrefs.getString("assistant", "");
                    if (TextUtils.isEmpty(assistantMenuJson)) {
                        menuItem = BoomMenuItem.fromCustomId(-1, 14);
                    } else {
                        menuItem = BoomMenuItem.fromJson(assistantMenuJson);
                    }
                    actionSource = 12;
                    break;
                // Cases 2008 and 2009 build the item from intent extras. Type 1 uses the package
                // and activity, type 2 uses the custom id (ids 34 and 48 also keep the package and
                // activity names), and type 3 uses the id alone. Any other type gives null, so the
                // activity finishes. The two cases differ only in source, 1 versus 3.
                case 2008:
                    if (actionType == 1) {
                        menuItem = BoomMenuItem.fromActivity(pkgName, actName);
                    } else if (actionType == 2) {
                        menuItem = BoomMenuItem.fromCustomId(-1, actionId);
                        if (actionId == 34
                                || actionId == 48) {
                            menuItem.activityName = actName;
                            menuItem.packageName = pkgName;
                        }
                    } else if (actionType == 3) {
                        menuItem = BoomMenuItem.fromCustomId(-1, actionId);
                    } else {
                        menuItem = null;
                    }
                    actionSource = 1;
                    break;
                case 2009:
                    if (actionType == 1) {
                        menuItem = BoomMenuItem.fromActivity(pkgName, actName);
                    } else if (actionType == 2) {
                        menuItem = BoomMenuItem.fromCustomId(-1, actionId);
                        if (actionId == 34
                                || actionId == 48) {
                            menuItem.activityName = actName;
                            menuItem.packageName = pkgName;
                        }
                    } else if (actionType == 3) {
                        menuItem = BoomMenuItem.fromCustomId(-1, actionId);
                    } else {
                        menuItem = null;
                    }
                    actionSource = 3;
                    break;
                case 2011:
                    SharedPrefs appPrefs2 = actions.prefs;
                    String shakeMenuJson = appPrefs2.getString("shakePhone", "");
                    if (TextUtils.isEmpty(shakeMenuJson)) {
                        menuItem = BoomMenuItem.fromCustomId(-1, 14);
                    } else {
                        menuItem = BoomMenuItem.fromJson(shakeMenuJson);
                    }
                    actionSource = 13;
                    break;
                case 2012:
                    SharedPrefs appPrefs3 = actions.prefs;
                    String quickAccMenuJson = appPrefs3.getString("accBtn", "");
                    if (TextUtils.isEmpty(quickAccMenuJson)) {
                        menuItem = BoomMenuItem.fromCustomId(-1, 14);
                    } else {
                        menuItem = BoomMenuItem.fromJson(quickAccMenuJson);
                    }
                    actionSource = 15;
                    break;
                // An unknown fromType, including the 0 written back after an action, gives no
                // item, so the activity finishes.
                default:
                    menuItem = null;
                    actionSource = 2;
                    break;
            }

            if (menuItem != null) {
                // Runs only when an item was resolved, just before the action is performed.
                VersionReportHelper.reportVersionCheck();
                String fromTitle = intent.getStringExtra("fromTitle");
                // boomMenuId defaults to 0 when absent. A toggle returns true to keep a quick menu
                // open; this screen has no menu to keep, so it closes.
                if (menuItem.performAction(this, actionSource, true, intent.getLongExtra("boomMenuId", 0),
                        fromTitle, -1, -1, null, -1, -1, -1)) {
                    finish();
                }
                //reset from type so the action will not be executed more one time
                intent.putExtra("fromType", 0);
                // setIntent makes the reset extra the one that later getIntent calls see.
                setIntent(intent);
            } else {
                // No item could be resolved, so there is nothing to perform.
                finish();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        // The helper sees the result before the base class does.
        if (permissionHelper != null) {
            permissionHelper.handleRequestResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On API 33 (TIRAMISU) and later, a single granted BLUETOOTH_CONNECT result goes on to ask
        // the system to turn Bluetooth on. Any exception from that launch is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && permissions.length == 1
                && permissions[0].equalsIgnoreCase(Manifest.permission.BLUETOOTH_CONNECT)
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }

        // Reached for every permission result, granted or not, so the activity closes after each
        // request.
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void finish() {
        super.finish();
    }

    @Override
    public final String getScreenName() {
        // Fixed name reported for this screen.
        return "Floating_Action";
    }
}
