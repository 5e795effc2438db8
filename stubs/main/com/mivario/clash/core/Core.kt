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

object Core {
    @Volatile
    var dnsServers: List<String> = emptyList()
        private set

    @Volatile
    private var upload = 0L

    @Volatile
    private var download = 0L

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

    val listening: Boolean get() = listener != null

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
                    listener = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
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
            else -> done = false
        }
        reply.addProperty("code", if (done) 0 else -1)
        reply.addProperty("data", done)
        callback(reply.toString())
    }

    /** Sets the DNS servers the core resolves with ("a:53,b:53"); null or "" clears them. */
    fun updateDNS(dns: String?, force: Boolean = false) {
        dnsServers = dns?.split(",")?.filter { it.isNotBlank() } ?: emptyList()
    }

    /** The traffic since the last snapshot as JSON with `up` and `down`. */
    fun getTrafficSnapshot(onlyStatisticsProxy: Boolean): String {
        val json = "{\"up\":$upload,\"down\":$download}"
        upload = 0L
        download = 0L
        return json
    }
}
