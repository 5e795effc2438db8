/*
 * Carries a NetworkTracker. Its m stores the incoming value in result, sets the highest bit of
 * stateFlags, and passes itself back to refreshConnectivity.
 */
package app.lifecycle;

public final class ConnectivityContinuation extends a4.c {
    public final NetworkTracker owner;

    public Object result;
    public int stateFlags;

    public ConnectivityContinuation(NetworkTracker networkTracker, a4.c continuation) {
        super(continuation);
        this.owner = networkTracker;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.refreshConnectivity(this);
    }
}
