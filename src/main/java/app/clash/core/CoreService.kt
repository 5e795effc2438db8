package app.clash.core

import app.pipeline.VpnServiceController
import app.service.SmartPauseConfig
import kotlinx.coroutines.withTimeout

object CoreService {
    /** Hands the smart pause rules to RemoteService and answers the app: whether they are in force. */
    suspend fun applyNetworkRules(
        enabled: Boolean,
        trustedNetworks: List<String>,
        closeConnections: Boolean,
        triggerApplications: List<String>,
    ): Any? = runCatching {
        withTimeout(5000L) { VpnServiceController.bridge.applyNetworkRules(SmartPauseConfig(enabled, trustedNetworks, closeConnections, triggerApplications)) }
    }.getOrDefault(false)
}
