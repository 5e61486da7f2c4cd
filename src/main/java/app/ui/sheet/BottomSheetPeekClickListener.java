package app.ui.sheet;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetPeekClickListener implements AccessibilityViewCommand {
    public final int state;
    public final BottomSheetBehavior sheetBehavior;

    public BottomSheetPeekClickListener(BottomSheetBehavior sheetBehavior, int state) {
        this.sheetBehavior = sheetBehavior;
        this.state = state;
    }

    /**
     * Passes the stored state to setState on every call and always returns true, whatever setState
     * does.
     */
    @Override
    public final boolean perform(View v, AccessibilityViewCommand.CommandArguments arguments) {
        this.sheetBehavior.setState(this.state);
        return true;
    }
}
