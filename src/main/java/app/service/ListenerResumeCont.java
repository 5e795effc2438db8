/*
 * Continuation for startListeners: invokeSuspend saves the resumed value in data, sets the top bit
 * of state and calls startListeners again with a null first argument and itself.
 */
package app.service;

public final class ListenerResumeCont extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public kotlin.jvm.functions.Function1 result;
    public int label;
    public int state;
    public Object data;

    public ListenerResumeCont(kotlin.coroutines.Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.data = obj;
        this.state |= Integer.MIN_VALUE;
        return ServiceStartKt.startListeners(null, this);
    }
}
