/*
 * Drives a host through pause and resume steps whose direction depends on enabled, and stores that
 * flag as a preference. Each step returns true only when the host call succeeds and the TUN state
 * matches: operational after a resume, not operational after a pause.
 */
package app.service

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import app.core.Analytics
import app.settings.SettingsRepository
import app.settings.dataStore

class SmartPauseCoroutine(
    private val host: SmartPauseHost,
    private val enabled: Boolean,
) {
    suspend fun runResumeFirst(): Boolean {
        // With enabled false, this step resumes and records begin and result telemetry. For
        // example, a resume that returns true while the TUN is down yields false.
        if (!enabled) {
            Analytics.log("smart_pause_resume", mapOf("phase" to "vpn_service_begin"))
            val result = host.resume()
            val tunOperational = result && host.isTunOperational()
            Analytics.log("smart_pause_resume", mapOf(
                "phase" to "vpn_service_result",
                "result" to result,
                "tun_operational" to tunOperational,
            ))
            return tunOperational
        }
        val result = host.pause()
        return result && !host.isTunOperational()
    }

    @Suppress("KotlinConstantConditions", "ComplexMethod", "NestedBlockDepth")
    suspend fun runResumeSecond(): Boolean {
        // For the same flag, the second step does the opposite of the first: it pauses when
        // disabled and resumes when enabled.
        if (!enabled) {
            val result = host.pause()
            return result && !host.isTunOperational()
        }
        val result = host.resume()
        return result && host.isTunOperational()
    }

    @Suppress("KotlinConstantConditions", "ComplexMethod", "NestedBlockDepth")
    suspend fun storeEnabled(
        keyName: String,
        repository: SettingsRepository,
    ) {
        // keyName names the boolean preference key, and edit writes enabled under it.
        val key = booleanPreferencesKey(keyName)
        repository.context.dataStore.edit { preferences ->
            preferences[key] = enabled
        }
    }

}
