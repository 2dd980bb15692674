// Plain stand-in for the native libbox VPN core (io.nekohasekai.libbox), which can't be had here.
// It moves no packets: it checks the JSON config the app built, opens the tun through the
// platform with the options read from the config's tun inbound, and closes it again.
package io.nekohasekai.libbox

import org.json.JSONArray
import org.json.JSONObject

class SetupOptions {
    var basePath: String = ""
    var workingPath: String = ""
    var tempPath: String = ""
}

object Libbox {
    @Volatile
    var options: SetupOptions? = null
        private set

    @Throws(Exception::class)
    fun setup(options: SetupOptions) {
        this.options = options
    }

    /** Parses the config; a malformed one, or an inbound/outbound without a type, is refused. */
    @Throws(Exception::class)
    fun checkConfig(config: String): JSONObject {
        val json = JSONObject(config)
        for (key in listOf("inbounds", "outbounds")) {
            val list = json.optJSONArray(key) ?: JSONArray()
            for (i in 0 until list.length()) {
                if (list.getJSONObject(i).optString("type").isEmpty()) throw Exception("$key[$i]: missing type")
            }
        }
        return json
    }

    @Throws(Exception::class)
    fun newService(config: String, platform: PlatformInterface): BoxService =
        BoxService(checkConfig(config), platform)
}

class BoxService(private val config: JSONObject, private val platform: PlatformInterface) {
    private var monitoring = false
    var tunFd: Int = -1
        private set

    /** Opens the tun of the config's tun inbound; starts the interface monitor when asked to. */
    @Throws(Exception::class)
    fun start() {
        val inbounds = config.optJSONArray("inbounds") ?: JSONArray()
        val tun = (0 until inbounds.length()).map { inbounds.getJSONObject(it) }
            .firstOrNull { it.optString("type") == "tun" } ?: throw Exception("no tun inbound")
        if (config.optJSONObject("route")?.optBoolean("auto_detect_interface") == true) {
            platform.startDefaultInterfaceMonitor(null)
            monitoring = true
        }
        tunFd = platform.openTun(ConfigTunOptions(tun))
        if (tunFd < 0) throw Exception("open tun: failed to establish interface")
    }

    @Throws(Exception::class)
    fun close() {
        if (monitoring) platform.closeDefaultInterfaceMonitor(null)
        monitoring = false
        tunFd = -1
    }
}

private class ConfigTunOptions(tun: JSONObject) : TunOptions {
    private val addresses = strings(tun.optJSONArray("address")).map {
        RoutePrefix(it.substringBefore('/'), it.substringAfter('/', "32").toInt())
    }
    private val routes = strings(tun.optJSONArray("route_address")).map {
        RoutePrefix(it.substringBefore('/'), it.substringAfter('/', "32").toInt())
    }
    override val mtu: Int = tun.optInt("mtu", 9000)
    override val autoRoute: Boolean = tun.optBoolean("auto_route")
    override val inet4Address: RoutePrefixIterator get() = iterate(addresses.filter { ':' !in it.address() })
    override val inet6Address: RoutePrefixIterator get() = iterate(addresses.filter { ':' in it.address() })
    override val inet4RouteAddress: RoutePrefixIterator get() = iterate(routes.filter { ':' !in it.address() })
    // As the core does: the DNS server is the address after the tun's first IPv4 address.
    override val dnsServerAddress: StringBox
        get() {
            val first = addresses.firstOrNull { ':' !in it.address() } ?: throw Exception("no inet4 address")
            val parts = first.address().split('.').toMutableList()
            parts[3] = (parts[3].toInt() + 1).toString()
            return StringBox(parts.joinToString("."))
        }

    private fun strings(a: JSONArray?) = (0 until (a?.length() ?: 0)).map { a!!.getString(it) }
    private fun iterate(list: List<RoutePrefix>) = object : RoutePrefixIterator {
        val it = list.iterator()
        override fun hasNext() = it.hasNext()
        override fun next() = it.next()
    }
}
