/*
 * Carries a GuardedService. invokeSuspend stores the incoming value in result, sets the highest bit
 * of stateFlags, and passes itself back to stopGuarded.
 */
package app.lifecycle;

public final class DispatchContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final GuardedService owner;

    public Object result;
    public int stateFlags;

    public DispatchContinuation(GuardedService guardedService, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = guardedService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.stopGuarded(this);
    }
}
