package app.service

/**
 * Suspending operations to resume and pause the session, await the core and handle a command,
 * plus a check that the TUN is operational.
 */
interface SmartPauseHost {
    suspend fun resume(): Boolean

    suspend fun pause(): Boolean

    suspend fun awaitCore(): Any?

    suspend fun handleCommand()

    fun isTunOperational(): Boolean
}
