/*
 * Shows a dialog with a slider for a duration of 0 to 15 seconds in steps of 1, where 0 means off.
 * onCreate reads the starting value from the arguments, fills in the value label and attaches the
 * slider listeners. onDestroy reports the duration held at that point to the listener once.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialogFragment;
import app.camera.CallbackAdapter;
import app.dispatch2.CallbackDispatcher;

import app.base.ItemClickListener;

import com.google.android.material.slider.Slider;
import com.welsaro.floatingbutton.R;

public class SliderDurationDialogFragment extends BaseDialogFragment {
    public static final int DEFAULT_VALUE = 0;
    public int duration = DEFAULT_VALUE;
    public DurationListener listener;
    public final DurationSliderListener sliderChangeListener = new DurationSliderListener(this);
    public TextView valueText;
    public View dialogView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing default_time key gives 2; with no arguments at all the value stays 0.
            duration = arguments.getInt("default_time", 2);
        }

        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_main_slider, null);
        View sliderTitle = dialogView.findViewById(R.id.slider_title);
        sliderTitle.setVisibility(View.GONE);
        valueText = dialogView.findViewById(R.id.slider_value);

        titleResId = R.string.floating_button_idle_move_back;
        contentView = dialogView;
        positiveListener = new CallbackAdapter(17, this);
        positiveTextResId = R.string.dlg_nv_btn_close;
        // Zero or a negative value becomes 0 and is shown as off: -3 shows off, and the slider
        // starts at 0.
        if (duration <= 0) {
            duration = DEFAULT_VALUE;
            valueText.setText(R.string.feature_off);
        } else {

            Resources resources = getResources();
            int quantity = duration;

            // The count both picks the plural form and fills the format argument, so 1 and 5 can
            // use different wording.
            String durationLabel = resources.getQuantityString(R.plurals.duration_seconds, quantity, quantity);
            valueText.setText(durationLabel);
        }
        Slider durationSlider = dialogView.findViewById(R.id.slider_view);
        durationSlider.setValueFrom(DEFAULT_VALUE);
        durationSlider.setValueTo(15);
        durationSlider.setStepSize(1);
        // From, to and step are set before the value, so the value is checked against this range.
        durationSlider.setValue(duration);

        durationSlider.addOnChangeListener(sliderChangeListener);
        durationSlider.setLabelFormatter(new CallbackDispatcher(12, this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The listener is cleared after the single callback.
        if (listener != null) {
            // Reports duration as it stands at destroy time; a dialog destroyed with no listener
            // reports nothing.
            listener.onDurationSelected(duration);
            listener = null;
        }
    }

    public interface DurationListener {
        void onDurationSelected(int duration);
    }
}
