/*
 * Callback that creates an SQLiteCursor from four untyped arguments.
 */
package database.cursor;

import android.database.sqlite.SQLiteCursor;

public interface CursorFactory<P1, P2, P3, P4, R> {
    SQLiteCursor newCursor(Object p1, Object p2, Object p3, Object p4);
}
