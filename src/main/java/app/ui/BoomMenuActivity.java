/*
 * Hosts the boom menu as its own activity. The static helpers build the launch intent with the
 * caller's position, type, id and title extras. onCreate reads these back and hands them to a
 * BoomMenuWrapper, which draws the menu inside root_view. The activity finishes itself on pause
 * unless shouldFinishOnPause was cleared first; onResume sets the flag again and re-shows a menu
 * hidden by that pause. Results from the edit screen or an item picker are passed on to the
 * wrapper.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.BoomMenuVariantActivity;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.BoomMenuWrapper;
import app.util.PermissionHelper;
import app.accessibility.ScreenUtils;
import android.app.ActivityOptions;

@SuppressLint("Registered")
public class BoomMenuActivity extends BaseActivity {
    /**
     * Request code taken from the class object's hash. It is passed to
     * AppUtils.startActivityOrSend when the menu is launched from a context that is not an
     * activity.
     */
    public static final int REQUEST_CODE = BoomMenuActivity.class.hashCode();
    public View rootView;
    public BoomMenuWrapper boomMenuController;
    public boolean isActive = false;
    public boolean wasPaused = false;
    /**
     * Cleared by back handling, reopenMenu, keepOpenOnPause or a suppressed controller so the next
     * pause does not finish the activity. onResume sets it back to true.
     */
    public boolean shouldFinishOnPause = true;
    public Intent boomMenuIntent;
    public PermissionHelper permissionHelper;
    /**
     * Caller type. The value 16 marks a folder menu and selects a different set of intent flags.
     */
    public int fromType = 2;
    public long id = 0;
    public String fromTitle;
    public boolean isFolder;
    public long fromBoomMenuId;
    public int fromBoomMenuPageIndex;
    public int fromBoomMenuItemIndex;

    /**
     * Returns null for a null context. Otherwise it returns an explicit intent to
     * BoomMenuVariantActivity with type, id and title, using one flag set for type 16 and another
     * for every other type.
     */
    public static Intent createIntent(Context context, int i, long j, String str) {
        if (context == null) return null;
        Intent intent = new Intent(context, BoomMenuVariantActivity.class);
        intent.setPackage(context.getPackageName());
        intent.setAction("com.welsaro.action.SHOW_BOOM_MENU");
        intent.putExtra("fromType", i);
        intent.putExtra("id", j);
        intent.putExtra("fromTitle", str);
        if (i == 16) {
            intent.addFlags(8454144);
        } else {
            intent.addFlags(343998464);
        }
        return intent;
    }

    public static void launch(Context context,
            int i,
            int i2,
            int i3,
            long j,
            String str,
            String str2,
            long j2,
            int i4,
            int i5) {
        if (context == null) {
            return;
        }
        AppUtils.checkBackgroundStartAllowed(context);
        Intent intent = new Intent(context, BoomMenuVariantActivity.class);
        intent.putExtra("fromX", i2);
        intent.putExtra("fromY", i3);
        intent.putExtra("fromType", i);
        intent.putExtra("id", j);
        intent.putExtra("fromTitle", str);
        intent.putExtra("tagCaller", str2);
        intent.putExtra("fromBoomMenuId", j2);
        intent.putExtra("fromBoomMenuPageIndex", i4);
        intent.putExtra("fromBoomMenuItemIndex", i5);
        if (i == 16) {
            intent.addFlags(65536);
        } else {
            intent.addFlags(335609856);
        }
        // An activity context starts the menu directly. Other contexts go through the
        // accessibility service on API 29 and above when that launch path is enabled and the
        // service is running. Failing that, they use startActivityOrSend with an options bundle
        // whose enter and exit animation resources are 0.
        if (context instanceof Activity) {
            context.startActivity(intent);
            return;
        }
        if (Build.VERSION.SDK_INT >= 29 && AppSettings.getInstance().isAccessibilityLaunchEnabled()
                && AppAccessibilityService.isServiceRunning()) {
            AppAccessibilityService.sendLaunchActivity(context, intent);
        } else {
            Bundle b = ActivityOptions.makeCustomAnimation(context, 0, 0).toBundle();
            AppUtils.startActivityOrSend(context, intent, REQUEST_CODE, b);
        }
    }

    @Override
    public final void finishAffinity() {
        BoomMenuWrapper boomMenuWrapper = boomMenuController;
        if (boomMenuWrapper != null && !boomMenuWrapper.closing
                || (boomMenuWrapper == null || boomMenuWrapper.closing ? true : !boomMenuWrapper.closeAnimated(false))) {
            // The controller is destroyed and the field nulled before finishing, so onDestroy
            // finds null and does not destroy it a second time. The transition override removes
            // the closing animation.
            if (boomMenuController != null) {
                boomMenuController.destroy();
                boomMenuController = null;
            }
            super.finishAffinity();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public final String getScreenName() {
        return isFolder ? "Boom_Menu_Folder" : "Boom_Menu";
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Request 1 is the value reopenMenu passes to the edit screen, and a result of -1 makes
        // the menu refresh. Request 4000 with result -1 and non-null data adds the returned item.
        // Any other request is ignored.
        if (i == 1) {
            if (i2 == -1 && boomMenuController != null) {
                boomMenuController.refreshUi(true);
            }
        } else {
            if (i != 4000) return;
            if (i2 == -1 && intent != null && boomMenuController != null) {
                boomMenuController.addItemFromIntent(intent);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Clearing the flag after handleBackPress means a later pause does not finish the
        // activity, until onResume sets the flag again.
        handleBackPress(false);
        shouldFinishOnPause = false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // Missing position extras read as -1, and a missing type reads as 2, the same default the
        // field has.
        int intExtra = intent.getIntExtra("fromX", -1);
        int intExtra2 = intent.getIntExtra("fromY", -1);
        fromType = intent.getIntExtra("fromType", 2);
        id = intent.getLongExtra("id", 0);
        fromTitle = intent.getStringExtra("fromTitle");
        intent.getStringExtra("tagCaller");
        boolean z = fromType == 16;
        isFolder = z;

        fromBoomMenuId = intent.getLongExtra("fromBoomMenuId", -1);
        fromBoomMenuPageIndex = intent.getIntExtra("fromBoomMenuPageIndex", -1);
        fromBoomMenuItemIndex = intent.getIntExtra("fromBoomMenuItemIndex", -1);

        // A second intent with the same position, type, id and title extras. Its flags are chosen
        // by the same type-16 check.
        boomMenuIntent = new Intent(AppUtils.appContext, BoomMenuVariantActivity.class);
        boomMenuIntent.putExtra("fromX", intExtra);
        boomMenuIntent.putExtra("fromY", intExtra2);
        boomMenuIntent.putExtra("fromType", fromType);
        boomMenuIntent.putExtra("id", id);
        boomMenuIntent.putExtra("fromTitle", fromTitle);
        if (fromType == 16) {
            boomMenuIntent.addFlags(0x10010000);
        } else {
            boomMenuIntent.addFlags(0x14010000);
        }
        permissionHelper = new PermissionHelper(this);
        setContentView(R.layout.activity_boom_menu_main);
        rootView = findViewById(R.id.root_view);
        // The screen size for the current orientation becomes the builder's width and height, and
        // the caller's position becomes the centre.
        Point point = ScreenUtils.computeScreenSize(this,
                false,
                false,
                ScreenUtils.getOrientation(this));
        BoomMenuWrapper.Builder builder = new BoomMenuWrapper.Builder(this, (ViewGroup) rootView,
                fromType, id);
        builder.centerX = intExtra;
        builder.centerY = intExtra2;
        builder.width = point.x;
        builder.height = point.y;
        builder.title = fromTitle;
        builder.animate = true;
        builder.actionId = fromBoomMenuId;
        // The source menu's page and item indices travel in offsetX and offsetY. Along with the
        // source menu id, they default to -1 when the extras are absent.
        builder.offsetX = fromBoomMenuPageIndex;
        builder.offsetY = fromBoomMenuItemIndex;
        builder.callback = new BoomMenuCallback();

        // The builder holds rootView, so this must come after setContentView and the root_view
        // lookup.
        boomMenuController = new BoomMenuWrapper(builder);
        VersionReportHelper.reportVersionCheck();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (boomMenuController != null) {
            boomMenuController.destroy();
            boomMenuController = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The menu is hidden on every pause and shown again on the next resume, which checks
        // wasPaused.
        if (boomMenuController != null) {
            boomMenuController.hideMenu();
        }
        wasPaused = true;

        // A suppressed controller keeps the activity alive through this pause.
        if (boomMenuController != null && boomMenuController.suppressed) {
            shouldFinishOnPause = false;
        }

        // isFinishing() skips the call when the activity is already going away.
        if (!isFinishing() && shouldFinishOnPause) {
            finishAffinity();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] strArr, int[] grantResults) {
        if (permissionHelper != null) {
            permissionHelper.handleRequestResult(requestCode, strArr, grantResults);
        }

        // On API 33 and above, a lone BLUETOOTH_CONNECT request whose result is 0 is followed by
        // the system prompt to enable Bluetooth. Any exception from starting that prompt is
        // swallowed.
        if (Build.VERSION.SDK_INT >= 33
                && strArr.length == 1
                && strArr[0].equalsIgnoreCase("android.permission.BLUETOOTH_CONNECT")
                && grantResults[0] == 0) {
            try {
                Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                intent.setFlags(335544320);
                startActivity(intent);
            } catch (Exception unused) {
            }
        }
        super.onRequestPermissionsResult(requestCode, strArr, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // wasPaused starts false, so only a resume that follows a pause re-shows the menu; the
        // first resume after onCreate does not.
        if (wasPaused) {
            if (boomMenuController != null) {
                boomMenuController.showMenu();
            }
            wasPaused = false;
        }
        shouldFinishOnPause = true;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    public void reopenMenu() {
        // The flag is cleared first so the pause caused by opening the edit screen does not finish
        // this activity. The 1 passed along matches the request code onActivityResult refreshes
        // on.
        shouldFinishOnPause = false;
        BoomMenuEditActivity.startEditActivity(this, 1, id, fromTitle, isFolder, fromType, fromBoomMenuId,
                fromBoomMenuPageIndex, fromBoomMenuItemIndex);
    }

    /**
     * Lets other code keep the activity through the next pause. onResume re-arms finishing.
     */
    public final void keepOpenOnPause() {
        shouldFinishOnPause = false;
    }

}
