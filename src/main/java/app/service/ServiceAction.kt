package app.service

/** What a service module runs while it is started. */
object ServiceAction {
    suspend fun run(module: ServiceStopController) {
        TODO("Foreground notification: speed text, Stop action, updates from the app")
    }

    suspend fun run(module: ForegroundNotificationController) {
        TODO("Foreground notification: speed text, Stop action, updates from the app")
    }
}
