package app.clash.core

object CoreService {
    /** Hands the smart pause rules to RemoteService and answers the app. */
    suspend fun applyNetworkRules(
        enabled: Boolean,
        trustedNetworks: List<String>,
        closeConnections: Boolean,
        triggerApplications: List<String>,
    ): Any? = TODO("Smart pause: rules from the app, trusted Wi-Fi, trigger apps, pause and resume")
}
