/*
 * Light variant of SLSwitchBox whose color setup keeps the base setup and then assigns its own
 * thumb and background colors for both switch sides.
 */
package com.welsaro.screenlock.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.welsaro.floatingbutton.R;

public class SLSwitchBoxLight extends SLSwitchBox {

    public SLSwitchBoxLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void setupColors() {
        // Runs first so the four color assignments below are applied after the base setup.
        super.setupColors();
        setLeftThumbColorRes(R.color.switch_button_foreground_off);
        setLeftBackgroundColorRes(R.color.switch_button_background_off);
        setRightThumbColorRes(R.color.switch_button_foreground_light_on);
        setRightBackgroundColorRes(R.color.switch_button_background_light_on);
    }
}
