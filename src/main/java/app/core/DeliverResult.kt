package app.core

import android.os.Handler

/** Runs [block] and hands its result to [sink] on [handler]'s thread. */
suspend fun deliverResult(block: suspend () -> Any?, sink: (Any?) -> Unit, handler: Handler) {
    val result = block()
    handler.post { sink(result) }
}
