/*
 * Holds a single shared integer constant, DEFAULT_MODE, equal to zero.
 */
package app.util;

public final class ScreenConstants {

    public static final int DEFAULT_MODE = 0;
}
