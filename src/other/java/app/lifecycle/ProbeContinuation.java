/*
 * Carries a ProbeRunner. Its m stores the incoming value in result, sets the highest bit of
 * stateFlags, and passes this same object back to run.
 */
package app.lifecycle;

public final class ProbeContinuation extends a4.c {
    public final ProbeRunner owner;

    public Object result;
    public int stateFlags;

    public ProbeContinuation(ProbeRunner probeRunner, a4.c continuation) {
        super(continuation);
        this.owner = probeRunner;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.run(this);
    }
}
