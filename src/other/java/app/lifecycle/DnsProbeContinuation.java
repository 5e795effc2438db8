/*
 * Carries a DnsProber. Its m stores the incoming value in result, sets the highest bit of
 * stateFlags, and calls probe with a null first argument and itself.
 */
package app.lifecycle;

import probe.DnsProber;

public final class DnsProbeContinuation extends a4.c {
    public final DnsProber owner;

    public Object result;
    public int stateFlags;

    public DnsProbeContinuation(DnsProber dnsProber, Y3.d_2 continuation) {
        super(continuation);
        this.owner = dnsProber;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.probe(null, this);
    }
}
