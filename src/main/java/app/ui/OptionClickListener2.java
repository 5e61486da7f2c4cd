/*
 * Handles two IconChooserActivity controls by mode: mode 0 opens an info dialog about preventing
 * screen burn-in, and any other mode selects Celsius.
 */
package app.ui;

import android.view.View;

import com.welsaro.floatingbutton.R;

import app.util.AppUtils;

public final class OptionClickListener2 implements View.OnClickListener {

    public final int mode;
    public final IconChooserActivity target;

    public OptionClickListener2(IconChooserActivity targetActivity, int v) {
        mode = v;
        target = targetActivity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                AppUtils.showInfoDialog(target, "auto move tips", R.string.fb_prevent_screen_burn_in,
                        R.string.fb_prevent_screen_burn_in_desc);
                break;
            default:
                // Only a real switch from Fahrenheit sets changed and flips both buttons, so
                // repeated Celsius clicks leave the state as it is.
                if (!target.useCelsius) {
                    target.changed = true;
                    target.useCelsius = true;
                    target.celsiusButton.setChecked(true);
                    target.fahrenheitButton.setChecked(false);
                }
                break;
        }
    }
}
