/*
 * Continuation for startListeners: m saves the resumed value in data, sets the top bit of state
 * and calls startListeners again with a null first argument and itself.
 */
package app.service;

public final class ListenerResumeCont extends a4.c {
    public g4.l_2 result;
    public int label;
    public int state;
    public Object data;

    public ListenerResumeCont(Y3.d_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object m(Object obj) {
        this.data = obj;
        this.state |= Integer.MIN_VALUE;
        return ServiceStartKt.startListeners(null, this);
    }
}
