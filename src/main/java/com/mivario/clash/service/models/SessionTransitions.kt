package com.mivario.clash.service.models

/** The session snapshots that a transition moves to, keeping the session's id and start time. */
object SessionTransitions {
    fun stopping(current: SessionSnapshot): SessionSnapshot =
        current.copy(state = "STOPPING", errorCode = null, message = null)
}
