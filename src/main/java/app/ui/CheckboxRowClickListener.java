/*
 * Dispatches a single click across eleven numbered kinds plus a default branch, casting target to
 * the type each kind expects. A mismatched target throws ClassCastException, and any kind above 10
 * is treated as an ItemEditorDialog. Most branches forward to one method on the target, while
 * kinds 0, 5 and 7 and the default do their work here.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.base.BaseDialogFragment;
import app.base.ItemEditorDialog;
import app.accessibility.RomPermissionUtils;
import app.camera.FileEntryAdapter;
import dialog.DialogFactory;
import app.util.AppSettings;
import app.util.AppUtils;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AppIconChooserActivity;
import com.welsaro.screenlock.BlockScreenService;
import com.welsaro.screenlock.BlockScreenSettingActivity;
import com.welsaro.screenlock.ClockViewChooserActivity;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.SimiLabActivity;
import com.welsaro.screenlock.item.BoomMenuItem;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderSettingActivity;
import com.welsaro.screenlock.widget.SLSwitchBox;

/**
 * CheckboxRowClickListener.
 *
 * <p>Click listener shared by several screens; {@code kind} selects the action and
 * {@code target} is the object it acts on.
 */
public final class CheckboxRowClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public CheckboxRowClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: // animation speed picker
                AnimationSettingFragment afragment = (AnimationSettingFragment) target;
                FragmentActivity activity = afragment.getActivity();
                // The dialog is built only while the fragment is attached; otherwise the click is
                // ignored.
                if (activity != null) {
                    BaseDialogFragment fragment = DialogFactory.newInstance(true);
                    // indexOf returns -1 when the current tag is not in speedTags, and that value
                    // is passed on unchanged as the selection.
                    int selected = afragment.speedTags.indexOf(afragment.animationSpeedTag);
                    // Picking an item goes to SpeedChoiceListener, which writes the tag and label
                    // back to the fragment; speedNames and speedTags are indexed in step.
                    fragment.setItems(afragment.speedNames.toArray(new String[0]), selected, new SpeedChoiceListener(afragment));
                    fragment.titleResId = R.string.animation_speed;
                    fragment.positiveListener = new FileEntryAdapter(5);

                    fragment.positiveTextResId = R.string.dlg_nv_btn_close;
                    // The tag names this dialog within the activity's fragment manager.
                    fragment.showSafely(activity.getSupportFragmentManager(), "animation speed dlg");
                }
                break;
            case 1: // AppIconChooserActivity
                AppIconChooserActivity icActivity = (AppIconChooserActivity) target;
                icActivity.applyAppIcon("APP_ICON_2");
                break;
            case 2: // BlockScreenService
                BlockScreenService bigSvc = (BlockScreenService) target;
                // Incremented before the button alpha is re-applied and the fade is scheduled
                // again.
                bigSvc.startTime++;
                bigSvc.setButtonAlpha(false);
                bigSvc.scheduleFade();
                break;
            case 3: // BlockScreenSettingActivity
                BlockScreenSettingActivity blockActivity = (BlockScreenSettingActivity) target;
                blockActivity.toggleIncomingCall();
                break;
            case 4: // BoomMenuEditActivity
                BoomMenuEditActivity.onThemeClick((BoomMenuEditActivity) target, view);
                break;
            case 5: // ClockViewChooserActivity
                ClockViewChooserActivity clockActivity = (ClockViewChooserActivity) target;
                // With clockType 2, the choice goes back to the caller as a "theme" extra of 2,
                // with result code -1 and a fade transition. Otherwise it is stored through
                // AppSettings, the radio boxes are redrawn, and the activity closes without a
                // result.
                if (clockActivity.clockType == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("theme", 2L);
                    clockActivity.setResult(-1, intent);
                    clockActivity.finish();
                    clockActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    AppSettings.getInstance().setThemeId(2L);
                    clockActivity.updateRadioBoxes();
                    clockActivity.finish();
                }
                break;
            case 6: // switch row
                SLSwitchBox flashToggle = (SLSwitchBox) target;
                flashToggle.toggle();
                break;
            case 7: // IconChooserActivity smart position help
                // The activity is read through a reference that can yield null, in which case no
                // help dialog is shown.
                FragmentActivity helpActivity = ((IconChooserActivity.PositionAdapter) target).activityRef.get();
                if (helpActivity != null) {
                    AppUtils.showInfoDialog(helpActivity, "smart return tips dialog", R.string.floating_button_smart_position, R.string.floating_button_smart_position_description);
                }
                break;
            case 8: // auto-start setting
                Activity backActivity = (Activity) target;
                // Set first, so the flag is already in place when the auto-start screen is
                // launched.
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                RomPermissionUtils.launchAutoStartSetting(backActivity);
                break;
            case 9: // SimiLabActivity
                SimiLabActivity simiActivity = (SimiLabActivity) target;
                simiActivity.toggleTransparentIcon();
                break;
            case 10: // ScreenRecorderSettingActivity
                ScreenRecorderSettingActivity recActivity = (ScreenRecorderSettingActivity) target;
                recActivity.toggleShakeStop();
                break;
            default: // ItemEditorDialog
                ItemEditorDialog itemDialog = (ItemEditorDialog) target;
                BoomMenuItem item = itemDialog.boomMenuItem;
                // Items with customId 34 reset their name to the stored activity name; every other
                // item resets to its default label.
                if (item.customId == 34) {
                    itemDialog.nameEdit.setText(item.activityName);
                } else {
                    itemDialog.nameEdit.setText(item.getDefaultLabel());
                }
                itemDialog.nameLayout.setEndIconMode(0);
                break;
        }
    }
}
