/*
 * Cancels a pending task by removing it from its dispatcher's handler queue; if the task already
 * ran or was never posted, cancel has no effect.
 */
package service.crash;

import jobs.Cancellable;
import jobs.PendingTask;

public final class CallbackCanceller implements Cancellable {
    public final HandlerDispatcher dispatcher;
    public final PendingTask task;

    public CallbackCanceller(HandlerDispatcher dispatcher, PendingTask task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override  // jobs.Cancellable
    public final void cancel() {
        this.dispatcher.handler.removeCallbacks(this.task);
    }
}
