/*
 * Holds shared volatile references, so a read from any thread sees the latest assignment.
 */
package app.lifecycle

import app.service.SessionProvider
import kotlinx.coroutines.CoroutineScope

object ServiceLocator {
    @Volatile
    var latestSnapshot: PhysicalNetworkSnapshot? = null

    @Volatile
    var scope: CoroutineScope? = null

    @Volatile
    var sessionProvider: SessionProvider? = null

    suspend fun resolveSnapshot(reason: SnapshotReason): PhysicalNetworkSnapshot? {
        // The provider's snapshot wins; latestSnapshot is used when no provider is set or the
        // provider returns null.
        return sessionProvider?.resolveSnapshot(reason)
            ?: latestSnapshot
    }

    /** Records that a snapshot was asked for [reason]. */
    fun report(reason: SnapshotReason) {
        app.core.Analytics.log("network_snapshot_request", mapOf("reason" to reason.name))
    }

    /** Drops the snapshot source, so no stale network drives a decision. */
    fun disarm() {
        sessionProvider = null
        latestSnapshot = null
    }
}
