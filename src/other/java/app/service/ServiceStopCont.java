/*
 * Continuation object for RemoteService.stopService, holding the service in this$0 plus fields
 * typed for a StartAction, a SessionSnapshot, a message and two flags. Resuming stores the value
 * in label, sets the top bit of result and calls stopService again with null, false, null and
 * itself.
 */
package app.service;

import app.action.StartAction;
import com.mivario.clash.service.RemoteService;
import com.mivario.clash.service.models.SessionSnapshot;

public final class ServiceStopCont extends a4.c {
    public boolean data;
    public boolean flag;
    public Object label;
    public int result;
    public StartAction state;
    public SessionSnapshot snapshot;
    public String message;
    public final RemoteService this$0;

    public ServiceStopCont(RemoteService remoteService, a4.c continuation) {
        super(continuation);
        this.this$0 = remoteService;
    }

    @Override
    public final Object m(Object obj) {
        this.label = obj;
        this.result |= Integer.MIN_VALUE;
        long[] delays = RemoteService.delays;
        return this.this$0.stopService(null, false, null, this);
    }
}
