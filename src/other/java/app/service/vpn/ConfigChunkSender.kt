package app.service.vpn

import app.util.splitChunks
import java.util.UUID
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class ConfigChunkSender(private val source: String?, private val client: ConfigUploader) {

    suspend fun run() {
        // Failures while sending are ignored
        runCatching {
            val sessionId = UUID.randomUUID().toString()
            // A null source sends nothing.
            val chunks = source?.let { splitChunks(it) }.orEmpty()
            // Chunks go one at a time, in order. Each waits for its upload callback, and only the
            // last is flagged final.
            chunks.forEachIndexed { index, chunk ->
                suspendCancellableCoroutine<Unit> { continuation ->
                    client.upload(sessionId, chunk, index == chunks.lastIndex) {
                        continuation.resume(Unit)
                    }
                }
            }
        }
    }
}
