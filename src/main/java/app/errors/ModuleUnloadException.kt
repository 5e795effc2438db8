package app.errors

/** One or more modules failed to stop; each failure is attached as suppressed. */
class ModuleUnloadException(message: String) : Exception(message)
