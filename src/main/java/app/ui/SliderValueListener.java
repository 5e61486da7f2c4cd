/*
 * Handles two sliders chosen by kind: kind 0 sets the idle delay on the idle mode dialog, and any
 * other kind rescales the icon on the lock options screen.
 */
package app.ui;

import com.google.android.material.slider.Slider;
import com.welsaro.floatingbutton.R;

public final class SliderValueListener implements Slider.OnChangeListener {

    public final int kind;
    public final Object target;

    // kind: 0 = IdleModeSettingDialog, otherwise LockOptionsFragment
    public SliderValueListener(int which, Object target) {
        this.kind = which;
        this.target = target;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        switch (kind) {
            case 0: {
                IdleModeSettingDialog obj = (IdleModeSettingDialog) target;

                // The value is taken as seconds, truncated, then stored in milliseconds and shown
                // with the seconds plural, so 7.9 gives 7000 ms and a count of 7.
                obj.idleTimeMillis = (long) value * 1000L;
                int seconds = (int) (obj.idleTimeMillis / 1000L);
                String ts = obj.getResources().getQuantityString(R.plurals.duration_seconds, seconds, seconds);
                obj.idleTimeValue.setText(ts);
                break;
            }
            default: {
                LockOptionsFragment obj = (LockOptionsFragment) target;

                // Only moves made by the user mark the fragment as changed.
                if (fromUser) {
                    obj.changed = true;
                }
                // Maps a slider value v to (v + 100) / 2, so 0 gives 50 and 100 gives 100.
                float factor = (value + 100f) / 2f;

                obj.applyIconScale(factor);
                break;
            }
        }
    }
}
