/*
 * Sends a click to one of fourteen behaviors chosen by the action code, casting the stored target
 * to the class that code needs; a target of the wrong class throws ClassCastException when
 * clicked. Action 0 toggles the dropdown end icon. Action 1 switches a ColorPickerDialog between
 * its two views through reflection. The remaining codes toggle settings, show an icon removal
 * prompt, or open or close screens. Any code not listed falls through to SettingsActivity.
 */
package app.ui.input;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.AppIconChooserActivity;
import com.welsaro.screenlock.ClockViewChooserActivity;
import com.welsaro.screenlock.MultipleIconsSettingActivity;
import com.welsaro.screenlock.ScreenCaptureSettingActivity;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.SettingsActivity;
import com.welsaro.screenlock.widget.SLSwitchBox;

import app.accessibility.RomPermissionUtils;
import app.base.BaseDialogFragment;
import app.camera.MultiModeHandler;
import app.ui.BoomMenuItemEditActivity;
import app.ui.CleanMasterActivity;
import app.ui.IconAdapter;
import app.ui.IconPickerActivity.IconCategoryFragment;
import app.ui.IconPickerActivity.IconCategoryFragment.IconCallback;
import app.ui.IconRemoveCallback;
import app.ui.ItemViewHolder;
import app.ui.MediaBrowserResultActivity;
import app.ui.ScreenCaptureRedirectActivity;
import app.util.AppSettings;

import dialog.DialogFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public SettingsClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        final int action = this.action;
        final Object obj = this.target;
        switch (action) {
            case 0:
                ((DropdownMenuEndIconDelegate) obj).toggleDropdown();
                break;
            case 1:
                ColorPickerDialog pickerDialog = (ColorPickerDialog) obj;
                // The library keeps the dialog's content frame (rootView), its mode (dialogType),
                // its two button labels and its two view factories non-public, so they are reached
                // by reflection.
                try {
                    Field rootField = ColorPickerDialog.class.getDeclaredField("rootView");
                    Field modeField = ColorPickerDialog.class.getDeclaredField("dialogType");
                    rootField.setAccessible(true);
                    modeField.setAccessible(true);
                    FrameLayout rootView = (FrameLayout) rootField.get(pickerDialog);
                    // rootView is emptied before the mode check, so a mode other than 0 or 1
                    // returns with it left empty.
                    rootView.removeAllViews();
                    // The two modes swap. Mode 0 becomes 1: the button gets the custom label and
                    // the presets view is shown. Mode 1 becomes 0: the button gets the presets
                    // label and the picker view is shown.
                    int mode = modeField.getInt(pickerDialog);
                    if (mode != 0) {
                        if (mode != 1) {
                            return;
                        }
                        modeField.setInt(pickerDialog, 0);
                        // The clicked view must be a Button, because its label is rewritten to
                        // name the other mode.
                        Button button = (Button) view;
                        Field presetsField = ColorPickerDialog.class.getDeclaredField("presetsButtonStringRes");
                        presetsField.setAccessible(true);
                        int presetsText = presetsField.getInt(pickerDialog);
                        // A stored label of 0 means none was set, so the library's default string
                        // is used instead.
                        if (presetsText == 0) {
                            presetsText = R.string.cpv_presets;
                        }
                        button.setText(presetsText);
                        // The new view comes from the dialog's own non-public factory and goes
                        // into the emptied frame, so the frame ends with one child.
                        Method pickerView = ColorPickerDialog.class.getDeclaredMethod("createPickerView");
                        pickerView.setAccessible(true);
                        rootView.addView((View) pickerView.invoke(pickerDialog));
                        return;
                    }
                    modeField.setInt(pickerDialog, 1);
                    Button button2 = (Button) view;
                    Field customField = ColorPickerDialog.class.getDeclaredField("customButtonStringRes");
                    customField.setAccessible(true);
                    int customText = customField.getInt(pickerDialog);
                    if (customText == 0) {
                        customText = R.string.cpv_custom;
                    }
                    button2.setText(customText);
                    Method presetsView = ColorPickerDialog.class.getDeclaredMethod("createPresetsView");
                    presetsView.setAccessible(true);
                    // Same steps as the branch above, mirrored: the custom label, then the presets
                    // factory.
                    rootView.addView((View) presetsView.invoke(pickerDialog));
                } catch (ReflectiveOperationException e) {
                    // A missing field or method, an access failure, or an exception thrown inside
                    // a factory all surface on the click as an IllegalStateException.
                    throw new IllegalStateException(e);
                }
                return;
            case 2:
                AdvancedSettingsListActivity advancedSettingsListActivity = (AdvancedSettingsListActivity) obj;
                advancedSettingsListActivity.toggleNewVersionNotification();
                break;
            case 3:
                AppIconChooserActivity appIconChooserActivity = (AppIconChooserActivity) obj;
                // Applies the fixed icon id APP_ICON_4, just as MultiActionClickListener action 3
                // applies APP_ICON_DEFAULT.
                appIconChooserActivity.applyAppIcon("APP_ICON_4");
                break;
            case 4:
                ((BoomMenuItemEditActivity) obj).onBackPressed();
                break;
            case 5:
                ((CleanMasterActivity) obj).finish();
                break;
            case 6:
                ClockViewChooserActivity clockViewChooserActivity = (ClockViewChooserActivity) obj;
                // Mirrors MultiActionClickListener action 7 with theme 6. With clockType 2, the
                // value goes back to the caller as a "theme" extra with RESULT_OK (-1) and a fade.
                // Otherwise it is saved in AppSettings and the radio boxes are refreshed before
                // the activity finishes.
                if (clockViewChooserActivity.clockType == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("theme", 6L);
                    clockViewChooserActivity.setResult(-1, intent);
                    clockViewChooserActivity.finish();
                    clockViewChooserActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                } else {
                    AppSettings.getInstance().setTheme(6L);
                    clockViewChooserActivity.updateRadioBoxes();
                    clockViewChooserActivity.finish();
                    break;
                }
            case 7:
                SLSwitchBox sLSwitchBox = (SLSwitchBox) obj;
                sLSwitchBox.toggle();
                break;
            case 8:
                IconAdapter iconAdapter = (IconAdapter) obj;
                // Without a listener the click is ignored.
                if (iconAdapter.listener != null) {
                    // The row position is read from the ItemViewHolder stored as the clicked
                    // view's tag, so every bound view must carry one; a position of -1 is skipped.
                    int position = ((ItemViewHolder) view.getTag()).selectedPosition;
                    if (position != -1) {
                        // The adapter's listener is cast to IconCallback. Its fragment supplies
                        // both the activity and the icon at that position.
                        IconCallback iconCallback = (IconCallback) iconAdapter.listener;
                        IconCategoryFragment iconCategoryFragment = iconCallback.fragment;
                        FragmentActivity activity = iconCategoryFragment.getActivity();
                        IconInfo item = iconCategoryFragment.adapter.getItem(position);
                        // The removal prompt appears only when the fragment has an activity and
                        // the position yields an icon. Confirming runs IconRemoveCallback with the
                        // callback, position and icon; the no button uses MultiModeHandler action
                        // 6.
                        if (activity != null && item != null) {
                            BaseDialogFragment create = DialogFactory.create(false);
                            create.negativeListener = new MultiModeHandler(6);
                            create.negativeTextResId = android.R.string.no;
                            create.setPositiveButton(android.R.string.yes, new IconRemoveCallback(iconCallback, position, item), true);
                            create.messageResId = R.string.msg_remove_icon;
                            create.showSafely(activity.getSupportFragmentManager(), "remove user icon dialog");
                            break;
                        }
                    }
                }
                break;
            case 9:
                MediaBrowserResultActivity mediaBrowserResultActivity = (MediaBrowserResultActivity) obj;
                // Opens the edit redirect for the path currently shown, passing whether that item
                // is a video.
                ScreenCaptureRedirectActivity.launchEditRedirect(mediaBrowserResultActivity, mediaBrowserResultActivity.currentPath, mediaBrowserResultActivity.isVideo);
                break;
            case 10:
                ((MultipleIconsSettingActivity) obj).onBackPressed();
                break;
            case 11:
                Activity activity = (Activity) obj;
                // The leave-from-external-setting flag is set before the autostart settings screen
                // is launched for this activity.
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                RomPermissionUtils.launchAutoStartSetting(activity);
                break;
            case 12:
                ScreenCaptureSettingActivity screenCaptureSettingActivity = (ScreenCaptureSettingActivity) obj;
                screenCaptureSettingActivity.toggleShowResult();
                break;
            default:
                SettingsActivity settingsActivity = (SettingsActivity) obj;
                // Any other code, including a negative one, passes true to onShakePhoneToggled.
                settingsActivity.onShakePhoneToggled(true);
                break;
        }
    }
}
