package app.clash.core

import app.service.AckInterface
import app.service.CallbackInterfaceStub
import java.io.ByteArrayOutputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Receives a reply in chunks over CallbackInterface, acknowledging each, and resumes [continuation]
 * with the whole text once the last chunk (flag true) has arrived.
 */
class ContinuationCallback(private val continuation: CancellableContinuation<Any?>) : CallbackInterfaceStub() {
    private val received = ByteArrayOutputStream()

    override fun dispatchCallback(data: ByteArray?, flag: Boolean, ackInterface: AckInterface?) {
        synchronized(received) { data?.let { received.write(it) } }
        ackInterface?.acknowledge()
        if (flag && continuation.isActive) {
            continuation.resume(synchronized(received) { received.toString(Charsets.UTF_8.name()) })
        }
    }
}
