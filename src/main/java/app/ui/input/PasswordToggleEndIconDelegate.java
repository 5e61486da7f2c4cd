package app.ui.input;

import androidx.annotation.NonNull;

import com.google.android.material.internal.CheckableImageButton;

public final class PasswordToggleEndIconDelegate extends EndIconDelegate {
    public PasswordToggleEndIconDelegate(@NonNull com.google.android.material.textfield.a_2 inputLayout) {
        super(inputLayout);
    }

    /**
     * Clears inputLayout.D and removes the long-click listener and accessibility delegate from the
     * view in inputLayout.v.
     */
    @Override
    public final void setUp() {
        inputLayout.D = null;
        CheckableImageButton endIconView = inputLayout.v;
        endIconView.setOnLongClickListener(null);
        ViewUtils.setAccessibilityDelegate(endIconView, null);
    }
}
