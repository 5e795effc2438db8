/*
 * Sends a payload to a ChunkSink in order, one chunk at a time, under a fresh random upload id.
 */
package app.service

import app.core.PayloadChunks
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.UUID

/**
 * 分块发送负载：每块等待 [ChunkSink] 回调后再发送下一块，最后一块带结束标记。
 * 发送中的异常被忽略。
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
