/*
 * Lets the user choose a vibration duration. onCreate reads the enabled flag and the stored
 * duration, builds a slider from 0 to 15 in the inflated layout, and picks the buttons from the
 * enabled state. Each slider change updates the duration and plays a pattern built from it as
 * feedback. onDestroy writes the values back only when vibration is enabled, then refreshes the
 * VIBRATE row if the advanced settings activity hosts the dialog.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.slider.Slider;
import com.welsaro.floatingbutton.R;

import app.base.BaseDialogFragment;
import app.camera.ActionDispatcher;
import app.camera.CallbackAdapter;
import app.dispatch2.CallbackDispatcher;
import app.util.AppSettings;
import app.util.AppUtils;
import com.welsaro.screenlock.AdvancedSettingsListActivity;

public class VibrateDurationDialog extends BaseDialogFragment {

    public View dialogView;
    /**
     * Read once in onCreate; it decides which buttons appear and whether onDestroy saves anything.
     */
    public boolean vibrateEnabled;
    public Vibrator vibrator;
    /**
     * Starts at 1 and is replaced by the stored VibrateDuration, which also defaults to 1.
     */
    public int vibrateDuration = 1;
    public Slider slider;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        androidx.activity.DebugLog.traceCaller();
        super.onCreate(savedInstanceState);
        vibrateEnabled = AppSettings.getInstance().prefs.getBoolean("VibrateEnabled", true);

        FragmentActivity context = getActivity();
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_main_slider, null);
        titleResId = R.string.vibrate_when_lock;
        contentView = dialogView;
        // With vibration on, the positive button just closes. With it off, a separate enable
        // button is added and the positive one reads as cancel.
        if (vibrateEnabled) {
            positiveListener = new CallbackAdapter(23, this);
            positiveTextResId = R.string.dlg_nv_btn_close;
        } else {
            positiveListener = new ActionDispatcher(20, this);
            positiveTextResId = android.R.string.cancel;
        }
        if (!vibrateEnabled) {
            setNegativeButton(R.string.action_enable, new CallbackDispatcher(18, this), true);
        }
        final TextView titleView = (TextView) dialogView.findViewById(R.id.slider_title);
        titleView.setText(R.string.long_press_time_desc);
        dialogView.findViewById(R.id.slider_value).setVisibility(View.GONE);
        vibrateDuration = AppSettings.getInstance().prefs.getInt("VibrateDuration", 1);

        slider = (Slider) dialogView.findViewById(R.id.slider_view);
        slider.setValueFrom(0);
        slider.setValueTo(15);
        // The bounds are set first, so the stored duration is placed within the range 0 to 15.
        slider.setValue(vibrateDuration);
        slider.setLabelBehavior(2);
        // Field initializers run before onCreate, so sliderListener is already non-null here.
        slider.addOnChangeListener(sliderListener);
    }

    public final Slider.OnChangeListener sliderListener = new Slider.OnChangeListener() {

        @Override
        public final void onValueChange(Slider slider, float value, boolean fromUser) {
            // The cast drops any fraction, so 7.6 becomes 7.
            vibrateDuration = (int) value;
            // fromUser is not checked, so every change vibrates, including one that the user did
            // not make.
            AppUtils.vibrateSafely(vibrator, AppUtils.buildVibrationPattern(vibrateDuration));
            VibrateDurationDialog.this.slider.setContentDescription(String.valueOf(value));
        }

    };

    @Override
    public final void onDestroy() {
        androidx.activity.DebugLog.traceCaller();
        super.onDestroy();
        // When vibration is off, nothing is saved, so a duration picked on the slider is dropped.
        if (vibrateEnabled) {
            AppSettings.getInstance().prefs.putBoolean("VibrateEnabled", true);
            AppSettings.getInstance().prefs.putInt(vibrateDuration, "VibrateDuration");
            FragmentActivity activity = getActivity();
            // getActivity can be null at this point; instanceof is false for null, so the cast is
            // skipped and no row is refreshed.
            if (activity instanceof AdvancedSettingsListActivity) {
                AdvancedSettingsListActivity settingsActivity = (AdvancedSettingsListActivity) activity;
                View listView = settingsActivity.listView;
                if (listView != null) {
                    // Refresh the vibrate row so it shows the new duration
                    View vibrateItem = listView.findViewWithTag("VIBRATE");
                    if (vibrateItem != null) {
                        settingsActivity.updateVibrateRow(vibrateItem);
                    }
                }
            }
        }
    }
}
