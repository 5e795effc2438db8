package app.service

import android.content.Context
import com.google.gson.Gson
import com.mivario.clash.service.models.VpnOptions

/** The stored service configuration: the VpnOptions last used to start the session. */
class ServiceStore(context: Context) {
    private val preferences = context.getSharedPreferences("service_store", Context.MODE_PRIVATE)

    fun read(): VpnOptions? =
        preferences.getString("options", null)?.let { runCatching { Gson().fromJson(it, VpnOptions::class.java) }.getOrNull() }

    fun write(options: VpnOptions?) {
        preferences.edit().putString("options", options?.let { Gson().toJson(it) }).commit()
    }
}
