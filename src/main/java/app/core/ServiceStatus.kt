package app.core

import com.mivario.clash.service.RemoteService

object ServiceStatus {
    /** Whether the remote service has been destroyed. */
    fun isStopped(service: RemoteService): Boolean = service.isStopped
}
