/*
 * Carries a ServiceRunner. Its m stores the incoming value in result, sets the highest bit of
 * stateFlags, and passes itself back to onStop.
 */
package app.lifecycle;

public final class ValidationContinuation extends a4.c {
    public final ServiceRunner owner;

    public Object result;
    public int stateFlags;

    public ValidationContinuation(ServiceRunner serviceRunner, a4.c continuation) {
        super(continuation);
        this.owner = serviceRunner;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.onStop(this);
    }
}
