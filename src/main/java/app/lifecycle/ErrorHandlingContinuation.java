/*
 * Carries a GuardedService and an error slot. invokeSuspend stores the incoming value in result,
 * sets the highest bit of stateFlags, and passes itself back to startGuarded.
 */
package app.lifecycle;

public final class ErrorHandlingContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final GuardedService owner;

    public Throwable error;
    public Object result;
    public int stateFlags;

    public ErrorHandlingContinuation(GuardedService guardedService, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = guardedService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.startGuarded(this);
    }
}
