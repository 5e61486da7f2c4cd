package app.ui.input;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.accessibility.RomPermissionUtils;
import app.ui.IconGeneratorActivity;
import app.ui.MediaBrowserResultActivity;
import app.util.AppSettings;
import app.util.IconSettings;
import app.util.PurchaseManager;

import broadcast.LocalBroadcastHelper;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.screenlock.AppIconChooserActivity;
import com.welsaro.screenlock.BlockScreenSettingActivity;
import com.welsaro.screenlock.ClockViewChooserActivity;
import com.welsaro.screenlock.MultipleIconsSettingActivity;
import com.welsaro.screenlock.RewardedAdActivity;
import com.welsaro.screenlock.ScreenCaptureSettingActivity;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.SubscribeActivity;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderSettingActivity;

import java.util.ArrayList;

/**
 * Click listener shared by several screens; {@code kind} selects the action and {@code target} is
 * the object it acts on. Named after kind 4, the seventh clock style of the clock chooser.
 */
public final class ClockSevenClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Must be of the type the branch chosen by kind casts to, or the click throws
     * ClassCastException.
     */
    public final Object target;

    public ClockSevenClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 2: {
                // Fifth launcher icon.
                AppIconChooserActivity activity = (AppIconChooserActivity) target;
                activity.applyAppIcon("APP_ICON_5");
                break;
            }
            case 3: {
                BlockScreenSettingActivity activity = (BlockScreenSettingActivity) target;
                activity.toggleUnblockDoubleTap();
                break;
            }
            case 4: {
                ClockViewChooserActivity activity = (ClockViewChooserActivity) target;
                // Type 2 returns theme 7 to the caller as RESULT_OK (-1) in the long "theme"
                // extra. Other types save it to settings.
                if (activity.clockType == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("theme", 7L);
                    activity.setResult(-1, intent);
                    activity.finish();
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    AppSettings.getInstance().setClockTheme(7L);
                    activity.updateRadioBoxes();
                    activity.finish();
                }
                break;
            }
            case 5: {
                // The cancel button leaves the generator like the back key, so unsaved changes
                // still ask for confirmation.
                IconGeneratorActivity activity = (IconGeneratorActivity) target;
                activity.onBackPressed();
                break;
            }
            case 6: {
                MediaBrowserResultActivity activity = (MediaBrowserResultActivity) target;
                // The share redirect screen resolves the file by its path and video flag, like
                // the edit redirect.
                Intent intent = new Intent();
                intent.setAction("com.welsaro.screenlock.action.SCREEN_CAPTURE_SHARE_REDIRECT");
                intent.putExtra("path", activity.currentPath);
                intent.putExtra("video", activity.isVideo);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
                break;
            }
            case 7: {
                MultipleIconsSettingActivity activity = (MultipleIconsSettingActivity) target;
                if (activity.iconAdapter == null) {
                    break;
                }
                // The keys are stored in list order, the trailing add entry (key -1) included, as
                // IconSettings.getIcons and the floating button's rotation read them back.
                ArrayList<IconInfo> icons = activity.iconAdapter.items;
                StringBuilder keys = new StringBuilder();
                for (int i = 0; i < icons.size(); i++) {
                    if (i > 0) {
                        keys.append(',');
                    }
                    keys.append(icons.get(i).mKey);
                }
                IconSettings settings = IconSettings.getInstance();
                settings.prefs.putString("IconKeyList", keys.toString());
                settings.prefs.putLong("IconChangeDuration", activity.changeDurationMs);
                // A running floating button picks up the new list and interval.
                LocalBroadcastHelper.getInstance(activity).sendBroadcast(
                        new Intent("com.welsaro.floatingbutton.action.FloatingShortcutService.UPDATE_MULTIPLE_ICON_CHANGE_FREQUENCY"));
                LocalBroadcastHelper.getInstance(activity).sendBroadcast(
                        new Intent("com.welsaro.floatingbutton.action.FloatingShortcutService.UPDATE_MULTIPLE_ICON"));
                // The icon picker only reads a non-null result.
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            }
            case 8: {
                // The optional auto-start row opens the same page as its necessary counterpart.
                Activity activity = (Activity) target;
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                RomPermissionUtils.launchAutoStartSetting(activity);
                break;
            }
            case 9: {
                // Tapping during the auto-start countdown shows the interstitial at once, as the
                // countdown's end would.
                RewardedAdActivity activity = (RewardedAdActivity) target;
                activity.cancelCountDown();
                if (activity.interstitialRewardedController != null) {
                    activity.interstitialRewardedController.showAd();
                }
                break;
            }
            case 10: {
                ScreenCaptureSettingActivity activity = (ScreenCaptureSettingActivity) target;
                activity.toggleBypassWarning();
                break;
            }
            case 12: {
                // The one-time paid version is bought through the purchase loader; without one
                // nothing starts.
                SubscribeActivity activity = (SubscribeActivity) target;
                PurchaseManager purchaseManager = activity.adLoader;
                if (purchaseManager != null) {
                    purchaseManager.launchPurchaseFlow(activity, activity.paidProduct);
                }
                break;
            }
            default: {
                ScreenRecorderSettingActivity activity = (ScreenRecorderSettingActivity) target;
                activity.toggleShowResult();
                break;
            }
        }
    }
}
