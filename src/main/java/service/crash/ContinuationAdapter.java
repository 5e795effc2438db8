/*
 * Packs several one-argument continuations into one class chosen by kind, with first and second
 * holding the operands each kind casts them to. Kind 0 removes a pending ListDelivery from a
 * ConnectivityMonitor's handler, 1 forwards the first string to a function, 2 launches a
 * ChunkUploadJob on a RemoteService, and any other kind launches a CallbackDeliveryJob. Every kind
 * returns Unit.
 */
package service.crash;

import delivery.ListDelivery;

import com.mivario.clash.service.RemoteService;

import java.util.concurrent.atomic.AtomicBoolean;

import network.monitor.ConnectivityMonitor;

import relay.CallbackDeliveryJob;

import app.service.ChunkUploadJob;
import app.service.CallbackInterface;
import app.service.ChunkSink;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ContinuationAdapter implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Object first;
    public final Object second;

    public ContinuationAdapter(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ((ConnectivityMonitor)this.first).handler.removeCallbacks(((ListDelivery)this.second));
                break;
            // compareAndSet makes the gate atomic, so even concurrent calls let exactly one string
            // through and later ones are dropped.
            case 1:
                // Forwards only the first value
                if(((AtomicBoolean)this.first).compareAndSet(false, true)) {
                    ((kotlin.jvm.functions.Function1)this.second).invoke(((String)obj));
                }
                break;
            case 2:
                RemoteService remoteService = (RemoteService)this.first;
                String chunk = (String)obj;
                // The incoming value must be a String; any other type fails with
                // ClassCastException before a job is launched.
                ChunkUploadJob job = new ChunkUploadJob(chunk, ((ChunkSink)this.second));
                BuildersKt.launch(remoteService, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> job.upload((Continuation) c));
                break;
            // Any kind other than 0, 1 and 2 lands here, so an unexpected kind is still treated as
            // a callback delivery.
            default:
                RemoteService service = (RemoteService)this.first;
                CallbackDeliveryJob delivery = new CallbackDeliveryJob(((String)obj), ((CallbackInterface)this.second));
                BuildersKt.launch(service, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> delivery.deliver((Continuation) c));
        }
        return kotlin.Unit.INSTANCE;
    }
}
