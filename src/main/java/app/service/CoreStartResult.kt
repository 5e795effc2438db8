package app.service

/** The core's answer to a start action: success, its message, and whether a port was in use. */
class CoreStartResult(
    @JvmField val success: Boolean,
    @JvmField val message: String?,
    @JvmField val portInUse: Boolean,
)
