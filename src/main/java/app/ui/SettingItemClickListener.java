/*
 * Routes a tap on a settings list row to an action on the owning screen, with the screen chosen by
 * kind and the action by the row view's String tag, matched ignoring case. A row whose tag is not
 * a String, or whose key matches no branch, does nothing. Most keys call a method on the cast
 * activity. The lab screen's branches also write preferences directly, show an import dialog, or
 * delete imported icon files and save the reduced icon set.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import app.accessibility.ScreenUtils;
import app.base.BaseDialogFragment;
import app.camera.DispatchCallback;
import app.dispatch2.CallbackDispatcher;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.QuickSettings;

import dialog.DialogFactory;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.BlockScreenSettingActivity;
import com.welsaro.screenlock.PhoneShakingSettingActivity;
import com.welsaro.screenlock.SimiLabActivity;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderSettingActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Settings list row click listener shared by several screens; the row key is the view tag.
 *
 * kind=0: BlockScreenSettingActivity.
 * kind=1: PhoneShakingSettingActivity.
 * kind=2: SimiLabActivity.
 * other: ScreenRecorderSettingActivity.
 */
public final class SettingItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Chooses the owner cast: 0 block screen, 1 phone shaking, 2 lab, and any other value screen
     * recorder.
     */
    public final int kind;
    public final BaseActivity owner;

    public SettingItemClickListener(BaseActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        switch (this.kind) {
            case 0: {
                BlockScreenSettingActivity activity = (BlockScreenSettingActivity) this.owner;
                activity.getClass();
                Object tag = v.getTag();
                // Keys are compared case-insensitively, so "countdown" and "COUNTDOWN" reach the
                // same branch.
                if (tag instanceof String) {
                    String key = (String) tag;
                    // KEEP_SCREEN_ON and SHOW_RESULT rows are passed over here; of the other keys,
                    // only AUTO_UNBLOCK_INCOMING_CALL and COUNTDOWN start an action.
                    if (!key.equalsIgnoreCase("KEEP_SCREEN_ON") && !key.equalsIgnoreCase("SHOW_RESULT")) {
                        if (key.equalsIgnoreCase("AUTO_UNBLOCK_INCOMING_CALL")) {
                            activity.toggleIncomingCall();
                        } else if (key.equalsIgnoreCase("COUNTDOWN")) {
                            activity.showCountdownPicker();
                        } else if (!key.equalsIgnoreCase("NETFLIX_SUPPORT") && !key.equalsIgnoreCase("BK_HARDWARE_BUTTONS") && !key.equalsIgnoreCase("LIST_ITEM_UNBLOCK_FLOATING_BUTTON")) {
                            key.equalsIgnoreCase("LIST_ITEM_UNBLOCK_DOUBLE_TAP");
                        }
                    }
                }
                return;
            }
            case 1: {
                PhoneShakingSettingActivity activity2 = (PhoneShakingSettingActivity) this.owner;
                activity2.getClass();
                Object tag2 = v.getTag();
                if (tag2 instanceof String) {
                    String key2 = (String) tag2;
                    // Only SENSITIVITY and ACTION have actions on this screen.
                    if (key2.equalsIgnoreCase("SENSITIVITY")) {
                        activity2.showSensitivityDialog();
                    } else if (key2.equalsIgnoreCase("ACTION")) {
                        activity2.openActionChooser();
                    }
                }
                return;
            }
            case 2: {
                SimiLabActivity activity3 = (SimiLabActivity) this.owner;
                int i = SimiLabActivity.ZERO_INDEX;
                activity3.getClass();
                Object tag3 = v.getTag();
                if (tag3 instanceof String) {
                    String key3 = (String) tag3;
                    if ("TRANSPARENT_APP_ICON".equalsIgnoreCase(key3)) {
                        activity3.toggleTransparentIcon();
                    } else if ("ADMIN_LOCK".equalsIgnoreCase(key3)) {
                        activity3.refreshAdminLockSwitch();
                    } else if ("BOOM_NATIVE_VOLUME_CONTROL".equalsIgnoreCase(key3)) {
                        activity3.toggleNativeVolumeSwitch();
                    } else if ("REST_TOUR_GUIDE".equalsIgnoreCase(key3)) {
                        // Resetting the tour sets all four tips-shown flags back to false.
                        AppSettings.getInstance().prefs.putBoolean("IsSettingTipsShown", false);
                        AppSettings.getInstance().prefs.putBoolean("IsFingerprintTipsShown", false);
                        AppSettings.getInstance().prefs.putBoolean("IsFloatingBtnTipsShown", false);
                        AppSettings.getInstance().prefs.putBoolean("IsHomeBtnTipsShown", false);
                    } else if ("REST_ADS".equalsIgnoreCase(key3)) {
                        AppSettings appSettings = AppSettings.getInstance();
                        appSettings.getClass();
                        QuickSettings quickSettings = QuickSettings.getInstance();
                        // Resetting ads writes 0 to AdClickTime in QuickSettings, not in
                        // AppSettings.
                        quickSettings.prefs.putLong("AdClickTime", 0L);
                    } else if ("IMPORT_ICONS".equalsIgnoreCase(key3)) {
                        BaseDialogFragment dlg = DialogFactory.createDialog(false);
                        dlg.messageText = activity3.getString(R.string.import_icons_choose_folder);
                        // OK sits in the negative slot with the CallbackDispatcher of kind 17, and
                        // Cancel in the positive slot with DispatchCallback 11.
                        dlg.setNegativeButton(android.R.string.ok, new CallbackDispatcher(17, activity3), true);
                        dlg.positiveListener = new DispatchCallback(11);
                        dlg.positiveTextResId = android.R.string.cancel;
                        dlg.showSafely(activity3.getSupportFragmentManager(), "choose folder dlg");
                    } else if ("REMOVE_IMPORTED_ICONS".equalsIgnoreCase(key3)) {
                        // Nothing is removed when getIconSetIds returns null, but the finish toast
                        // is shown either way.
                        ArrayList<Integer> iconSet = ScreenUtils.getIconSetIds(activity3);
                        if (iconSet != null) {
                            // Removals go to a clone so the list being iterated is not changed
                            // mid-loop, which would throw ConcurrentModificationException.
                            ArrayList<Integer> newIconSet = (ArrayList) iconSet.clone();
                            // Imported icons use ids of -50000 and below.
                            for (Integer id2 : iconSet) {
                                if (id2.intValue() <= -50000) {
                                    // An id is dropped only when a non-empty path exists for it.
                                    // For example, ids [3, -50000, -50001] with paths for both
                                    // imported ids save [3].
                                    String path = AppUtils.getUserIconPath(AppUtils.appContext, id2);
                                    if (!TextUtils.isEmpty(path)) {
                                        File f = new File(path);
                                        try {
                                            // The delete result is ignored, and a
                                            // SecurityException is swallowed so the id is still
                                            // removed.
                                            f.delete();
                                        } catch (SecurityException e) {
                                        }
                                        // id2 is an Integer, so remove(Object) drops that value
                                        // instead of treating it as an index.
                                        newIconSet.remove(id2);
                                    }
                                }
                            }
                            // The set is saved even when no id was removed.
                            AppUtils.saveIconSet(newIconSet);
                        }
                        AppUtils.showNotificationToast(activity3.getString(R.string.import_icons_remove_finish));
                    }
                }
                return;
            }
            default: {
                ScreenRecorderSettingActivity activity4 = (ScreenRecorderSettingActivity) this.owner;
                activity4.getClass();
                Object tag4 = v.getTag();
                if (tag4 instanceof String) {
                    String key4 = (String) tag4;
                    // Each recorder key maps to one action; SHAKE_STOP matches but triggers
                    // nothing.
                    if (key4.equalsIgnoreCase("SHOW_RESULT")) {
                        activity4.toggleShowResult();
                    } else if (key4.equalsIgnoreCase("COUNTDOWN")) {
                        activity4.showCountdownDialog();
                    } else if (key4.equalsIgnoreCase("COUNTDOWN_IN_CENTER_SCREEN")) {
                        activity4.toggleCountdownInCenter();
                    } else if (key4.equalsIgnoreCase("AUDIO_SOURCE")) {
                        activity4.showAudioSourceDialog();
                    } else if (key4.equalsIgnoreCase("RESOLUTION")) {
                        activity4.showResolutionDialog();
                    } else if (key4.equalsIgnoreCase("SAVE_FOLDER")) {
                        activity4.showFolderPathDialog();
                    } else if (key4.equalsIgnoreCase("SCREEN_OFF_STOP")) {
                        activity4.toggleScreenOffStop();
                    } else if (key4.equalsIgnoreCase("SHAKE_STOP")) {
                        // This row has no click action.
                    } else if (key4.equalsIgnoreCase("FLOATING_BUTTON_VISIBILITY")) {
                        activity4.showFloatingButtonDialog();
                    } else if (key4.equalsIgnoreCase("LIST")) {
                        activity4.openDirectoryPicker();
                    }
                }
                return;
            }
        }
    }
}
