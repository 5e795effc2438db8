/*
 * Checks two things: CallbackDeliveryJob sends a large reply in chunks and waits for each
 * acknowledgement before sending the next, and a one-shot ContinuationAdapter passes on only its
 * first reply.
 */
package app.service

import com.mivario.clash.waitFor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import relay.CallbackDeliveryJob
import service.crash.ContinuationAdapter

@RunWith(RobolectricTestRunner::class)
class ChunkedRepliesTest {
    @Test
    fun aLargeReplyGoesInChunksEachAcknowledgedBeforeTheNext() {
        val chunks = mutableListOf<ByteArray>()
        val flags = mutableListOf<Boolean>()
        val acks = mutableListOf<AckInterface>()
        val receiver = object : CallbackInterfaceStub() {
            override fun dispatchCallback(data: ByteArray?, flag: Boolean, ackInterface: AckInterface?) {
                synchronized(chunks) {
                    chunks += data!!
                    flags += flag
                    acks += ackInterface!!
                }
            }
        }
        // Through the proxy, so the chunks and acks travel as parcels.
        val callback = CallbackInterfaceProxy().apply { remote = receiver }
        // 300 × 1024 copies of a two-byte character make 600 KiB of UTF-8, which travels here as
        // three chunks. The bytes must still join back into the same text, even if a chunk
        // boundary splits a character.
        val text = "é".repeat(300 * 1024)
        val job = CoroutineScope(Dispatchers.Default).launch { CallbackDeliveryJob(text, callback).deliver() }
        for (index in 0 until 3) {
            waitFor("chunk $index") { synchronized(chunks) { chunks.size == index + 1 } }
            // The pause shows that no further chunk arrives until the current one is acknowledged.
            Thread.sleep(50)
            assertEquals(index + 1, synchronized(chunks) { chunks.size })
            acks[index].acknowledge()
        }
        waitFor("the delivery to end") { job.isCompleted }
        // Only the last chunk carries the end flag.
        assertEquals(listOf(false, false, true), flags)
        assertEquals(text, chunks.fold(ByteArray(0)) { all, chunk -> all + chunk }.toString(Charsets.UTF_8))
    }

    @Test
    fun aOneShotCallbackForwardsOnlyTheFirstReply() {
        val replies = mutableListOf<String>()
        // The adapter gets a fresh AtomicBoolean, and the test expects every invoke after the
        // first to be dropped.
        val once = ContinuationAdapter(AtomicBoolean(false), { reply: String -> replies += reply }, 1)
        once.invoke("first")
        once.invoke("second")
        assertEquals(listOf("first"), replies)
    }
}
