/*
 * Dispatches a click by kind to one of several screens, casting target to the activity or fragment
 * that kind expects; any kind above 9 is treated as a SimiLabActivity. Most branches call a single
 * method on the target. Kind 0 returns the chooser's selection, kind 2 applies theme 8 either as a
 * result or as a saved setting, and kind 6 deletes the current gallery file and moves the pager.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.accessibility.RomPermissionUtils;
import app.util.AppSettings;
import carousel.BoomMenuPager;

import com.welsaro.screenlock.BlockScreenSettingActivity;
import com.welsaro.screenlock.ClockViewChooserActivity;
import com.welsaro.screenlock.ForceUpdateActivity;
import com.welsaro.screenlock.RewardedAdActivity;
import com.welsaro.screenlock.ScreenCaptureSettingActivity;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.SimiLabActivity;
import com.welsaro.screenlock.item.BoomMenuItem;

import java.io.File;
import java.util.ArrayList;

public final class DispatchClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DispatchClickListener(int kind, Object target) {
        this.kind = kind;

        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch(kind) {

            case 0: {
                BoomMenuChooserActivity activity = (BoomMenuChooserActivity) target;
                ArrayList list = activity.selectedItems;
                // A single selection is returned through finishWithItem; any other size, zero
                // included, is packed as an array together with the action type, page and
                // position.
                if (list.size() == 1) {
                    activity.finishWithItem((BoomMenuItem) list.get(0));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("boomMenuItemList", (Parcelable[]) list.toArray(new BoomMenuItem[0]));
                    intent.putExtra("action_type", activity.actionType);
                    intent.putExtra("page", activity.page);
                    intent.putExtra("position", activity.position);
                    // When the chooser was started from the service, the selection goes out as a
                    // local broadcast; otherwise it becomes the activity result, and either way
                    // the activity finishes with a fade.
                    if (activity.fromService) {
                        intent.setAction("com.welsaro.floatingbutton.util.BoomMenuWrapper.action.ADD_NEW_ACTION");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    } else {
                        activity.setResult(Activity.RESULT_OK, intent);
                    }
                    activity.finish();
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            }

            case 1: {
                BlockScreenSettingActivity activity = ((BlockScreenSettingActivity) target);
                activity.toggleKeepScreenOn();
                break;
            }

            case 2: {
                ClockViewChooserActivity activity = (ClockViewChooserActivity) target;
                // Clock type 2 hands theme 8 back as the result and leaves the settings unchanged;
                // any other type stores 8 in AppSettings, refreshes the radio boxes and closes.
                if (activity.clockType == 2) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("theme", 8L);
                    activity.setResult(Activity.RESULT_OK, intent1);
                    activity.finish();
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    AppSettings.get().setThemeId(8L);
                    activity.updateRadioBoxes();
                    activity.finish();
                }
                break;
            }

            case 3: {
                FakePowerOffDialogFragment activity = (FakePowerOffDialogFragment) target;
                Intent settings = new Intent(activity.getActivity(), ClockViewChooserActivity.class);
                // With CLEAR_TOP, if the chooser already runs in the task, the activities above it
                // are closed instead of a second instance being stacked.
                settings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(settings);
                break;
            }

            case 4: {
                ForceUpdateActivity activity = (ForceUpdateActivity) target;
                activity.finish();
                break;
            }

            case 5: {
                IconGeneratorActivity activity = (IconGeneratorActivity) target;
                activity.saveIcon();
                break;
            }

            case 6: {
                MediaBrowserResultActivity activity = (MediaBrowserResultActivity) target;
                boolean readOnly = false;
                // Nothing happens without a list and a non-empty current path.
                if (activity.items != null && !TextUtils.isEmpty(activity.currentPath)) {

                    // The file's writability is checked only on Android 11 (R) and newer; on older
                    // versions readOnly stays false and the pager path is taken.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                        File file = new File(activity.currentPath);
                        readOnly = !file.canWrite();
                    }
                    // A file that cannot be written goes straight to performDelete, without moving
                    // the pager or touching reserved.
                    if (readOnly) {
                        activity.performDelete(activity.currentPath);
                    } else if (!activity.reserved) {
                        activity.reserved = true;
                        String currentPath = activity.currentPath;
                        int currentPosition = activity.currentIndex;
                        int listSize = activity.items.size();

                        if (listSize == 1) {
                            activity.performDelete(currentPath);
                            activity.finish();
                            activity.reserved = false;
                        } else {

                            activity.currentPath = null;
                            int newPosition;
                            // The pager moves to the next page except near the end: with 5 items,
                            // index 1 moves to 2, while index 3 or 4 moves to 3; with 2 items it
                            // goes to 0.
                            if (currentPosition + 1 >= listSize - 1) {
                                if (listSize == 2) {
                                    newPosition = 0;
                                } else {
                                    newPosition = listSize - 2;
                                }

                            } else {
                                newPosition = currentPosition + 1;
                            }

                            // With a null pager nothing is moved or removed, currentPath stays
                            // null and reserved stays true.
                            BoomMenuPager galleryPager = activity.galleryPager;
                            if (galleryPager != null) {
                                galleryPager.viewPager.setCurrentItem(newPosition, true);
                                Handler handler = new Handler();
                                // The removal runs 50 ms later with the saved path and the old
                                // index, after the pager has begun scrolling to the new page.
                                handler.postDelayed(new RemoveItemTask(activity, currentPath, currentPosition), 50L);
                            }
                        }
                    }
                }
                break;
            }

            case 7: {
                Activity activity = (Activity) target;
                // The flag is set first, so it is already true when the external settings page
                // takes over.
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                RomPermissionUtils.launchBoostLockedAppSetting(activity);
                break;
            }

            case 8: {
                RewardedAdActivity activity = (RewardedAdActivity) target;
                activity.startRewardedFlow();
                break;
            }

            case 9: {
                ScreenCaptureSettingActivity activity = (ScreenCaptureSettingActivity) target;
                activity.toggleCountdownCenter();
                break;
            }

            default: {
                SimiLabActivity activity = (SimiLabActivity) target;
                activity.toggleNativeVolumeSwitch();
                break;
            }
        }
    }
}
