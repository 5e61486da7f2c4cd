/*
 * Copies the slider value into SliderDurationDialogFragment's duration and shows it as text beside
 * the slider.
 */
package app.ui;

import com.google.android.material.slider.Slider;
import com.welsaro.floatingbutton.R;

public final class DurationSliderListener implements Slider.OnChangeListener {
    public final SliderDurationDialogFragment owner;
    public DurationSliderListener(SliderDurationDialogFragment x_) {
        owner = x_;
    }
    @Override
    public final void onValueChange(Slider slider, float v_, boolean b_) {
        // Zero or below is stored as 0 and shown as off; for example, 7.0 stores 7 and the count 7
        // picks the plural form of the seconds string.
        if (v_ <= 0) {
            owner.duration = 0;
            owner.valueText.setText(R.string.feature_off);
        } else {
            owner.duration = (int) v_;
            String seconds = owner.getResources().getQuantityString(R.plurals.duration_seconds, owner.duration, owner.duration);
            owner.valueText.setText(seconds);
        }
    }
}
