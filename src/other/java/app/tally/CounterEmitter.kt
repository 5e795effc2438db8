package app.tally

import kotlin.jvm.internal.Ref

class CounterEmitter(
    private val counter: Ref.IntRef,
    private val source: DispatchHelper,
    private val key: Any?,
    private val shouldEmit: Boolean
) {

    /**
     * Takes the next version number, sends the key and, if asked, publishes the key with that version.
     */
    suspend fun emit(k: KeySender) {
        // Stored before send, so the caller keeps the version even if send throws.
        counter.element = source.tracker().sequence.value.incrementAndGet()
        k.send(key)
        if (shouldEmit) {
            // A null key publishes hash 0.
            val keyHash = key?.hashCode() ?: 0
            val counterValue = counter.element
            source.updates.post(KeyVersion(key, keyHash, counterValue))
        }
    }
}
