/*
 * Sends a payload to a ChunkSink in order, one chunk at a time, under a fresh random upload id.
 */
package app.service

import app.core.PayloadChunks
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.UUID

/**
 * Sends the payload in chunks: each chunk waits for the [ChunkSink] callback before the next is
 * sent, and the last one carries the end flag. Errors while sending are ignored.
 */
class ChunkUploadJob(
    private val payload: String?,
    private val chunkSink: ChunkSink,
) {

    suspend fun upload() {
        runCatching {
            val uploadId = UUID.randomUUID().toString()
            val chunks = payload?.let { PayloadChunks.split(it) } ?: emptyList()
            // Each send suspends until the continuation given to ChunkCallback resumes, so sends
            // never overlap; a null payload sends nothing.
            chunks.forEachIndexed { idx, bytes ->
                suspendCancellableCoroutine { cont ->
                    chunkSink.sendChunk(uploadId, bytes, idx == chunks.lastIndex, ChunkCallback(cont))
                }
            }
        }
    }
}
