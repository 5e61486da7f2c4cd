package app.dispatch2;

public final class RunnableFutureCallback implements b0.c_2<Void> {

    public final Runnable action;

    public RunnableFutureCallback(Runnable action) {
        this.action = action;
    }

    @Override
    public void a(Throwable error) {
        // Failures are ignored.
    }

    @Override
    public void onSuccess(Void result) {
        this.action.run();
    }
}
