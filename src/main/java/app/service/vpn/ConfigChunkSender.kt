/*
 * Splits an optional payload into chunks and sends them in order to a ChunkSink under one random
 * session ID, waiting on each ChunkCallback before the next send.
 */
package app.service.vpn

import app.core.PayloadChunks
import app.service.ChunkCallback
import app.service.ChunkSink
import java.util.UUID
import kotlinx.coroutines.suspendCancellableCoroutine

class ConfigChunkSender(private val source: String?, private val client: ChunkSink) {

    suspend fun run() {
        // Failures while sending are ignored
        runCatching {
            val sessionId = UUID.randomUUID().toString()
            // A null source gives an empty list, so nothing is sent.
            val chunks = source?.let { PayloadChunks.split(it) }.orEmpty()
            chunks.forEachIndexed { index, chunk ->
                suspendCancellableCoroutine<Unit> { continuation ->
                    client.sendChunk(sessionId, chunk, index == chunks.lastIndex, ChunkCallback(continuation))
                }
            }
        }
    }
}
