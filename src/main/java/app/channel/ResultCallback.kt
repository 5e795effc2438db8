package app.channel

import app.clash.reply.ReplyHandle

/** Delivers one result to the Flutter side's reply; later deliveries are dropped. */
class ResultCallback(private val reply: ReplyHandle) {
    private var delivered = false

    @Synchronized
    fun deliver(result: Any?) {
        if (delivered) return
        delivered = true
        reply.success(result)
    }
}
