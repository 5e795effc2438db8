/*
 * Stand-in for the native proxy engine and its JNI binding (not in this repository). It keeps its
 * state in memory: the DNS servers it was given, whether the TUN runs and with which TunInterface,
 * the traffic counters, and answers the JSON actions the app sends from that state.
 */
package com.mivario.clash.core

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

object Core {
    @Volatile
    var dnsServers: List<String> = emptyList()
        private set

    /** Bytes the listener received from clients, and sent back to them, since the process began. */
    @Volatile
    var uploadTotal = 0L
        private set

    @Volatile
    var downloadTotal = 0L
        private set
    private var snapshotUpload = 0L
    private var snapshotDownload = 0L
    private var config: JsonObject? = null

    /** The TUN's descriptor while the core runs it, else null. */
    @Volatile
    var tunFd: Int? = null
        private set

    /** The app's callbacks for the running TUN: the core protects its sockets and asks for connection owners. */
    @Volatile
    var tunInterface: TunInterface? = null
        private set

    fun startTun(fd: Int, tunInterface: TunInterface) {
        tunFd = fd
        this.tunInterface = tunInterface
    }

    fun stopTun() {
        tunFd = null
        tunInterface = null
    }

    @Volatile
    private var homeDir: File? = null

    /** The mixed port of the loaded config, where the listener binds. */
    @Volatile
    var port = 0
        private set
    private var listener: ServerSocket? = null

    /** Sets the core's home folder (where config.yaml lies); false when it is no folder. */
    fun init(homeDir: String, version: String): Boolean {
        val dir = File(homeDir)
        this.homeDir = dir.takeIf { it.isDirectory }
        return this.homeDir != null
    }

    /** Loads config.yaml from the home folder: "" when loaded, else the error ("init failed" before init). */
    fun loadConfig(): String {
        val dir = homeDir ?: return "init failed"
        val config = File(dir, "config.yaml").takeIf { it.isFile } ?: return "config.yaml not found"
        val line = config.readLines().firstOrNull { it.trim().startsWith("mixed-port:") } ?: return "mixed-port missing"
        port = line.substringAfter(':').trim().toIntOrNull()?.takeIf { it in 1..65535 } ?: return "invalid mixed-port"
        return ""
    }

    /**
     * Answers one JSON action (`{"id","method","data"}`) through [callback] with
     * `{"id","method","code","data"}` and, for a listener that cannot bind, `message` and `portInUse`.
     */
    @Synchronized
    fun invokeAction(action: String, callback: (String) -> Any?) {
        val request = JsonParser.parseString(action).asJsonObject
        val method = request.get("method").asString
        val reply = JsonObject()
        reply.add("id", request.get("id"))
        reply.addProperty("method", method)
        var done = true
        when (method) {
            "startListener" -> if (listener == null) {
                try {
                    listener = ServerSocket(port, 50, InetAddress.getLoopbackAddress()).also { serve(it) }
                } catch (e: java.io.IOException) {
                    done = false
                    reply.addProperty("message", "port $port: ${e.message}")
                    reply.addProperty("portInUse", true)
                }
            }
            "stopListener" -> {
                listener?.close()
                listener = null
            }
            "applyConfig" -> config = request.get("data").asJsonObject
            // Each client of the listener is served to its end, so no connection stays open to close.
            "closeConnections" -> Unit
            "queryStats" -> {
                reply.addProperty("upload", uploadTotal)
                reply.addProperty("download", downloadTotal)
                reply.add("dns", com.google.gson.Gson().toJsonTree(dnsServers))
                reply.add("config", config)
            }
            else -> {
                done = false
                reply.addProperty("message", "unknown method $method")
            }
        }
        reply.addProperty("code", if (done) 0 else -1)
        reply.addProperty("data", done)
        callback(reply.toString())
    }

    /** Sets the DNS servers the core resolves with ("a:53,b:53"); null or "" clears them. */
    fun updateDNS(dns: String?, force: Boolean = false) {
        dnsServers = dns?.split(",")?.filter { it.isNotBlank() } ?: emptyList()
    }

    /** The traffic since the last snapshot as JSON with `up` and `down`; nothing before init. */
    @Synchronized
    fun getTrafficSnapshot(onlyStatisticsProxy: Boolean): String {
        if (homeDir == null) return ""
        val json = "{\"up\":${uploadTotal - snapshotUpload},\"down\":${downloadTotal - snapshotDownload}}"
        snapshotUpload = uploadTotal
        snapshotDownload = downloadTotal
        return json
    }

    /** The listener's work: each client's bytes are read (upload) and echoed back (download). */
    private fun serve(server: ServerSocket) = thread(isDaemon = true, name = "core-listener") {
        while (!server.isClosed) {
            val client = runCatching { server.accept() }.getOrNull() ?: break
            client.use {
                val buffer = ByteArray(8192)
                val read = it.getInputStream().read(buffer)
                if (read > 0) {
                    synchronized(this) { uploadTotal += read }
                    it.getOutputStream().write(buffer, 0, read)
                    it.getOutputStream().flush()
                    synchronized(this) { downloadTotal += read }
                }
            }
        }
    }
}
