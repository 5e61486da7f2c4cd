/*
 * Dialog for choosing a long-press timeout from 200 to 2000 ms in 100 ms steps. onCreate reads the
 * start value from the "default_time" argument and builds the slider content. It shows the value
 * in seconds, adding a system-default note when the value equals ViewConfiguration's long-press
 * timeout. TimeoutSliderListener keeps timeoutMillis and that text current as the slider moves.
 * When the dialog is destroyed, the final timeoutMillis goes to the IconChooserActivity behind
 * callback.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.welsaro.floatingbutton.R;

import java.util.Locale;

import app.base.BaseDialogFragment;
import app.camera.MultiCallbackAdapter;
import app.base.ItemClickListener;

public class TimeoutDialog extends BaseDialogFragment {
    public static final int UNSET = 0;
    public TextView valueText;
    public View contentView2;
    public Callback callback;
    /**
     * Chosen timeout in ms, written by onCreate and sliderListener and read by onDestroy.
     */
    public long timeoutMillis = 0;
    public final TimeoutSliderListener sliderListener = new TimeoutSliderListener(this);

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives 200 ms, the lowest value the slider can show; with no arguments
            // at all the field stays 0.
            timeoutMillis = args.getLong("default_time", 200);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        contentView2 = inflater.inflate(R.layout.dialog_main_slider, null);

        // The layout's own title is hidden because titleResId is set below.
        contentView2.findViewById(R.id.slider_title).setVisibility(View.GONE);
        valueText = contentView2.findViewById(R.id.slider_value);

        titleResId = R.string.long_press_time;
        contentView = contentView2;
        positiveTextResId = R.string.dlg_nv_btn_close;

        positiveListener = new ItemClickListener(13, this);

        final String val;
        // For example, 500 ms formats as 0.5 inside the seconds string; if 500 also equals the
        // system long-press timeout, the system-default label is appended in parentheses.
        if (timeoutMillis == ViewConfiguration.getLongPressTimeout()) {
            String s0 = getString(R.string.seconds, String.format(Locale.getDefault(), "%.1f", timeoutMillis / 1000f));
            val = String.format(Locale.getDefault(), "%1$s (%2$s)", s0, getString(R.string.use_system_default));
        } else {
            val = getString(R.string.seconds, String.format(Locale.getDefault(), "%.1f", timeoutMillis / 1000f));
        }
        valueText.setText(val);

        Slider durationSlider2;
        durationSlider2 = contentView2.findViewById(R.id.slider_view);
        // The slider holds the timeout minus 200, so slider 0..1800 maps to 200..2000 ms and 500
        // ms sits at 300.
        durationSlider2.setValue(timeoutMillis - 200);
        durationSlider2.setValueFrom(0);
        durationSlider2.setValueTo(1800);// 1800 ms
        durationSlider2.setStepSize(100);// 100 ms
        durationSlider2.addOnChangeListener(sliderListener);
        durationSlider2.setLabelFormatter(new MultiCallbackAdapter(11, this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (callback != null) {
            // callback must be a MultiCallbackAdapter whose handler is an IconChooserActivity, or
            // the casts throw; it is cleared after the owner has been updated.
            IconChooserActivity owner = (IconChooserActivity) ((MultiCallbackAdapter) callback).handler;
            owner.changed = true;
            owner.longPressTimeout = timeoutMillis;
            callback = null;
        }
    }

    /**
     * Marker with no methods; onDestroy only null-checks it and casts it.
     */
    public interface Callback {
    }
}
