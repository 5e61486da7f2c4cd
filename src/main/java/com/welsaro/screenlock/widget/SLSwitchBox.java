/*
 * A switch that ignores touch and focus, and whose toggle() calls can be blocked on demand.
 */
package com.welsaro.screenlock.widget;

import android.content.Context;
import android.util.AttributeSet;

import toggle.ToggleSwitchBase;

public class SLSwitchBox extends ToggleSwitchBase {

    public boolean toggleBlocked = false;

    public SLSwitchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
        setFocusable(false);
    }

    @Override
    public final void toggle() {
        // While blocked, toggle() returns without calling the base class, so the state stays as it
        // is.
        if (toggleBlocked) return;
        super.toggle();
    }

    public void setToggleBlocked(boolean toggleBlocked) {
        this.toggleBlocked = toggleBlocked;
    }
}
