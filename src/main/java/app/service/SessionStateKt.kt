/*
 * Turns an operation result into the next session state: success gives a fresh stopped snapshot
 * marked completed.
 */
package app.service

import com.mivario.clash.service.models.ServiceOperationResult
import com.mivario.clash.service.models.SessionSnapshot

fun computeSessionState(
    current: SessionSnapshot,
    result: ServiceOperationResult
): SessionState {
    return if (result.success) {
        SessionState(
            snapshot = SessionSnapshot.stopped(),
            completed = true
        )
    } else {
        SessionState(
            snapshot = current.copy(
                state = "STOPPING",
                errorCode = result.errorCode,
                message = result.message
            ),
            completed = false
        )
    }
}
