/*
 * Stores a bottom sheet behavior and a boolean flag, both fixed at construction, for use as a
 * ViewCallbacks listener.
 */
package app.ui.sheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import widget.ViewCallbacks;

public final class BottomSheetStateListener implements ViewCallbacks.Listener {
    public final boolean expandedFlag;
    public final BottomSheetBehavior sheetBehavior;

    public BottomSheetStateListener(BottomSheetBehavior sheetBehavior, boolean expandedFlag) {
        this.sheetBehavior = sheetBehavior;
        this.expandedFlag = expandedFlag;
    }
}
