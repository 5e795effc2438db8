/*
 * Continuation object for startCoreWithConfig: m stores the resumed value in result, sets the top
 * bit of state and calls startCoreWithConfig again with itself.
 */
package app.service;

public final class SuspendResultCont extends a4.c {
    public Object result;
    public int state;

    public SuspendResultCont(Y3.d_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return ServiceStartKt.startCoreWithConfig(null, null, this);
    }
}
