/*
 * Kind 0 opens the auto-move dialog, kind 1 opens the icon chooser, and any other kind selects
 * Fahrenheit as the temperature unit.
 */
package app.ui;

import android.view.View;

/**
 * SwitchClickListener.
 *
 * <p>Click listener for IconChooserActivity; each kind calls a different action on the target.
 */
public final class SwitchClickListener implements View.OnClickListener {
    public final int kind;
    public final IconChooserActivity target;

    public SwitchClickListener(IconChooserActivity target, int mode) {
        this.kind = mode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                target.showAutoMoveDialog();
                break;
            case 1:
                target.launchIconChooser();
                break;
            default:
                // Only a switch away from Celsius does anything; when Fahrenheit is already
                // chosen, the click changes nothing and changed keeps its value. Both radio
                // buttons are set, so exactly one stays checked.
                if (target.useCelsius) {
                    target.changed = true;
                    target.useCelsius = false;
                    target.celsiusButton.setChecked(false);
                    target.fahrenheitButton.setChecked(true);
                }
                break;
        }
    }
}
