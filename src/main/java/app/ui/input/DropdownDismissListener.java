/*
 * When the dropdown popup is dismissed, this sets justDismissed, records the current time that
 * ForwardingTouchListener checks against its 300 ms window, and calls animateDropdown(false).
 */
package app.ui.input;

import android.widget.AutoCompleteTextView;

public final class DropdownDismissListener implements AutoCompleteTextView.OnDismissListener {
    public final DropdownMenuEndIconDelegate dropdown;

    public DropdownDismissListener(DropdownMenuEndIconDelegate dropdown) {
        this.dropdown = dropdown;
    }

    @Override
    public final void onDismiss() {
        this.dropdown.justDismissed = true;
        this.dropdown.lastDismissTime = System.currentTimeMillis();
        this.dropdown.animateDropdown(false);
    }
}
