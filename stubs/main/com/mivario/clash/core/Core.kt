/*
 * Stand-in for the native proxy engine and its JNI binding (not in this repository). It keeps its
 * state in memory: the DNS servers it was given, whether the TUN runs and with which TunInterface,
 * the traffic counters, and answers the JSON actions the app sends from that state.
 */
package com.mivario.clash.core

import com.google.gson.JsonObject
import com.google.gson.JsonParser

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
    var listening = false
        private set

    /**
     * Answers one JSON action (`{"id","method","data"}`) through [callback] with
     * `{"id","method","code","data"}`: code 0 and data true when the action was carried out.
     */
    fun invokeAction(action: String, callback: (String) -> Any?) {
        val request = JsonParser.parseString(action).asJsonObject
        val method = request.get("method").asString
        val done = when (method) {
            "startListener" -> true.also { listening = true }
            "stopListener" -> true.also { listening = false }
            else -> false
        }
        val reply = JsonObject()
        reply.add("id", request.get("id"))
        reply.addProperty("method", method)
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
