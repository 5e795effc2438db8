/*
 * Carries a GuardedService and an error slot. Its m stores the incoming value in result, sets the
 * highest bit of stateFlags, and passes itself back to startGuarded.
 */
package app.lifecycle;

public final class ErrorHandlingContinuation extends a4.c {
    public final GuardedService owner;

    public Throwable error;
    public Object result;
    public int stateFlags;

    public ErrorHandlingContinuation(GuardedService guardedService, a4.c continuation) {
        super(continuation);
        this.owner = guardedService;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.startGuarded(this);
    }
}
