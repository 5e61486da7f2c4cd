package app.ui.input;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;

public final class PasswordToggleEndIconDelegate extends EndIconDelegate {
    public PasswordToggleEndIconDelegate(@NonNull TextInputLayout inputLayout) {
        super(inputLayout);
    }

    /**
     * Clears the layout's end-icon long-click listener, which also takes it off the icon view and
     * updates the view's clickable state.
     */
    @Override
    public final void setUp() {
        inputLayout.setEndIconOnLongClickListener(null);
    }
}
