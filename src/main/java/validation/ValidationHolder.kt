package validation

import app.lifecycle.NetworkValidation

/** A network's current NetworkValidation; an update with new flags moves to the next revision. */
class ValidationHolder {
    @JvmField
    @Volatile
    var value: Any? = null

    fun update(validated: Boolean, captivePortal: Boolean) {
        val current = value as NetworkValidation? ?: NetworkValidation()
        if (current.validated != validated || current.captivePortal != captivePortal) {
            value = NetworkValidation(validated, captivePortal, current.revision + 1)
        }
    }
}
