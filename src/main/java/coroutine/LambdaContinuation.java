/*
 * A BaseContinuation that also acts as a FunctionBase of fixed arity. Its toString renders the
 * lambda when it has no completion.
 */
package coroutine;

import coroutines.Continuation;

import jvminternal.FunctionBase;
import jvminternal.LambdaRenderer;
import checks.Preconditions2;

public abstract class LambdaContinuation extends BaseContinuation implements FunctionBase<Object> {
    public final int arity;

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        String result;
        // With a completion, the text comes from the superclass instead of the lambda renderer.
        if (this.completion == null) {
            result = LambdaRenderer.render(this);
            Preconditions2.checkNotNullExpression(result, "renderLambdaToString(this)");
        } else {
            result = super.toString();
        }
        return result;
    }

    public LambdaContinuation(Continuation completion) {
        // The context is inherited from the completion. Without a completion it is null, so a
        // later getContext call fails its check.
        super(completion, completion != null ? completion.getContext() : null);
        // Every instance reports arity 2, whatever subclass it is.
        this.arity = 2;
    }
}
