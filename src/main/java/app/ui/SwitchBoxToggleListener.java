package app.ui;

import android.view.View;

import com.welsaro.screenlock.widget.SLSwitchBox;

/** Toggles the bound switch box when its row is tapped. */
public final class SwitchBoxToggleListener implements View.OnClickListener {
    public final int action;
    public final SLSwitchBox switchBox;

    public SwitchBoxToggleListener(SLSwitchBox switchBox, int action) {
        this.action = action;
        this.switchBox = switchBox;
    }

    /**
     * The clicked view is ignored, so a tap anywhere on the row toggles the switch.
     */
    @Override
    public final void onClick(View v) {
        switchBox.toggle();
    }
}
