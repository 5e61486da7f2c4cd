/*
 * Runs the stored floating-button action when the owning accessibility service's system button is
 * clicked. The action is read as JSON from the "FloatingButtonAction" preferences under "accBtn"
 * and turned into a BoomMenuItem, whose customId picks the branch. Type 14 locks the screen and
 * type 22 starts the block screen, each behind a permission or readiness check. Types 7 and 38
 * first try a direct handler and fall back to FloatingActionActivity.performMenuAction only if it
 * declines. All other types go straight to performMenuAction, and availability changes are
 * received but do nothing.
 */
package app.ui;

import android.accessibilityservice.AccessibilityButtonController;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AppShortcutBtnAccessibilityService;
import com.welsaro.screenlock.BlockScreenService;
import com.welsaro.screenlock.FloatingActionActivity;
import com.welsaro.screenlock.item.BoomMenuItem;

import app.util.AppUtils;
import app.util.ScreenRecorderSettings;
import app.util.ScreenSettings;

/**
 * Runs the floating button action configured for the accessibility button
 * when that button is clicked.
 *
 * @see AccessibilityButtonController
 */
public final class AccessibilityButtonListener extends AccessibilityButtonController.AccessibilityButtonCallback {

    public final AppShortcutBtnAccessibilityService service;

    public AccessibilityButtonListener(AppShortcutBtnAccessibilityService service) {
        this.service = service;
    }

    @Override
    public void onClicked(AccessibilityButtonController controller) {
        // A null controller ends the click with no action.
        if (controller == null) {
            return;
        }
        // The service itself is the Context for locking and string lookup, while started work and
        // preferences use the app-wide context from AppUtils.
        final Context context = service;
        // Preferences are read again on every click, so a newly saved action applies on the next
        // press without re-registering this callback.
        String itemData = AppUtils.appContext.getSharedPreferences("FloatingButtonAction", 0).getString("accBtn", "");
        // no stored action means the lock action (type 14)
        BoomMenuItem item = TextUtils.isEmpty(itemData) ? BoomMenuItem.fromCustomId(-1, 14) : BoomMenuItem.fromJson(itemData);
        int type = item.customId;
        if (type == 14) {
            // Without lock permission this press only starts the permission request, labelled with
            // the lock string, and the screen stays unlocked.
            if (!AppUtils.canLockScreen()) {
                AppUtils.requestLockPermission(AppUtils.appContext, context.getString(R.string.lock), false);
            } else {
                AppUtils.lockScreen(context, "acc btn service");
            }
        } else {
            boolean launch = true;
            if (type == 22) {
                // On API 31 and up with hardware-button blocking on, the block screen starts only
                // once setup reports ready; otherwise the setup screen is shown instead.
                if (Build.VERSION.SDK_INT >= 31 && ScreenSettings.getInstance().isBlockHardwareButtons() && !AppUtils.isBlockScreenReady()) {
                    AppUtils.showBlockScreenSetup(AppUtils.appContext, false, true);
                } else {
                    BlockScreenService.startBlockScreen(AppUtils.appContext);
                }
            } else {
                if (type == 7) {
                    // A true return means the direct handler consumed the click, so launch turns
                    // false and the menu action below is skipped; type 38 works the same, passing
                    // whether the recorder countdown is on.
                    launch = !AppUtils.handleDirectAction(AppUtils.appContext);
                } else if (type == 38) {
                    launch = !AppUtils.handleRecorderAction(AppUtils.appContext, ScreenRecorderSettings.getInstance().isCountdownEnabled());
                }
                if (launch) {
                    Context appContext = AppUtils.appContext;
                    // The label string names the accessibility button as the source of this
                    // action; the two numeric arguments are passed unchanged.
                    FloatingActionActivity.performMenuAction(appContext, 
2012, 110L, appContext.getString(R.string.accessibility_button), item);
                }
            }
        }
    }

    @Override
    public void onAvailabilityChanged(
            AccessibilityButtonController controller, boolean available) {
        if (controller == null) {
            return;
        }
        if (controller.equals(service.buttonController)) {
            // availability changes need no handling
        }
    }
}
