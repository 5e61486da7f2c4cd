/*
 * Runs one of several deferred actions chosen by a type code, with three untyped arguments whose
 * meaning depends on that type. Type 0 registers a capture listener on a camera controller's
 * callback set and pairs the listener with the executor it is to be called on. Types other than 0
 * and 2 wrap a runnable together with a tracker handle and pass the wrapper to a serial executor's
 * delegate.
 */
package app.camera;

import java.util.concurrent.Executor;

public final class TaskRunnable implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    public TaskRunnable(int type, Object first, Object second, Object third) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        int type = this.type;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (type) {
            case 0:
                {
                    CameraController controller = (CameraController) first;
                    Executor executor = (Executor) second;
                    callbacks.CaptureListener listener = (callbacks.CaptureListener) third;
                    // Both entries and the executors map are updated, and the map is keyed by the
                    // listener itself so its executor can be looked up from the listener.
                    CameraController.CallbackSet callbackSet = controller.callbacks;
                    callbackSet.entries.add(listener);
                    callbackSet.executors.put(listener, executor);
                    return;
                }
            case 2:
                {
                    android.support.v4.media.c_2.n(first);
                    sqlite.QueryStatement query = (sqlite.QueryStatement) second;
                    androidx.room.m_2 program = (androidx.room.m_2) third;
                    nullcheck.NullChecks.requireParam(null, "this$0");
                    nullcheck.NullChecks.requireParam(query, "$query");
                    nullcheck.NullChecks.requireParam(program, "$queryInterceptorProgram");
                    query.getSql();
                    throw null;
                }
            default:
                {
                    executors.SerialExecutor serialExecutor = (executors.SerialExecutor) first;
                    Runnable runnable = (Runnable) second;
                    executors.TaskTracker.Handle handle = (executors.TaskTracker.Handle) third;
                    // The wrapper, not the bare runnable, is executed, so the handle travels with
                    // the task to the delegate.
                    tasks.TrackedRunnable tracked = new tasks.TrackedRunnable(runnable, handle);
                    serialExecutor.delegate.execute(tracked);
                    return;
                }
        }
    }
}
