/*
 * Callback that turns a JSON reply from the core into a CoreStartResult, logs an analytics event
 * for it and resumes the waiting continuation with that result. The method name given at
 * construction tags the event. The scope argument is not kept.
 */
package app.service;

import app.core.Analytics;
import app.core.Json;
import app.core.ResultUtils;

public final class CoreListenerAction implements g4.l_2 {
    public final String result;
    public final Y3.k_2 state;

    public CoreListenerAction(n4.t_2 coroutineScope, String method, Y3.k_2 continuation) {
        this.result = method;
        this.state = continuation;
    }

    @Override
    public final Object h(Object obj) {
        String response = (String) obj;
        Object parsed;
        try {
            N2.r_2 jsonObject = Json.parse(response).d();
            N2.o_2 message;
            N2.o_2 portInUse;
            // Success needs both code equal to 0 and a true data member; message and portInUse are
            // optional and fall back to null and false. Any exception while parsing lands in the
            // catch below.
            parsed = new CoreStartResult(jsonObject.j("code").c() == 0 && jsonObject.j("data").b(),
                    (message = jsonObject.j("message")) != null ? message.f() : null,
                    (portInUse = jsonObject.j("portInUse")) != null && portInUse.b());
        } catch (Throwable e) {
            parsed = ResultUtils.failure(e);
        }
        CoreStartResult coreStartResult = new CoreStartResult(false, null, false);
        // Any failure becomes a result with success false, null message and no port in use, so the
        // caller is always resumed with a CoreStartResult, never with an exception.
        CoreStartResult startResult = (CoreStartResult) (parsed instanceof U3.d_2 ? coreStartResult : parsed);
        Boolean success = startResult.success;
        Boolean portInUse = startResult.portInUse;
        Analytics.logEvent("core_listener_action", V3.v_2.d(new U3.c[]{
                new U3.c("method", this.result),
                new U3.c("phase", "callback"),
                new U3.c("result", success),
                new U3.c("port_in_use", portInUse)}));
        // The continuation is resumed before the callback returns U3.i_2.a.
        this.state.resumeWith(startResult);
        return U3.i_2.a;
    }
}
