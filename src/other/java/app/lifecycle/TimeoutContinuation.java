/*
 * Carries a NetworkTracker plus job and deadline slots. Its m stores the incoming value, sets the
 * highest bit of stateFlags, and calls awaitNetwork with null and itself.
 */
package app.lifecycle;

public final class TimeoutContinuation extends a4.c {
    public final NetworkTracker owner;
    public n4.n job;
    public Object result;
    public long deadline;
    public int stateFlags;

    public TimeoutContinuation(NetworkTracker networkTracker, Y3.d_2 continuation) {
        super(continuation);
        this.owner = networkTracker;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.awaitNetwork(null, this);
    }
}
