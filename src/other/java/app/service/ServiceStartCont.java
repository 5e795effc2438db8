/*
 * Continuation object used by RemoteService.startService, keeping the service instance in result
 * plus operationResult and data slots. On resume, m stores the incoming value in data, sets the
 * top bit of label and calls startService again, passing itself.
 */
package app.service;

import com.mivario.clash.service.RemoteService;
import com.mivario.clash.service.models.ServiceOperationResult;

public final class ServiceStartCont extends a4.c {
    public ServiceOperationResult operationResult;
    public Object data;
    public int label;
    public final RemoteService result;

    public ServiceStartCont(RemoteService remoteService, a4.c continuation) {
        super(continuation);
        this.result = remoteService;
    }

    @Override
    public final Object m(Object obj) {
        this.data = obj;
        this.label |= Integer.MIN_VALUE;
        long[] delays = RemoteService.delays;
        return this.result.startService(this);
    }
}
