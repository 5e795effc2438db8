package relay

import app.service.CallbackInterface
import app.service.ChunkSink
import app.service.ChunkUploadJob

/** Sends a text reply through a CallbackInterface in acknowledged chunks, the last one flagged. */
class CallbackDeliveryJob(private val payload: String, private val callback: CallbackInterface) {
    suspend fun deliver() {
        ChunkUploadJob(payload, ChunkSink { _, bytes, last, ack -> callback.dispatchCallback(bytes, last, ack) }).upload()
    }
}
