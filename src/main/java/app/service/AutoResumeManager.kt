package app.service

import com.mivario.clash.service.RemoteService

/** The pending automatic resume of a paused session: the service's scheduled retry. */
object AutoResumeManager {
    fun cancel(service: RemoteService) {
        synchronized(service) {
            service.retryJob?.cancel()
            service.retryJob = null
        }
    }
}
