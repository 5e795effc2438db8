/*
 * Carries a TaskQueue and a GuardedService slot. invokeSuspend stores the incoming value, sets the
 * highest bit of stateFlags, and calls enqueue with null and itself.
 */
package app.lifecycle;

public final class CollectContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final TaskQueue owner;

    public GuardedService service;
    public Object result;
    public int stateFlags;

    public CollectContinuation(TaskQueue taskQueue, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = taskQueue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.enqueue(null, this);
    }
}
