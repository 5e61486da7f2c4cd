/*
 * Sends a view click to one of several unrelated targets, chosen by the action code given at
 * construction. The stored target is cast to the class that code expects, so a mismatched pair
 * throws ClassCastException when clicked. Action 0 is the clear-text icon's click listener created
 * by ClearTextEndIconDelegate. The other codes open a dialog, copy to the clipboard, change
 * settings or close screens. Any code not listed treats the target as a BoomMenuWrapper.
 */
package app.ui.input;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.AppIconChooserActivity;
import com.welsaro.screenlock.BlockScreenSettingActivity;
import com.welsaro.screenlock.ClockViewChooserActivity;
import com.welsaro.screenlock.RewardedAdActivity;
import com.welsaro.screenlock.SimiLabActivity;

import app.barcode.ParsedBarcode;
import app.base.BaseDialogFragment;
import app.camera.FileEntryAdapter;
import app.camera.MultiCallback;
import app.ui.AnimationSettingFragment;
import app.ui.BarcodeScanResultActivity;
import app.ui.BoomMenuEditActivity;
import app.ui.FlashlightActivity;
import app.util.AppSettings;
import app.util.BoomMenuWrapper;

import dialog.DialogFactory;

public final class MultiActionClickListener implements View.OnClickListener {
    public final Object target;
    public final int action;

    public MultiActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        final int action = this.action;
        final Object obj = this.target;
        switch (action) {
            case 0:
                // With no field nothing happens; with a field but null text only refreshState
                // runs. Otherwise the Editable is emptied in place before refreshState.
                ClearTextEndIconDelegate clearTextEndIconDelegate = (ClearTextEndIconDelegate) obj;
                EditText editText = clearTextEndIconDelegate.editText;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearTextEndIconDelegate.refreshState();
                }
                break;
            case 1:
                AdvancedSettingsListActivity advancedSettingsListActivity = (AdvancedSettingsListActivity) obj;
                advancedSettingsListActivity.toggleAnimation(false);
                break;
            case 2:
                AnimationSettingFragment animationSettingFragment = (AnimationSettingFragment) obj;
                // The dialog is shown only while the fragment has an activity; otherwise the click
                // is ignored.
                FragmentActivity activity = animationSettingFragment.getActivity();
                if (activity != null) {
                    BaseDialogFragment create = DialogFactory.create(true);
                    // The checked row is the current tag's position in animationTags, used as an
                    // index into animationNames, so the two lists must keep the same order.
                    int indexOf = animationSettingFragment.animationTags.indexOf(animationSettingFragment.animationTag);
                    // A selection is handled by MultiCallback action 15 holding the fragment, and
                    // the close button by FileEntryAdapter action 5.
                    create.setItems(animationSettingFragment.animationNames.toArray(new String[0]), indexOf, new MultiCallback(15, animationSettingFragment));
                    create.titleResId = R.string.animation_when_lock;
                    create.negativeListener = new FileEntryAdapter(5);
                    create.negativeTextResId = R.string.dlg_nv_btn_close;
                    create.showSafely(activity.getSupportFragmentManager(), "animation setting dlg");
                    break;
                }
                break;
            case 3:
                AppIconChooserActivity appIconChooserActivity = (AppIconChooserActivity) obj;
                appIconChooserActivity.applyAppIcon("APP_ICON_DEFAULT");
                break;
            case 4:
                BarcodeScanResultActivity barcodeScanResultActivity = (BarcodeScanResultActivity) obj;
                // The parsed text is copied by default. When the type is 9 and an email part is
                // present, its address is copied instead. The clip's label is empty.
                String clipText = barcodeScanResultActivity.parsedResult.text;
                ParsedBarcode parsedBarcode = barcodeScanResultActivity.parsedResult;
                if (parsedBarcode.type == 9) {
                    ParsedBarcode.Email email = parsedBarcode.email;
                    if (email != null) {
                        clipText = email.address;
                    }
                }
                ((ClipboardManager) barcodeScanResultActivity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("", clipText));
                break;
            case 5:
                BlockScreenSettingActivity blockScreenSettingActivity = (BlockScreenSettingActivity) obj;
                blockScreenSettingActivity.toggleNetflixSupport();
                break;
            case 6:
                BoomMenuEditActivity boomMenuEditActivity = (BoomMenuEditActivity) obj;
                // Raises the item count by one and passes the old and new counts; for example 3
                // becomes 4 and updateSpanCount(3, 4) runs before the page buttons update and
                // scrollBeforeExit is set.
                int count = boomMenuEditActivity.itemCount;
                boomMenuEditActivity.itemCount = count + 1;
                boomMenuEditActivity.updateSpanCount(count, count + 1);
                boomMenuEditActivity.updatePageButtons();
                boomMenuEditActivity.scrollBeforeExit = true;
                break;
            case 7:
                ClockViewChooserActivity clockViewChooserActivity = (ClockViewChooserActivity) obj;
                // With clockType 2, the choice goes back to the caller as a "theme" extra of 1
                // with RESULT_OK (-1) and a fade transition. Otherwise theme 1 is saved in
                // AppSettings and the radio boxes are refreshed before the activity finishes.
                if (clockViewChooserActivity.clockType == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("theme", 1L);
                    clockViewChooserActivity.setResult(-1, intent);
                    clockViewChooserActivity.finish();
                    clockViewChooserActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                } else {
                    AppSettings.getInstance().setTheme(1L);
                    clockViewChooserActivity.updateRadioBoxes();
                    clockViewChooserActivity.finish();
                    break;
                }
            case 8:
                FlashlightActivity flashlightActivity = (FlashlightActivity) obj;
                flashlightActivity.finish();
                break;
            case 9:
                RewardedAdActivity rewardedAdActivity = (RewardedAdActivity) obj;
                rewardedAdActivity.onBackPressed();
                break;
            case 10:
                SimiLabActivity simiLabActivity = (SimiLabActivity) obj;
                simiLabActivity.refreshAdminLockSwitch();
                break;
            default:
                BoomMenuWrapper boomMenuWrapper = (BoomMenuWrapper) obj;
                // The menu is closed only while the wrapper still holds a context.
                if (boomMenuWrapper.context != null) {
                    boomMenuWrapper.closeAnimated(false);
                    break;
                }
                break;
        }
    }
}
