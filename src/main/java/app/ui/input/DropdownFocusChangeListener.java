/*
 * Copies the field's focus state into the dropdown delegate and refreshes its state. On focus loss
 * it also calls animateDropdown(false) and clears justDismissed, so the next touch starts with no
 * dismissal mark.
 */
package app.ui.input;

import android.view.View;

public final class DropdownFocusChangeListener implements View.OnFocusChangeListener {
    public final DropdownMenuEndIconDelegate dropdown;

    public DropdownFocusChangeListener(DropdownMenuEndIconDelegate dropdown) {
        this.dropdown = dropdown;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        this.dropdown.focused = hasFocus;
        this.dropdown.refreshState();
        if (!hasFocus) {
            this.dropdown.animateDropdown(false);
            this.dropdown.justDismissed = false;
        }
    }
}
