/*
 * Continuation object for startCoreWithConfig: invokeSuspend stores the resumed value in result,
 * sets the top bit of state and calls startCoreWithConfig again with itself.
 */
package app.service;

public final class SuspendResultCont extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;

    public SuspendResultCont(kotlin.coroutines.Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return ServiceStartKt.startCoreWithConfig(null, null, this);
    }
}
