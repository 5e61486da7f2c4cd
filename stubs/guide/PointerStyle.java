/*
 * Stand-in for the tour-guide overlay library the app calls under the renamed package "guide"
 * (an overlay that dims the screen, cuts a hole around a target view and shows a tool tip next to
 * it), which no served package has. Only the members the app calls.
 */
package guide;

/** The dot drawn on the target's centre. */
public final class PointerStyle {
    public int color;
}
