/*
 * Shows a dialog with a slider that picks a countdown from 0 to 5 whole seconds, with 0 shown as
 * off. show2 sets the start value and the mode through the arguments. onCreate reads them,
 * inflates the slider layout and hands it to the base dialog through contentView. sliderListener
 * keeps countdown and the value text in step as the slider moves. In edit mode, countdownCallback
 * receives the final value once, when the view is destroyed.
 */
package com.welsaro.screenlock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.slider.Slider;
import com.welsaro.floatingbutton.R;

import app.base.BaseDialogFragment;
import app.dispatch2.CallbackDispatcher;
import app.camera.ActionDispatcher;
import app.camera.CallbackAdapter;
import app.camera.MultiCallbackAdapter;

public class CountdownSettingDialogFragment extends BaseDialogFragment {

    public static final int DEFAULT_COUNTDOWN = 0;

    public boolean editMode;   // if false, show Enable and Cancel buttons
    public int countdown = 0;
    /**
     * Always opens in edit mode. With a null FragmentManager nothing is shown and the callback is
     * never called. The callback is kept in a field rather than in the arguments, so a fragment
     * recreated by the system gets its arguments back but has a null countdownCallback.
     */
    public static void show2(FragmentManager fm, int countdown,
                            CountdownSettingDialogFragment.CountdownCallback callback) {
        if (fm == null) {
            return;
        }
        CountdownSettingDialogFragment fragment = new CountdownSettingDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("editMode", true);
        args.putInt("defaultCountdown", countdown);
        fragment.setArguments(args);
        fragment.countdownCallback = callback;
        fragment.showSafely(fm, "CountdownSettingDialogFragment");
    }

    public View dialogView;
    public TextView valueText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, editMode stays false and countdown stays 0.
            editMode = args.getBoolean("editMode", false);
            countdown = args.getInt("defaultCountdown", DEFAULT_COUNTDOWN);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_main_slider, null);
        valueText = dialogView.findViewById(R.id.slider_value);

        TextView titleText = dialogView.findViewById(R.id.slider_title);
        titleText.setVisibility(View.GONE);

        titleResId = R.string.screen_capture_countdown;

        contentView = dialogView;
        // Edit mode gets a single close button. Otherwise the positive button is Cancel and an
        // Enable button is added as the negative button.
        if (editMode) {
            positiveListener = new MultiCallbackAdapter(8, this);
            positiveTextResId = R.string.dlg_nv_btn_close;
        } else {
            positiveListener = new CallbackAdapter(14, this);
            positiveTextResId = android.R.string.cancel;
        }

        if (!editMode) {
            setNegativeButton(R.string.action_enable, new ActionDispatcher(12, this),true);
        }

        // Zero or negative values are clamped to 0 and shown as off, so an argument of -2 becomes
        // 0. Positive values use the duration_seconds plural, with the count as both the quantity
        // and the format argument.
        if (countdown <= 0) {
            countdown = DEFAULT_COUNTDOWN;
            valueText.setText(R.string.feature_off);
        } else {
            String durationText = getResources().getQuantityString(R.plurals.duration_seconds,
                    countdown, countdown);
            valueText.setText(durationText);
        }

        Slider slider = dialogView.findViewById(R.id.slider_view);
        // With a range of 0 to 5 and a step of 1, values land only on whole seconds.
        slider.setValue(countdown);
        slider.setValueFrom(0);
        slider.setValueTo(5);
        slider.setStepSize(1.0f);
        slider.addOnChangeListener(sliderListener);

        slider.setLabelFormatter(new CallbackDispatcher(9, this));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Runs whenever the view is torn down, so the last slider value is reported however the
        // dialog was closed. Clearing the field keeps it to one call. Outside edit mode nothing is
        // reported here.
        if (editMode && countdownCallback != null) {
            countdownCallback.onCountdownSelected(countdown);
            countdownCallback = null;
        }
    }

    public CountdownCallback countdownCallback;
    public final Slider.OnChangeListener sliderListener = new Slider.OnChangeListener() {
        @Override
        public final void onValueChange(@NonNull Slider slider, float v, boolean b) {
            // With step 1 the float is a whole number: 3.0 gives 3 and the plural text for 3,
            // while 0.0 shows off.
            countdown = (int) v;
            if (countdown <= 0) {
                countdown = DEFAULT_COUNTDOWN;
                valueText.setText(R.string.feature_off);
            } else {
                String durationText = getResources().getQuantityString(R.plurals.duration_seconds,
                        countdown, countdown);
                valueText.setText(durationText);
            }
        }
    };

    public interface CountdownCallback {
        void onCountdownSelected(int countdown);
    }
}
