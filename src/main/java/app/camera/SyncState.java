/*
 * Pairs a lock object with a plain int counter, initially zero.
 */
package app.camera;

public final class SyncState {
    public final Object lock = new Object();
    public int count = 0;
}
