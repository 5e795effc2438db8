/*
 * Holds shared volatile references, so a read from any thread sees the latest assignment.
 */
package app.lifecycle

import app.service.SessionProvider
import n4.Y_2

object ServiceLocator {
    @Volatile
    var serviceHandle: PhysicalNetworkSnapshot? = null

    @Volatile
    var scope: Y_2? = null

    @Volatile
    var sessionProvider: SessionProvider? = null

    suspend fun resolveHandle(reason: SnapshotReason): PhysicalNetworkSnapshot? {
        // The provider's snapshot wins; serviceHandle is used when no provider is set or the
        // provider returns null.
        return sessionProvider?.resolveSnapshot(reason)
            ?: serviceHandle
    }
}
