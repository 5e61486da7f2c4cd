/*
 * Stand-in for the tour-guide overlay library the app calls under the renamed package "guide"
 * (an overlay that dims the screen, cuts a hole around a target view and shows a tool tip next to
 * it), which no served package has. Only the members the app calls.
 */
package guide;

import android.view.View;

/** The tool tip: its view, and gravity 48 (Gravity.TOP) to put it above the target, else below. */
public final class ToolTipStyle {
    public boolean shadow;
    public int gravity;
    public View customView;
}
