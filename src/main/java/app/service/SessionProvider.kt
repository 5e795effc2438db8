package app.service

import app.lifecycle.PhysicalNetworkSnapshot
import app.lifecycle.SnapshotReason

/** Hands out the current physical network snapshot. */
fun interface SessionProvider {
    suspend fun resolveSnapshot(reason: SnapshotReason): PhysicalNetworkSnapshot?
}
