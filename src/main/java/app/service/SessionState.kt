package app.service

import com.mivario.clash.service.models.SessionSnapshot

/** The next snapshot after an operation, and whether the operation completed. */
data class SessionState(val snapshot: SessionSnapshot, val completed: Boolean)
