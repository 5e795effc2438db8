/*
 * Runs one of several suspend jobs chosen by an integer kind, taking its inputs from three untyped
 * slots that the constructors fill. Callback sources such as a layout backend, broadcast receivers
 * and a remote service are bridged into coroutines or producer channels, and they stay registered
 * until the producer closes. Other kinds get a service from a connector's flow and run work on
 * Dispatchers.Default, read and stream a store's state, queue store updates to an actor and await
 * the answer, or mark the shared VPN snapshot as disconnected under its mutex. Each branch casts
 * the slots without checks, so the constructor used must match the kind.
 */
package app.service.tasks

import actors.MessageActor
import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import backend.LayoutBackend
import blocks.DispatchBlock
import callbacks.PendingCheck
import callbacks.ResultCallback
import com.mivario.clash.service.models.NotificationParams
import consumers.ChannelConsumer
import errors.ChannelClosedException
import executors.DirectExecutor
import filters.FilteredFlow
import flows.CompletionFlow
import holders.FlagHolder
import holders.ValueHolder
import java.io.Serializable
import jobs.JobBlock
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import operators.OperatorFlow
import org.apache.tika.utils.ReceiverCompat
import receivers.ChannelReceiver
import remote.ServiceConnector
import store.CompletionBlock
import store.FinalState
import store.LoadedState
import store.ReadFailureState
import store.StoreBlock
import store.StoreImpl
import store.StoreState
import store.UninitializedState
import store.UpdateRequest
import transform.TransformFlow
import util.Counter
import util.ReceiverRelease
import vpn.RemoteService
import vpn.ServiceClient
import app.service.vpn.VpnState

/**
 * Suspend block whose work is picked by [kind]; the values it works on are kept in
 * [receiver], [param1] and [param2].
 */
@OptIn(InternalCoroutinesApi::class)
class SuspendTask : suspend (Any?) -> Any? {

    /**
     * Selects the branch in invoke. Constructors that take no kind argument fix it at 2 or 5.
     */
    val kind: Int
    var receiver: Any? = null
    var param1: Any? = null
    var param2: Any? = null

    /**
     * Fills only param2; receiver and param1 stay null.
     */
    constructor(value: Any?, completion: Continuation<Any?>?, kind: Int) {
        this.kind = kind
        param2 = value
    }

    /**
     * Fills receiver and param1, which kinds 7 and 9 read as a client and a holder to write into.
     */
    constructor(target: Any?, completion: Continuation<Any?>?, holder: Serializable, kind: Int) {
        this.kind = kind
        receiver = target
        param1 = holder
    }

    /**
     * Kind 2 passes the two strings to the remote service held in receiver.
     */
    constructor(target: Any?, completion: Continuation<Any?>?, first: String, second: String) {
        this.kind = 2
        receiver = target
        param1 = first
        param2 = second
    }

    constructor(first: Any?, second: Any?, completion: Continuation<Any?>?, kind: Int) {
        this.kind = kind
        param1 = first
        param2 = second
    }

    /**
     * Kind 5 reads the store from param1 and the update transform from param2.
     */
    constructor(store: StoreImpl, transform: suspend (Any?) -> Any?, completion: Continuation<Any?>?) {
        this.kind = 5
        param1 = store
        param2 = transform
    }

    /**
     * Kind 3 and the default branch read the connector from param1 and their payload from param2.
     */
    constructor(connector: ServiceConnector, completion: Continuation<Any?>?, value: Any?, kind: Int) {
        this.kind = kind
        param1 = connector
        param2 = value
    }

    /**
     * The argument is a ProducerScope, FlowCollector or CoroutineScope depending on kind, so a
     * mismatched call fails with ClassCastException at the cast.
     */
    override suspend fun invoke(scope: Any?): Any? {
        when (kind) {
            0 -> {
                val tracker = param1 as LayoutTracker
                val producer = scope as ProducerScope<Any?>
                val consumer = ChannelConsumer(producer, 2)
                (tracker.backend as LayoutBackend).register(param2 as Activity, DirectExecutor(), consumer)
                // Suspends until the producer channel closes or is cancelled, then runs
                // ConsumerRemoval built from the tracker and the consumer.
                producer.awaitClose(ConsumerRemoval(tracker, consumer, 0))
                return Unit
            }

            1 -> {
                val collector = param1 as FlowCollector<Any?>
                val channelFlow = param2 as ChannelFlow<Any?>
                // Re-emits to the collector every element the channel flow produces in the given
                // scope.
                collector.emitAll(channelFlow.produceImpl(scope as CoroutineScope))
                return Unit
            }

            2 -> {
                val service = receiver as RemoteService
                val first = param1 as String
                val second = param2 as String
                // Suspends until ResultCallback resumes the continuation, and cancelling the
                // caller cancels the wait.
                return suspendCancellableCoroutine<Any?> { continuation ->
                    val callback = ResultCallback(continuation)
                    try {
                        service.send(first, second, callback)
                    } catch (e: Exception) {
                        // A synchronous throw from send fails the wait, unless the continuation
                        // has already completed or been cancelled.
                        if (continuation.isActive) continuation.resumeWith(Result.failure(e))
                    }
                }
            }

            3 -> {
                // The connection yields the service, or null and the error text.
                val pair = FilteredFlow((param1 as ServiceConnector).serviceFlow, 22).first() as Pair<*, *>
                val service = pair.first
                // A null service and a null result both reach the throw below, whose message is
                // the connector's error text and may be null.
                if (service != null) {
                    val result = withContext(
                        Dispatchers.Default,
                        DispatchBlock(service, null, param2 as NotificationParams),
                    )
                    if (result != null) return result
                }
                throw Exception(pair.second as String?)
            }

            4 -> {
                val collector = scope as FlowCollector<Any?>
                val store = param2 as StoreImpl
                // The current state is read within the store's own scope context before anything
                // is emitted.
                val state = withContext(store.scope.coroutineContext, StoreBlock(store, null, 2)) as StoreState
                // A loaded value is emitted first, a read failure rethrows its stored error, and a
                // final state ends the flow with no emission and no updates.
                when (state) {
                    is LoadedState -> collector.emit(state.value)
                    is UninitializedState -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    is ReadFailureState -> throw state.error
                    is FinalState -> return Unit
                }
                // Later values come from the cache's state flow passed through the chained
                // operators, with CompletionBlock attached to the combined flow.
                val upstream = store.cache.flow as StateFlow<Any?>
                val updates = CompletionFlow(
                    TransformFlow(
                        OperatorFlow(
                            OperatorFlow(OperatorFlow(StoreBlock(store, null, 0), upstream), PendingCheck(2, null), 18),
                            DispatchBlock(state, null, 2),
                            17,
                        ),
                        4,
                    ),
                    CompletionBlock(store, null),
                )
                collector.emitAll(updates)
                return Unit
            }

            5 -> {
                val store = param1 as StoreImpl
                val coroutineScope = scope as CoroutineScope
                // Whatever completes this deferred decides the value this task returns.
                val ack = CompletableDeferred<Any?>()
                val state = store.cache.currentState()
                // The request carries the cache state seen at enqueue time and the caller's
                // coroutine context.
                val request = UpdateRequest(
                    param2 as suspend (Any?) -> Any?,
                    ack,
                    state,
                    coroutineScope.coroutineContext,
                )
                val actor = store.actor
                // trySend never suspends, so a full or closed queue is reported in the result
                // instead.
                val sendResult = (actor.queue as Channel<Any?>).trySend(request)
                if (sendResult.isClosed) {
                    // A closed queue rethrows its close cause, or a ChannelClosedException if it
                    // was closed without one.
                    throw sendResult.exceptionOrNull() ?: ChannelClosedException("Channel was closed normally")
                }
                if (sendResult.isFailure) throw IllegalStateException("Check failed.")
                // getAndIncrement returns the old count, so only the request that moves it from 0
                // to 1 launches JobBlock; a second request that sees 1 launches nothing.
                if ((actor.pendingCount as Counter).value.getAndIncrement() == 0) {
                    (actor.scope as CoroutineScope).launch(block = JobBlock(actor, null, 7))
                }
                // Suspends until the ack completes, and an exceptional completion is thrown here.
                return ack.await()
            }

            6 -> {
                val context = param2 as Context
                val producer = scope as ProducerScope<Any?>
                val filter = IntentFilter()
                (param1 as (IntentFilter) -> Any?).invoke(filter)
                val broadcastReceiver = ChannelReceiver(producer, 1)
                // On API 33 and above, registration goes through ReceiverCompat; older versions
                // call Context.registerReceiver directly.
                if (Build.VERSION.SDK_INT >= 33) {
                    ReceiverCompat.registerReceiver(context, broadcastReceiver, filter)
                } else {
                    context.registerReceiver(broadcastReceiver, filter)
                }
                // The receiver stays registered until the producer closes, then ReceiverRelease
                // runs with the context and the receiver.
                producer.awaitClose(ReceiverRelease(context, broadcastReceiver, 1))
                return Unit
            }

            7 -> {
                val holder = param1 as FlagHolder
                holder.value = (receiver as ServiceClient).queryFlag()
                return Unit
            }

            8 -> {
                val message = param2 as String
                // The snapshot is read, copied and replaced under VpnState.mutex, so concurrent
                // updates cannot slip in between the copy and updateSnapshot.
                VpnState.mutex.withLock {
                    val options = VpnState.options
                    VpnState.updateSnapshot(
                        if (VpnState.snapshot.state != "STOPPING" && VpnState.snapshot.state != "STOPPED") {
                            VpnState.snapshot.copy(
                                state = "STOPPING",
                                failureCode = "SERVICE_DISCONNECTED",
                                failureMessage = message,
                            )
                        } else {
                            VpnState.snapshot.copy(
                                failureCode = "SERVICE_DISCONNECTED",
                                failureMessage = message,
                            )
                        }
                    )
                }
                return Unit
            }

            9 -> {
                val holder = param1 as ValueHolder
                holder.value = (receiver as ServiceClient).fetch()
                return Unit
            }

            else -> {
                // The connection yields the service, or null and the error text.
                val pair = FilteredFlow((param1 as ServiceConnector).serviceFlow, 22).first() as Pair<*, *>
                val service = pair.first
                // Kind 9 writes into the holder and returns Unit, so with a service present the
                // result is never null and only a missing service reaches the throw.
                if (service != null) {
                    val result = withContext(
                        Dispatchers.Default,
                        SuspendTask(service, null, param2 as ValueHolder, 9),
                    )
                    if (result != null) return result
                }
                throw Exception(pair.second as String?)
            }
        }
    }
}
