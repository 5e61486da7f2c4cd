package app.slider;

import com.google.android.material.slider.LabelFormatter;

import java.util.Locale;

/**
 * Slider label that shows the value as a whole percentage, e.g. 40 as "40%". The id names the
 * slider: 8 is the boom menu background opacity, 9 the idle alpha of the floating button.
 */
public final class SliderLabelFormatter implements LabelFormatter {
    public final int id;

    public SliderLabelFormatter(int id) {
        this.id = id;
    }

    @Override
    public String getFormattedValue(float value) {
        return String.format(Locale.getDefault(), "%d%%", (int) value);
    }
}
