/*
 * A radio button that is neither clickable nor focusable and whose toggle() never changes its
 * state.
 */
package com.welsaro.screenlock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class SimiRadioBox extends RadioButton {

    public final boolean toggleLocked;

    public SimiRadioBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        toggleLocked = true;
        setFocusable(false);
        setClickable(false);
    }

    @Override
    public final void toggle() {
        // toggleLocked is always true, so the checked state can change only through setChecked.
        if (toggleLocked) return;
        super.toggle();
    }

}
