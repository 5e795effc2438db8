package app.service

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** The acknowledgement of one chunk: resumes the sender waiting to send the next. */
class ChunkCallback(private val continuation: CancellableContinuation<Unit>) : AckInterfaceStub() {
    override fun acknowledge() {
        if (continuation.isActive) continuation.resume(Unit)
    }
}
