package app.core

/** Splits a text into UTF-8 chunks small enough for one binder transaction; "" is one empty chunk. */
object PayloadChunks {
    private const val CHUNK_SIZE = 256 * 1024

    fun split(payload: String): List<ByteArray> {
        val bytes = payload.toByteArray(Charsets.UTF_8)
        if (bytes.isEmpty()) return listOf(bytes)
        return (bytes.indices step CHUNK_SIZE).map { bytes.copyOfRange(it, minOf(it + CHUNK_SIZE, bytes.size)) }
    }
}
