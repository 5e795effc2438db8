package com.mivario.clash.service.models

/** The VPN session as the remote process publishes it: state, id, start time and last error. */
data class SessionSnapshot(
    val sessionId: Long,
    val state: String,
    val startedAt: Long,
    val errorCode: String? = null,
    val message: String? = null,
) {
    companion object {
        @JvmStatic
        fun stopped(): SessionSnapshot = SessionSnapshot(0L, "STOPPED", 0L)

        @JvmStatic
        fun stopped(errorCode: String?, message: String?): SessionSnapshot =
            SessionSnapshot(0L, "STOPPED", 0L, errorCode, message)
    }
}
