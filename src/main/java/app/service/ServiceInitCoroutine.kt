/*
 * Installs and removes the physical network observer for the remote service. initService installs
 * the observer, seeds it with whether the VPN is active, then requests a reconcile. cleanupPending
 * cancels the pending job before stopping the observer.
 */
package app.service

import com.mivario.clash.service.RemoteService
import app.lifecycle.SetActiveAction
import app.lifecycle.SnapshotReason
import app.service.vpn.VpnState
import kotlinx.coroutines.cancelAndJoin
import state.AppCompanion

class ServiceInitCoroutine(
    private val remoteService: RemoteService,
) {
    @Suppress("KotlinConstantConditions", "ComplexMethod", "NestedBlockDepth")
    suspend fun initService() {
        val install = runCatching {
            remoteService.networkObserver().startGuarded()
        }
        // Seeding happens only after a successful install. A failed install is logged instead, and
        // the reconcile below runs in either case.
        if (install.isSuccess) {
            val observer = remoteService.networkObserver()
            observer.dispatch(SnapshotReason.EXPLICIT_REFRESH, SetActiveAction(
                observer,
                VpnState.snapshot.state != "STOPPED",
            ))
        }
        install.exceptionOrNull()?.let { error ->
            AppCompanion.log("Physical network observer failed to install: ${error.message}")
        }
        remoteService.requestReconcile("SERVICE_CREATED")
    }

    @Suppress("KotlinConstantConditions", "ComplexMethod", "NestedBlockDepth")
    suspend fun cleanupPending(): Result<Unit> {
        val pending = remoteService.pendingJob
        if (pending != null) {
            // cancelAndJoin waits for the job to finish, so the job cannot still be running once
            // the field is cleared.
            pending.cancelAndJoin()
        }
        remoteService.pendingJob = null
        // A stopGuarded failure is returned in the Result instead of being thrown to the caller.
        return runCatching {
            remoteService.networkObserver().stopGuarded()
        }
    }

}
