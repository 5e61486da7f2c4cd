/*
 * Handles item clicks for two different lists, chosen by the type passed at construction. Type 0
 * treats the target as the advanced settings activity and maps the clicked row's String tag,
 * compared case-insensitively, to one of that activity's actions. Any other type treats the target
 * as an uninstall dialog. There the clicked row's reason id becomes the checked and selected
 * reason, and reason 8 switches to the free-text field. Reason 2 can also trigger the fingerprint
 * tips in the settings screen behind the dialog, but only when several conditions hold.
 */
package app.ui;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.SettingsActivity;
import com.welsaro.screenlock.SimiLabActivity;
import com.welsaro.screenlock.widget.SimiRadioBox;

import app.base.UninstallDialog;
import app.camera.MultiTaskCallback;
import app.util.AppSettings;
import app.util.AppUtils;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * This is cast on each click to the class that matches type, so the type and the target must
     * be passed as a matching pair.
     */
    public final Object target;
    public final int type;

    public ListItemClickListener(final int type, final Object obj) {
        this.type = type;
        this.target = obj;
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long j) {
        switch (this.type) {
            case 0: {
                AdvancedSettingsListActivity activity = (AdvancedSettingsListActivity) this.target;
                Object tag = view.getTag();
                // A row whose tag is not a String, including an untagged row, gets no action.
                if ((tag instanceof String)) {
                    String label = (String) tag;
                    if (label.equalsIgnoreCase("VIBRATE")) { //Vibrate
                        activity.toggleVibrate(false);
                    } else if (label.equalsIgnoreCase("SCREENSHOT_SETTINGS")) {
                        activity.openScreenshotSettings();
                    } else if (label.equalsIgnoreCase("SCREEN_RECORDER_SETTINGS")) {
                        activity.openScreenRecorderSettings();
                    } else if (label.equalsIgnoreCase("BLOCK_SCREEN_SETTINGS")) {
                        activity.openBlockScreenSettings();
                    } else if (label.equalsIgnoreCase("ANIMATION")) { //Animation
                        // no action for this item
                    } else if (label.equalsIgnoreCase("SOUND_EFFECT")) {
                        activity.toggleSoundEffect(false);
                    } else if (label.equalsIgnoreCase("CHANGE_LANGUAGE")) {
                        activity.showLanguageChooser();
                    } else if (label.equalsIgnoreCase("APP_THEME")) {
                        activity.showThemeChooser();
                    } else if (label.equalsIgnoreCase("CHANGE_APP_ICON")) {
                        activity.openAppIconChooser();
                    } else if (label.equalsIgnoreCase("LAUNCHER_LOCK")) {
                        activity.toggleLauncherLock();
                    } else if (label.equalsIgnoreCase("RETURN_HOME_LOCK")) {
                        activity.toggleReturnHomeLock();
                    } else if (label.equalsIgnoreCase("AIR_GESTURE_TO_WAKE_UP")) {
                        activity.toggleAirGestureWakeUp(false);
                    } else if (label.equalsIgnoreCase("AIR_GESTURE_TO_LOCK")) {
                        activity.toggleAirGestureLock(false);
                    } else if (label.equalsIgnoreCase("LIST_ITEM_BOOM_MENU_SETTINGS_FOR_ALL")) {
                        activity.toggleBoomMenuForAll();
                    } else if (label.equalsIgnoreCase("NEW_VERSION_UPDATE_NOTIFICATION")) {
                        activity.toggleNewVersionNotification();
                    } else if (label.equalsIgnoreCase("HEADER_FLIP_COVER")) {
                        activity.toggleFlipCover(false);
                    } else if (label.equalsIgnoreCase("SIMI_LAB")) {
                        // Opens the lab screen as a new task and clears any activities above an
                        // existing instance. A fade replaces the default transition.
                        Intent mainIntent = new Intent(activity,
                                SimiLabActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(mainIntent);
                        activity.overridePendingTransition(android.R.anim.fade_in,
                                android.R.anim.fade_out);
                    } else if (label.equalsIgnoreCase("APP_BACKUP")) {
                        activity.showBackupDialog();
                    } else if (label.equalsIgnoreCase("APP_RESTORE")) {
                        activity.showRestoreDialog();
                    }
                }
                // Without this return, control would fall through into the default case and cast
                // the activity to UninstallDialog.
                return;
            }
            default: {
                UninstallDialog dialog = (UninstallDialog) this.target;
                if (view != null) {
                    // n starts at 8, the free-text reason, and is then replaced by the reason id
                    // taken from the row's view holder.
                    int n = 8;
                    try {
                        n = ((UninstallDialog.ReasonViewHolder) view.getTag()).reason.id;
                    } catch (NumberFormatException ignored) {
                    }
                    // The adapter's checked reason is set before notifyDataSetChanged below, so
                    // the redraw shows the new choice.
                    dialog.reasonAdapter.checkedReason = n;
                    SimiRadioBox radioBox = (SimiRadioBox) view.findViewById(R.id.radioBox);
                    // If the row has no radio box, only the checked reason changes; the selected
                    // reason, the list visibility and the positive button stay as they were.
                    if (radioBox != null) {
                        // The positive button is enabled whenever the clicked position is zero or
                        // more.
                        boolean b = 0 <= position;
                        // Reason 8 swaps the list for the free-text input
                        if (n == 8) {
                            dialog.otherReasonLayout.setVisibility(View.VISIBLE);
                            dialog.reasonList.setVisibility(View.GONE);
                            dialog.otherReasonLayout.requestFocus();
                            dialog.otherReasonLayout.setOnFocusChangeListener(new FocusChangeListener3(1));
                        }
                        dialog.selectedReason = n;
                        dialog.reasonAdapter.notifyDataSetChanged();
                        dialog.setPositiveEnabled(b);
                        if (dialog.reasonListener != null) {
                            // The reason listener must be a MultiTaskCallback whose target is the
                            // settings activity, or these casts throw.
                            SettingsActivity settings = (SettingsActivity) ((MultiTaskCallback) dialog.reasonListener).target;
                            // Tips appear only for reason 2 on a device with fingerprint support
                            // below API 28. They also require that tips are not already showing,
                            // have not been marked shown, and are allowed by the activity.
                            if (n == 2 && AppUtils.isFingerprintSupported(settings) && Build.VERSION.SDK_INT < 28
                                    && !settings.fingerprintTipsShowing && !AppSettings.getInstance().isFingerprintTipsShown()
                                    && settings.canShowFingerprintTips()) {
                                settings.settingsAdapter.refresh();
                                settings.fingerprintTipsHidden = false;
                                settings.fingerprintTipsShowing = true;
                                AppSettings.getInstance().prefs.putBoolean("IsFingerprintTipsShown", false);
                                // The list is refreshed and scrolled to the top, and half a second
                                // later ScreenLockRunnable type 1 calls showFingerprintTips.
                                settings.listView.smoothScrollToPosition(0, 0);
                                settings.listView.postDelayed(new ScreenLockRunnable(settings, 1), 500L);
                            }
                        }
                    }
                }
            }
        }
    }
}
