/*
 * Implements RevealTooltipView's dismiss callback through its single onDismiss method.
 */
package ui.tooltip;

public final class NoopDismissListener implements RevealTooltipView.DismissListener {
    @Override
    public final void onDismiss() {
        throw new NullPointerException();
    }
}
