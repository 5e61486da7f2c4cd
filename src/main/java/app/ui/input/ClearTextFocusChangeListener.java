package app.ui.input;

import android.view.View;

/**
 * Focus listener of the clear-text end icon, on both the EditText and the icon: a focus change
 * shows or hides the icon as isClearIconVisible decides.
 */
public final class ClearTextFocusChangeListener implements View.OnFocusChangeListener {
    public final ClearTextEndIconDelegate delegate;

    public ClearTextFocusChangeListener(ClearTextEndIconDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        delegate.animateClearIcon(delegate.isClearIconVisible());
    }
}
