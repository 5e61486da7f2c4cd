/*
 * Keeps the coroutine context a continuation was created with and returns it from getContext. On
 * clearIntercepted it releases any intercepted continuation through the ContinuationInterceptor
 * found in that context. It then leaves CompletedMarker.INSTANCE in the intercepted field. The
 * field is transient, so it is not kept by Java serialization.
 */
package coroutine;

import coroutines.Continuation;
import coroutines.ContinuationInterceptor;
import coroutines.CoroutineContext;

import checks.Preconditions2;

public abstract class BaseContinuation extends AbstractContinuation {
    public final CoroutineContext _context;
    public transient Continuation<Object> intercepted;

    public BaseContinuation(Continuation<Object> completion, CoroutineContext context) {
        super(completion);
        this._context = context;
    }

    /**
     * throw null raises a NullPointerException, so this constructor never completes.
     */
    public BaseContinuation() {
        super(null);
        throw null;
    }

    @Override
    public final CoroutineContext getContext() {
        // A continuation built with a null context fails this check instead of returning null.
        CoroutineContext context = this._context;
        Preconditions2.checkNotNull(context);
        return context;
    }

    // Hands the intercepted continuation back to the context's interceptor
    @Override
    public final void clearIntercepted() {
        Continuation<Object> current = this.intercepted;
        // The release is skipped when nothing was intercepted, or when the intercepted
        // continuation is this object itself.
        if (current != null && current != this) {
            CoroutineContext context = this._context;
            Preconditions2.checkNotNull(context);
            int n = ContinuationInterceptor.n;
            // The interceptor is looked up by its key in the stored context and is expected to be
            // present whenever an intercepted continuation exists.
            CoroutineContext.Element element = context.a(ContinuationInterceptor.Key.p);
            Preconditions2.checkNotNull(element);
            ((ContinuationInterceptor) element).r(current);
        }
        // The marker is set even when nothing was released.
        this.intercepted = CompletedMarker.INSTANCE;
    }
}
