package app.ui.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import command.ViewCommand;

public final class BottomSheetPeekClickListener implements ViewCommand {
    public final int state;
    public final BottomSheetBehavior sheetBehavior;

    public BottomSheetPeekClickListener(BottomSheetBehavior sheetBehavior, int state) {
        this.sheetBehavior = sheetBehavior;
        this.state = state;
    }

    /**
     * Passes the stored state to A on every tap and always returns true, whatever A does.
     */
    @Override
    public final boolean onTap(View v) {
        this.sheetBehavior.A(this.state);
        return true;
    }
}
