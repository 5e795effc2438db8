package app.service

/** Takes one chunk of an upload; [callback] is acknowledged once the chunk is taken. */
fun interface ChunkSink {
    fun sendChunk(uploadId: String, bytes: ByteArray, last: Boolean, callback: ChunkCallback)
}
