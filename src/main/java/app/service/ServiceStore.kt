package app.service

import android.content.Context
import com.google.gson.Gson
import com.mivario.clash.service.models.VpnOptions
import java.io.File

/**
 * The stored service configuration: the VpnOptions last used to start the session. A plain file of
 * the app's, read anew each time, since the :remote process writes it and the main process reads it.
 */
class ServiceStore(context: Context) {
    private val file = File(context.filesDir, "service_options.json")

    fun read(): VpnOptions? =
        file.takeIf { it.isFile }?.let { runCatching { Gson().fromJson(it.readText(), VpnOptions::class.java) }.getOrNull() }

    fun write(options: VpnOptions?) {
        if (options == null) file.delete() else file.writeText(Gson().toJson(options))
    }
}
