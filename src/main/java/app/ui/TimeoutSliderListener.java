/*
 * Keeps TimeoutDialog's timeoutMillis and value text in step with the slider, using the same 200
 * ms offset and labels as the dialog's onCreate.
 */
package app.ui;

import android.view.ViewConfiguration;

import com.google.android.material.slider.Slider;
import com.welsaro.floatingbutton.R;

import java.util.Locale;

public final class TimeoutSliderListener implements Slider.OnChangeListener {
    public final TimeoutDialog x;

    public TimeoutSliderListener(TimeoutDialog ctx_) {
        x = ctx_;
    }
    
    @Override
    public final void onValueChange(Slider slider, float v_, boolean b_) {
        // Slider 0..1800 maps to 200..2000 ms; for example, slider 300 gives 300 + 200 = 500,
        // shown as 0.5 seconds, plus the system-default note if that equals the system long-press
        // timeout.
        x.timeoutMillis = (int) (v_ / 100 * 100) + 200L;
        final String val;

        if (x.timeoutMillis == ViewConfiguration.getLongPressTimeout()) {
            val = String.format(Locale.getDefault(), "%1$s (%2$s)", x.getString(R.string.seconds, String.format(Locale.getDefault(), "%.1f", x.timeoutMillis / 1000f)), x.getString(R.string.use_system_default));
        } else {
            val = x.getString(R.string.seconds, String.format(Locale.getDefault(), "%.1f", x.timeoutMillis / 1000f));
        }
        x.valueText.setText(val);
    }
}
