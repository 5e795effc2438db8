package app.service

/** One reply of a smart pause step: the session's start time, 1 or 0. */
class CallbackHolder(private val onReply: (Long) -> Unit) {
    fun reply(value: Long) = onReply(value)
}
