/*
 * Keeps a single recovery checkpoint as JSON in the private "vpn_status" preferences under the key
 * "checkpoint". current parses it, commit overwrites it, and clear removes it.
 */
package app.service

import android.content.Context
import com.google.gson.Gson
import com.mivario.clash.service.models.SessionSnapshot
import com.mivario.clash.service.models.VpnOptions

/** The recovery checkpoint: the session that should run and its options, while one should. */
class VpnStatusStore(context: Context) {
    data class Checkpoint(val snapshot: SessionSnapshot, val options: VpnOptions)

    private val preferences = context.getSharedPreferences("vpn_status", Context.MODE_PRIVATE)

    /**
     * A missing or unparsable value gives null.
     */
    fun current(): Checkpoint? =
        preferences.getString("checkpoint", null)?.let { runCatching { Gson().fromJson(it, Checkpoint::class.java) }.getOrNull() }

    /**
     * commit writes synchronously and answers whether the value was stored.
     */
    fun commit(checkpoint: Checkpoint): Boolean = preferences.edit().putString("checkpoint", Gson().toJson(checkpoint)).commit()

    fun clear(): Boolean = preferences.edit().remove("checkpoint").commit()
}
