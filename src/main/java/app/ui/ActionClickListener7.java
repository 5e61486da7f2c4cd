/*
 * Runs one click action on one of several screens, chosen by the kind fixed at construction, with
 * the stored target cast to the type that kind expects. Most branches hand straight off to a
 * method on that screen. Kind 4 first derives a numeric folder key from the item's package name.
 * Kind 6 resolves the tapped icon through the adapter's listener and its fragment, then routes it
 * by source type to a gallery pick, the icon generator, an image download, a direct return or
 * another chooser. A kind paired with a target of the wrong type fails with a ClassCastException
 * when clicked.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.accessibility.RomPermissionUtils;
import app.icon.ImageLoadBuilder;
import app.icon.StorageImageLoader;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.PermissionHelper;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AppIconChooserActivity;
import com.welsaro.screenlock.BlockScreenSettingActivity;
import com.welsaro.screenlock.ClockViewChooserActivity;
import com.welsaro.screenlock.MultipleIconsSettingActivity;
import com.welsaro.screenlock.PreviewAnimationActivity;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.SettingsActivity;
import com.welsaro.screenlock.item.BoomMenuItem;

import java.io.File;

/**
 * Click listener shared by several screens.
 *
 * kind=0: opens PreviewAnimationActivity with the selected animation and speed.
 * kind=1: selects the "APP_ICON_3" app icon.
 * kind=2: toggles the show-result setting.
 * kind=3: theme click in the boom menu editor.
 * kind=4: starts the boom menu editor for the item's folder.
 * kind=5: picks clock theme 5.
 * kind=6: handles a tap on an icon in the icon picker, depending on its source type.
 * kind=7: opens the capture edit redirect for the current media.
 * kind=8: opens the auto-start setting page.
 * other: refreshes the settings view.
 */
public final class ActionClickListener7 implements View.OnClickListener {
    /**
     * Selects the branch in onClick; values 0 to 8 have their own case and any other value falls
     * to the SettingsActivity refresh.
     */
    public final int kind;
    /**
     * Screen or adapter the branch acts on; its runtime type must match the cast made by the
     * chosen kind.
     */
    public final Object target;

    public ActionClickListener7(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        long folderKey;
        switch (this.kind) {
            case 0: {
                AnimationSettingFragment fragment = (AnimationSettingFragment) this.target;
                FragmentActivity activity = fragment.getActivity();
                // getActivity returns null once the fragment is detached, and then the click is
                // ignored instead of building an intent without a context.
                if (activity != null) {
                    Intent intent = new Intent(activity, (Class<?>) PreviewAnimationActivity.class);
                    // The preview receives the fragment's current animation and speed tags as
                    // extras.
                    intent.putExtra("animation", fragment.animationTag);
                    intent.putExtra("speed", fragment.animationSpeedTag);
                    fragment.startActivity(intent);
                    return;
                }
                return;
            }
            case 1: {
                AppIconChooserActivity activity2 = (AppIconChooserActivity) this.target;
                activity2.applyAppIcon("APP_ICON_3");
                return;
            }
            case 2: {
                BlockScreenSettingActivity activity3 = (BlockScreenSettingActivity) this.target;
                activity3.toggleShowResult();
                return;
            }
            case 3: {
                BoomMenuEditActivity.onThemeClick((BoomMenuEditActivity) this.target, view);
                return;
            }
            case 4: {
                BoomMenuItemEditActivity activity4 = (BoomMenuItemEditActivity) this.target;
                BoomMenuItem boomMenuItem = activity4.boomMenuItem;
                String str = boomMenuItem.packageName;
                // A non-numeric or null packageName makes Long.parseLong throw, so the key falls
                // back to 0; for example "42" gives 42 and "abc" gives 0.
                try {
                    folderKey = Long.parseLong(str);
                } catch (NumberFormatException e) {
                    folderKey = 0;
                }
                // The label and the activity's fromMenuId, fromPageIndex and fromItemIndex are
                // passed along unchanged with the derived key.
                BoomMenuEditActivity.startEditActivity(activity4, 3000, folderKey, activity4.boomMenuItem.getLabel(), true, 16, activity4.fromMenuId, activity4.fromPageIndex, activity4.fromItemIndex);
                return;
            }
            case 5: {
                ClockViewChooserActivity activity5 = (ClockViewChooserActivity) this.target;
                // When clockType is 2 the theme goes back to the caller in the result intent (-1
                // is Activity.RESULT_OK) instead of being saved to settings; kind 6's clock branch
                // opens this chooser with type 2.
                if (activity5.clockType == 2) {
                    Intent intent2 = new Intent();
                    intent2.putExtra("theme", 5L);
                    activity5.setResult(-1, intent2);
                    activity5.finish();
                    activity5.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    // In any other mode theme 5 is saved directly and the radio boxes are
                    // refreshed before the screen closes.
                    AppSettings.getInstance().setClockTheme(5L);
                    activity5.updateRadioBoxes();
                    activity5.finish();
                }
                return;
            }
            case 6: {
                IconAdapter adapter = (IconAdapter) this.target;
                // Nothing happens without a listener or when the view holder's selectedPosition is
                // -1.
                if (adapter.listener != null) {
                    int i = ((ItemViewHolder) view.getTag()).selectedPosition;
                    if (i != -1) {
                        // The listener must be an IconCallback; its fragment owns the adapter that
                        // the position indexes into.
                        IconPickerActivity.IconCategoryFragment fragment2 = ((IconPickerActivity.IconCategoryFragment.IconCallback) adapter.listener).fragment;
                        FragmentActivity activity6 = fragment2.getActivity();
                        // The instanceof check also rules out a detached fragment, whose
                        // getActivity is null.
                        if (activity6 instanceof IconPickerActivity) {
                            IconPickerActivity iconPickerActivity = (IconPickerActivity) activity6;
                            Object item = fragment2.adapter.getItem(i);
                            // A null item at the position cancels the picker; result code 0 is
                            // Activity.RESULT_CANCELED.
                            if (item == null) {
                                iconPickerActivity.setResult(0);
                                iconPickerActivity.finish();
                                iconPickerActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            } else {
                                iconPickerActivity.getClass();
                                IconInfo iconInfo = ((IconInfo) item).clone();
                                // Later branches pass the clone onward, while the source type, key
                                // and Firebase path are read from the item or clone as shown.
                                int i2 = ((IconInfo) item).mSourceType;
                                if (i2 == 2) {
                                    iconPickerActivity.pickImageFromGallery();
                                } else if (i2 == 7) {
                                    // From API 29 storage permissions are not checked. Below it,
                                    // short-circuiting means pendingPermissions is assigned only
                                    // there, and if any is denied they are requested with
                                    // pendingCreateIcon set to record that this branch asked.
                                    if (Build.VERSION.SDK_INT >= 29 || !PermissionHelper.isAnyDenied(iconPickerActivity.pendingPermissions = PermissionHelper.PermissionGroups.storagePermissions)) {
                                        iconPickerActivity.startCustomIconGenerator();
                                    } else {
                                        iconPickerActivity.permissionHelper.request(iconPickerActivity.pendingPermissions, false);
                                        iconPickerActivity.pendingCreateIcon = true;
                                    }
                                } else if (i2 == 5) {
                                    ShortcutIconHelper shortcutIconHelper = ShortcutIconHelper.getInstance();
                                    ImageLoadBuilder requestBuilder = shortcutIconHelper.getRequestBuilder();
                                    requestBuilder.url = ((IconInfo) item).mFirebasePath;
                                    // The request uses Integer.MIN_VALUE for both sizes, and its
                                    // callback gets the picker and the cloned icon.
                                    requestBuilder.width = Integer.MIN_VALUE;
                                    requestBuilder.height = Integer.MIN_VALUE;
                                    requestBuilder.listener = new ShortcutIconLoadCallback(iconPickerActivity, iconInfo);
                                    StorageImageLoader iconLoader = requestBuilder.build();
                                    // build may return null; then nothing loads, but the loading
                                    // dialog is still shown.
                                    if (iconLoader != null) {
                                        iconLoader.load(iconPickerActivity);
                                    }
                                    iconPickerActivity.showLoadingDialog(null, true);
                                } else if (i2 == 1 || i2 == 6 || i2 == 10 || i2 == 11) {
                                    // These source types return the icon immediately, with 0 as
                                    // the second argument.
                                    iconPickerActivity.returnSelectedIcon(iconInfo, 0L);
                                } else if (i2 == 4) {
                                    // A user icon is returned only if a file exists at the path
                                    // derived from its key; otherwise a long toast reports it
                                    // unavailable.
                                    String userIconPath = AppUtils.getUserIconPath(iconPickerActivity, iconInfo.mKey);
                                    if (!new File(userIconPath).exists()) {
                                        AppUtils.showLongToast(iconPickerActivity, iconPickerActivity.getString(R.string.icon_unavailable));
                                    } else {
                                        iconPickerActivity.returnSelectedIcon(iconInfo, 0L);
                                    }
                                } else if (i2 == 9) {
                                    iconPickerActivity.startActivityForResult(new Intent(iconPickerActivity, MultipleIconsSettingActivity.class), 5000);
                                    iconPickerActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                } else if (i2 == 3) {
                                    iconPickerActivity.checkWeatherLocation();
                                } else if (i2 == 8) {
                                    try {
                                        // The saved FBClockTheme, default 6, preselects the clock
                                        // chooser, which opens in type 2 so its result returns
                                        // through pickMediaLauncher.
                                        long d = AppSettings.getInstance().prefs.getLong("FBClockTheme", 6L);
                                        Intent intent3 = new Intent(iconPickerActivity, (Class<?>) ClockViewChooserActivity.class);
                                        intent3.putExtra("type", 2);
                                        intent3.putExtra("theme", d);
                                        iconPickerActivity.pickMediaLauncher.launch(intent3);
                                    } catch (ActivityNotFoundException e2) {
                                        androidx.activity.DebugLog.log("k3", e2.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 7: {
                MediaBrowserResultActivity activity7 = (MediaBrowserResultActivity) this.target;
                // Hands the screen's current path and video flag to the edit redirect.
                ScreenCaptureRedirectActivity.launchEditRedirect(activity7, activity7.currentPath, activity7.isVideo);
                return;
            }
            case 8: {
                Activity activity8 = (Activity) this.target;
                // The application is marked as leaving for an external setting before the system
                // page opens.
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                RomPermissionUtils.launchAutoStartSetting(activity8);
                return;
            }
            default: {
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                settingsActivity.refreshView(false);
                return;
            }
        }
    }
}
