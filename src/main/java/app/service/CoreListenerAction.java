/*
 * Callback that turns a JSON reply from the core into a CoreStartResult, logs an analytics event
 * for it and resumes the waiting continuation with that result. The method name given at
 * construction tags the event. The scope argument is not kept.
 */
package app.service;

import app.core.Analytics;

public final class CoreListenerAction implements kotlin.jvm.functions.Function1 {
    public final String method;
    public final kotlin.coroutines.Continuation continuation;

    public CoreListenerAction(kotlinx.coroutines.CoroutineScope coroutineScope, String method, kotlin.coroutines.Continuation continuation) {
        this.method = method;
        this.continuation = continuation;
    }

    @Override
    public final Object invoke(Object obj) {
        String response = (String) obj;
        Object parsed;
        try {
            com.google.gson.JsonObject jsonObject = com.google.gson.JsonParser.parseString(response).getAsJsonObject();
            com.google.gson.JsonElement message;
            com.google.gson.JsonElement portInUse;
            // Success needs both code equal to 0 and a true data member; message and portInUse are
            // optional and fall back to null and false. Any exception while parsing lands in the
            // catch below.
            parsed = new CoreStartResult(jsonObject.get("code").getAsInt() == 0 && jsonObject.get("data").getAsBoolean(),
                    (message = jsonObject.get("message")) != null ? message.getAsString() : null,
                    (portInUse = jsonObject.get("portInUse")) != null && portInUse.getAsBoolean());
        } catch (Throwable e) {
            parsed = kotlin.ResultKt.createFailure(e);
        }
        CoreStartResult coreStartResult = new CoreStartResult(false, null, false);
        // Any failure becomes a result with success false, null message and no port in use, so the
        // caller is always resumed with a CoreStartResult, never with an exception.
        CoreStartResult startResult = (CoreStartResult) (parsed instanceof kotlin.Result.Failure ? coreStartResult : parsed);
        Boolean success = startResult.success;
        Boolean portInUse = startResult.portInUse;
        Analytics.log("core_listener_action", kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{
                new kotlin.Pair("method", this.method),
                new kotlin.Pair("phase", "callback"),
                new kotlin.Pair("result", success),
                new kotlin.Pair("port_in_use", portInUse)}));
        // The continuation is resumed before the callback returns kotlin.Unit.INSTANCE.
        this.continuation.resumeWith(startResult);
        return kotlin.Unit.INSTANCE;
    }
}
