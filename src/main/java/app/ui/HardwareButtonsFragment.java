/*
 * Builds a dialog of switches for blocking hardware keys and writes the choices to ScreenSettings.
 * onCreate inflates the layout, reads the editMode argument and sets the dialog's buttons. It then
 * reveals one row per key the device reports, each switch preset from its stored boolean. Tapping
 * a row flips its switch. saveSettings copies every revealed switch back to the store, sets
 * BlockHardwareButtons and rebinds the host list's row. In edit mode that save happens in
 * onDestroy; otherwise onNegativeAction performs it.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import app.accessibility.ScreenUtils;
import app.base.BaseDialogFragment;
import app.camera.ActionDispatcher;
import app.camera.CallbackAdapter;
import app.dispatch2.CallbackDispatcher;
import app.util.AppUtils;
import app.util.ScreenSettings;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.BlockScreenSettingActivity;
import com.welsaro.screenlock.widget.SLSwitchBox;

public class HardwareButtonsFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * The inflated dialog layout; onCreate looks up every key row inside it.
     */
    public View settingsView;
    /**
     * Read once from the editMode argument in onCreate, false when there are no arguments; it
     * picks the dialog buttons and whether onDestroy saves.
     */
    public boolean editMode;
    /**
     * Each row field stays null unless onCreate found that key on the device, so saveSettings
     * leaves the stored value of a missing key untouched.
     */
    public View homeKeyGroup;
    public View backKeyGroup;
    public View recentAppsKeyGroup;
    public View volumeKeyGroup;
    public View cameraKeyGroup;

    public HardwareButtonsFragment() {
    }

    /**
     * Reads the switch inside each revealed row and stores it under that key's name; for example,
     * a checked back row writes KeyBack=true, while a null camera row writes nothing.
     */
    public final void saveSettings() {
        if (homeKeyGroup != null) {
            SLSwitchBox checkBox = homeKeyGroup.findViewById(R.id.checkbox);
            ScreenSettings.getInstance().store.putBoolean("KeyAppHome", checkBox.isChecked());
        }
        if (backKeyGroup != null) {
            SLSwitchBox checkBox = backKeyGroup.findViewById(R.id.checkbox);
            ScreenSettings.getInstance().store.putBoolean("KeyBack", checkBox.isChecked());
        }
        if (recentAppsKeyGroup != null) {
            SLSwitchBox checkBox = recentAppsKeyGroup.findViewById(R.id.checkbox);
            ScreenSettings.getInstance().store.putBoolean("KeyAppSwitch", checkBox.isChecked());
        }
        if (volumeKeyGroup != null) {
            SLSwitchBox checkBox = volumeKeyGroup.findViewById(R.id.checkbox);
            ScreenSettings.getInstance().store.putBoolean("KeyVolumeKey", checkBox.isChecked());
        }
        if (cameraKeyGroup != null) {
            SLSwitchBox checkBox = cameraKeyGroup.findViewById(R.id.checkbox);
            ScreenSettings.getInstance().store.putBoolean("KeyCamera", checkBox.isChecked());
        }
        // Blocking is switched on whenever settings are saved, even when every switch is off.
        ScreenSettings.getInstance().store.putBoolean("BlockHardwareButtons", true);

        // The cast requires the host to be a BlockScreenSettingActivity; the row tagged
        // BK_HARDWARE_BUTTONS is redrawn only while the list currently holds it.
        BlockScreenSettingActivity activity = (BlockScreenSettingActivity) getActivity();
        if (activity.listView.findViewWithTag("BK_HARDWARE_BUTTONS") != null) {
            View view = activity.listView.findViewWithTag("BK_HARDWARE_BUTTONS");
            if (view != null) {
                activity.bindHardwareButtons(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Looks for the switch inside the clicked row and ignores a view without one; only the
        // on-screen state changes until saveSettings runs.
        final SLSwitchBox drawBox = v.findViewById(R.id.checkbox);
        if (drawBox == null) {
            return;
        }
        drawBox.toggle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            editMode = args.getBoolean("editMode", false);
        }

        // getActivity must be non-null here because its inflater builds the layout; the view is
        // inflated without a parent and handed to the base dialog as its content.
        Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        settingsView = inflater.inflate(R.layout.dialog_main_block_hardware_buttons_settings, null);
        titleResId = R.string.block_hardware_button;
        contentView = settingsView;
        // Edit mode shows a close-labelled positive button wired to CallbackAdapter; otherwise the
        // positive button is cancel and a negative button labelled action_enable is wired to
        // CallbackDispatcher.
        if (editMode) {
            positiveListener = new CallbackAdapter(12, this);
            this.positiveTextResId = R.string.dlg_nv_btn_close;
        } else {
            positiveListener = new ActionDispatcher(10, this);
            positiveTextResId = android.R.string.cancel;
        }
        if (editMode) {
            setNegativeButton(DialogInterface.BUTTON_POSITIVE, null, true);
        } else {
            setNegativeButton(R.string.action_enable, new CallbackDispatcher(7, this), true);
        }

        // Only the home, back and recent-apps rows depend on this check; the volume and camera
        // rows depend on deviceHasKey alone.
        boolean hasHardwareMenuKey = ViewConfiguration.get(AppUtils.appContext).hasPermanentMenuKey();

        // Each key row follows the same steps: show it, route its click to onClick, label it and
        // preset its switch from the stored value, which is false if it was never saved.
        if (hasHardwareMenuKey && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)) {
            homeKeyGroup = settingsView.findViewById(R.id.home_key_group);
            homeKeyGroup.setVisibility(View.VISIBLE);
            homeKeyGroup.setOnClickListener(this);

            TextView nameTextView = homeKeyGroup.findViewById(R.id.text1);
            nameTextView.setText(R.string.boom_menu_home);

            final SLSwitchBox drawBox = homeKeyGroup.findViewById(R.id.checkbox);
            drawBox.setChecked(ScreenSettings.getInstance().store.getBoolean("KeyAppHome", false));
        }

        if (hasHardwareMenuKey && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)) {
            backKeyGroup = settingsView.findViewById(R.id.back_key_group);
            backKeyGroup.setVisibility(View.VISIBLE);
            backKeyGroup.setOnClickListener(this);

            TextView nameTextView = backKeyGroup.findViewById(R.id.text1);
            nameTextView.setText(R.string.boom_menu_back);

            final SLSwitchBox drawBox = backKeyGroup.findViewById(R.id.checkbox);
            drawBox.setChecked(ScreenSettings.getInstance().store.getBoolean("KeyBack", false));
        }
        if (hasHardwareMenuKey && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_APP_SWITCH)) {
            recentAppsKeyGroup = settingsView.findViewById(R.id.recent_apps_key_group);
            recentAppsKeyGroup.setVisibility(View.VISIBLE);
            recentAppsKeyGroup.setOnClickListener(this);

            TextView nameTextView = recentAppsKeyGroup.findViewById(R.id.text1);
            nameTextView.setText(R.string.boom_menu_recent_apps);

            final SLSwitchBox drawBox = recentAppsKeyGroup.findViewById(R.id.checkbox);
            drawBox.setChecked(ScreenSettings.getInstance().store.getBoolean("KeyAppSwitch", false));
        }
        // Either volume key is enough to show the volume row.
        if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_VOLUME_UP) || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_VOLUME_DOWN)) {
            volumeKeyGroup = settingsView.findViewById(R.id.volume_key_group);
            volumeKeyGroup.setVisibility(View.VISIBLE);
            volumeKeyGroup.setOnClickListener(this);

            TextView nameTextView = volumeKeyGroup.findViewById(R.id.text1);
            nameTextView.setText(R.string.volume_key);

            final SLSwitchBox drawBox = volumeKeyGroup.findViewById(R.id.checkbox);
            drawBox.setChecked(ScreenSettings.getInstance().store.getBoolean("KeyVolumeKey", false));
        }
        if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_CAMERA)) {
            cameraKeyGroup = settingsView.findViewById(R.id.camera_key_group);
            cameraKeyGroup.setVisibility(View.VISIBLE);
            cameraKeyGroup.setOnClickListener(this);

            TextView nameTextView = cameraKeyGroup.findViewById(R.id.text1);
            nameTextView.setText(R.string.camera_key);

            final SLSwitchBox drawBox = cameraKeyGroup.findViewById(R.id.checkbox);
            drawBox.setChecked(ScreenSettings.getInstance().store.getBoolean("KeyCamera", false));
        }
    }

    /**
     * The enable button outside edit mode: the chosen keys are saved, hardware-button blocking is
     * turned on and the host screen's row shows the new state.
     */
    public final void onNegativeAction() {
        saveSettings();
        ScreenSettings.getInstance().store.putBoolean("BlockHardwareButtons", true);
        Activity activity = getActivity();
        if (activity instanceof BlockScreenSettingActivity) {
            BlockScreenSettingActivity settingActivity = (BlockScreenSettingActivity) activity;
            // Unlike saveSettings, this checks the host type and a null list before rebinding.
            View row = settingActivity.listView == null ? null
                    : settingActivity.listView.findViewWithTag("BK_HARDWARE_BUTTONS");
            if (row != null) {
                settingActivity.bindHardwareButtons(row);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Outside edit mode closing the dialog saves nothing, so switch changes persist only if
        // onNegativeAction ran.
        if (editMode) {
            saveSettings();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final Activity activity = getActivity();
        // Re-evaluated on every resume: the positive button is disabled while ScreenUtils reports
        // the activity as background restricted, so a change made while the dialog was paused
        // takes effect on return.
        if (ScreenUtils.isBackgroundRestricted(activity)) {
            setPositiveEnabled(false);
        } else {
            setPositiveEnabled(true);
        }
    }

}
