/*
 * Carries a ServiceLocator. invokeSuspend records the incoming value in result, sets the highest
 * bit of stateFlags, and re-enters resolveSnapshot with a null first argument and itself.
 */
package app.lifecycle;

public final class AwaitContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final ServiceLocator owner;

    public Object result;
    public int stateFlags;

    public AwaitContinuation(ServiceLocator serviceLocator, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = serviceLocator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.resolveSnapshot(null, this);
    }
}
