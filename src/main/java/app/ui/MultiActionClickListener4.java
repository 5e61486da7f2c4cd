/*
 * One click listener class serves several screens. The id chosen at construction picks a branch,
 * and that branch casts the untyped target to the type it needs, so each id must be paired with a
 * target of that type or the cast throws ClassCastException. The branches cover settings
 * navigation, icon and color choosing, paging an icon grid, closing the boom menu, the
 * paid-version purchase, settings toggles and picking a sound source. Before sending the user to a
 * system settings screen, the settings branches call
 * ScreenLockApplication.setLeaveFromExternalSetting(true).
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.FloatingShortcutService;
import com.welsaro.screenlock.RewardedAdActivity;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.SettingsActivity;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderSettingActivity;

import java.util.List;

import config.ConfigMgr;
import app.util.BoomMenuWrapper;
import app.util.PurchaseManager;
import app.accessibility.RomPermissionUtils;
import app.base.BaseDialogFragment;
import dialog.DialogFactory;
import app.camera.DispatchCallback;
import app.camera.CallbackAdapter;

public final class MultiActionClickListener4 implements View.OnClickListener {
    public final int id;
    public final Object target;

    public MultiActionClickListener4(int i,
            Object obj) {
        this.id = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.id;
        Object obj = this.target;
        switch (i) {
            case 0:
                // Hides the fake power-off screen and restores the screen-off time before leaving
                // for the security settings. If no activity handles that settings action,
                // RomPermissionUtils.openSettings is used instead. Either way, fingerprint
                // listening is then cancelled and the activity finishes.
                FakePowerOffActivity fakePowerOffActivity = (FakePowerOffActivity) obj;
                fakePowerOffActivity.hideFakeRoot();
                fakePowerOffActivity.restoreScreenOffTime();
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                try {
                    Intent data = new Intent("android.settings.SECURITY_SETTINGS");
                    data.setFlags(268435456);
                    fakePowerOffActivity.startActivity(data);
                } catch (ActivityNotFoundException e) {
                    RomPermissionUtils.openSettings(fakePowerOffActivity);
                }
                fakePowerOffActivity.cancelFingerprint();
                fakePowerOffActivity.finish();
                return;
            case 1:
                IconChooserActivity iconChooserActivity = (IconChooserActivity) obj;
                int i3 = IconChooserActivity.NO_REQUEST;
                iconChooserActivity.launchIconChooser();
                return;
            case 2:
                IconGeneratorActivity iconGeneratorActivity = (IconGeneratorActivity) obj;
                iconGeneratorActivity.showColorPicker(0, iconGeneratorActivity.strokeColor);
                return;
            case 3:
                IconPickerActivity.IconCategoryFragment iconCategoryFragment =
                        (IconPickerActivity.IconCategoryFragment) obj;
                GridLayoutManager gridLayoutManager = iconCategoryFragment.layoutManager;
                int i4 = gridLayoutManager.getSpanCount();
                // Example: with span 4 and fully visible positions 8 to 17, (17 - 8 + 1) / 4 * 4
                // gives 8, because integer division drops the partial row. That count is added to
                // findFirstVisibleItemPosition, which can be a partly visible item.
                int firstPosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                GridLayoutManager gridLayoutManager2 = iconCategoryFragment.layoutManager;
                // Scroll ahead by the number of whole rows that are currently visible.
                iconCategoryFragment.recyclerView.smoothScrollToPosition(
                        ((gridLayoutManager2.findLastCompletelyVisibleItemPosition() - firstPosition) + 1) / i4 * i4 + iconCategoryFragment.layoutManager.findFirstVisibleItemPosition());
                return;
            case 4:
                // Marks the app as leaving for an external setting, then opens the ROM's
                // locked-app boost setting.
                Activity activity = (Activity) obj;
                int i5 = PermissionRequestDialog.DEFAULT_SOURCE;
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                RomPermissionUtils.launchBoostLockedAppSetting(activity);
                return;
            default:
                // Although default sits above cases 6 to 9, it still runs only for ids without a
                // case label: 5, and anything outside 0 to 9. It shows the floating icon again
                // unless the menu is centered, then starts the animated close.
                BoomMenuWrapper boomMenuWrapper = (BoomMenuWrapper) obj;
                if (!boomMenuWrapper.centerMenu) {
                    FloatingShortcutService.toggleIconVisibility(boomMenuWrapper.context, true);
                }
                boomMenuWrapper.closeAnimated(true);
                return;
            case 6:
                RewardedAdActivity rewardedAdActivity = (RewardedAdActivity) obj;
                int i6 = RewardedAdActivity.DEFAULT_INT;
                // With this remote flag on, a reminder dialog is shown instead of the purchase
                // flow, and its message embeds the send-feedback label. Without the flag, the flow
                // starts only if a PurchaseManager exists.
                if (ConfigMgr.getInstance().getConfigBoolean("v1_premium_purchased_reminder", false)) {
                    BaseDialogFragment dialog = DialogFactory.create(true);
                    dialog.messageText = rewardedAdActivity.getString(R.string.purchased_paid_version_reminder,
                            rewardedAdActivity.getString(R.string.send_feedback));
                    dialog.setNegativeButton(android.R.string.ok,
                            new CallbackAdapter(20, rewardedAdActivity), true);
                    dialog.showSafely(rewardedAdActivity.getSupportFragmentManager(), "purchased reminder dialog");
                } else {
                    PurchaseManager purchaseManager = rewardedAdActivity.purchaseChecker;
                    if (purchaseManager != null) {
                        purchaseManager.launchPurchaseFlow(rewardedAdActivity, rewardedAdActivity.paidVersionProduct);
                    }
                }
                return;
            case 7:
                SettingsActivity settingsActivity = (SettingsActivity) obj;
                int i7 = SettingsActivity.NO_FLAG;
                settingsActivity.onAssistAppToggled(false);
                return;
            case 8:
                SoundEffectFragment soundEffectFragment = (SoundEffectFragment) obj;
                int i8 = SoundEffectFragment.DEFAULT_CODE;
                Context activity2 = soundEffectFragment.getActivity();
                // z2 records whether a ringtone picker resolves, and z whether an audio document
                // picker does. A null activity or a SecurityException leaves the flag false.
                boolean z = false;
                boolean z2 = false;
                if (activity2 != null) {
                    Intent ringtoneIntent = new Intent("android.intent.action.RINGTONE_PICKER");
                    try {
                        List<ResolveInfo> queryIntentActivities = activity2.getPackageManager()
                                .queryIntentActivities(ringtoneIntent, 65536);
                        if (queryIntentActivities != null && queryIntentActivities.size() > 0) {
                            z2 = true;
                        }
                    } catch (SecurityException e) {
                    }
                }
                Context activity3 = soundEffectFragment.getActivity();
                if (activity3 != null) {
                    Intent intent2 = new Intent("android.intent.action.OPEN_DOCUMENT");
                    intent2.setType("audio/*");
                    try {
                        List<ResolveInfo> queryIntentActivities2 = activity3.getPackageManager()
                                .queryIntentActivities(intent2, 65536);
                        if (queryIntentActivities2 != null && queryIntentActivities2.size() > 0) {
                            z = true;
                        }
                    } catch (SecurityException e) {
                    }
                }
                // If both pickers resolve, a dialog lets the user choose system sound or file. If
                // only the ringtone picker resolves, it is launched directly. In every other case,
                // including when neither resolves, the document picker is started through a
                // chooser with request 2000.
                if (z2 && z) {
                    String[] strArr = {soundEffectFragment.getString(R.string.sound_effect_from_system),
                            soundEffectFragment.getString(R.string.sound_effect_from_file)};
                    BaseDialogFragment chooserDialog = DialogFactory.create(true);
                    CallbackAdapter callbackAdapter = new CallbackAdapter(21, soundEffectFragment);
                    chooserDialog.items = strArr;
                    chooserDialog.itemListener = callbackAdapter;

                    chooserDialog.titleResId = R.string.sound_effect_from;
                    chooserDialog.positiveListener = new DispatchCallback(13);
                    chooserDialog.positiveTextResId = R.string.dlg_nv_btn_close;
                    chooserDialog.showSafely(soundEffectFragment.getActivity().getSupportFragmentManager(),
                            "sound effect source chooser dlg");
                } else if (z2) {
                    soundEffectFragment.launchSoundChooser();
                } else {
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    intent.setType("audio/*");
                    soundEffectFragment.startActivityForResult(Intent.createChooser(intent, null), 2000);
                }
                return;
            case 9:
                ScreenRecorderSettingActivity screenRecorderSettingActivity = (ScreenRecorderSettingActivity) obj;
                int i9 = ScreenRecorderSettingActivity.DEFAULT_MODE;
                screenRecorderSettingActivity.toggleCountdownInCenter();
                return;
        }
    }
}
