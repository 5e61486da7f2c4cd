/*
 * Runs the wrapped action when the future succeeds. On failure the error is dropped and the action
 * is not run.
 */
package app.dispatch2;

import androidx.camera.core.impl.utils.futures.FutureCallback;

public final class RunnableFutureCallback implements FutureCallback<Void> {

    public final Runnable action;

    public RunnableFutureCallback(Runnable action) {
        this.action = action;
    }

    @Override
    public void onFailure(Throwable error) {
        // Failures are ignored.
    }

    @Override
    public void onSuccess(Void result) {
        this.action.run();
    }
}
