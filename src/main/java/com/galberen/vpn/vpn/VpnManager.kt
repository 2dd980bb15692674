/*
 * Turns a chosen server into a JSON proxy configuration and hands it to ProxyService through start
 * intents. It also publishes connection state, current server and elapsed time as state flows.
 * connect reads the proxy mode from PrefsStore and calls buildConfig, which picks either a
 * single-protocol template or, when several protocols are enabled, a urltest group from
 * buildSmartConfig; each template splices in the DNS and route fragments for that mode. The
 * manager sets only CONNECTING and DISCONNECTING itself, while CONNECTED and DISCONNECTED arrive
 * through updateState, which also drives the health checker and the wasConnected flag. lastServer
 * and lastProtocol outlive a disconnect, so reconnect and canReconnect can reuse them.
 */
package com.galberen.vpn.vpn

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.util.Log
import app.prefs.AutoReconnectReader
import app.prefs.PrefsStore
import app.vpn.connect.RouteInfo
import app.vpn.connect.VpnHealthChecker
import com.galberen.vpn.data.model.Server
import com.galberen.vpn.data.model.VpnState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * context is used both to start ProxyService and for VpnService.prepare; preferencesManager
 * supplies the proxy mode and the auto-reconnect setting.
 */
class VpnManager(
    private val context: Context,
    private val preferencesManager: PrefsStore
) {
    companion object {
        private const val TAG = "VpnManager"
        /**
         * Code compares only against PROXY_MODE_GLOBAL, so any other stored value, including an
         * unknown one, gets the smart rules.
         */
        const val PROXY_MODE_SMART = "smart"
        const val PROXY_MODE_GLOBAL = "global"
    }

    private val _vpnState = MutableStateFlow(VpnState.DISCONNECTED)
    val vpnState: StateFlow<VpnState> = _vpnState.asStateFlow()

    /**
     * Cleared to null on DISCONNECTED, unlike lastServer, which keeps the last target for
     * reconnecting.
     */
    private val _currentServer = MutableStateFlow<Server?>(null)
    val currentServer: StateFlow<Server?> = _currentServer.asStateFlow()

    /**
     * Holds whatever value updateConnectionTime pushes in, in the caller's unit, and is reset to 0
     * on DISCONNECTED.
     */
    private val _connectionTime = MutableStateFlow(0L)
    val connectionTime: StateFlow<Long> = _connectionTime.asStateFlow()

    /**
     * Set by connect and never cleared here, so reconnect still has a target after the service
     * reports DISCONNECTED.
     */
    private var lastServer: Server? = null
    private var lastProtocol: String = "hysteria2"
    /**
     * Set only when updateState sees CONNECTED and cleared by disconnect. After a user-initiated
     * disconnect canReconnect returns false, while a dropped connection leaves it true.
     */
    var wasConnected = false
        private set
    /**
     * Optional: updateState reaches start and stop through a null check, so states reported before
     * setHealthChecker simply skip health checks.
     */
    private var healthChecker: VpnHealthChecker? = null

    /**
     * Counts only hysteria2 and vless; trojan is never counted. For example, hysteria2 enabled and
     * vless disabled gives 1, so the requested protocol decides. With both enabled the count is 2
     * and the requested protocol is ignored.
     */
    private fun buildConfig(server: Server, protocol: String, proxyMode: String = PROXY_MODE_SMART): String {
        val enabledCount = listOf(
            server.protocols.hysteria2?.enabled == true,
            server.protocols.vless?.enabled == true
        ).count { it }

        // With more than one enabled protocol all of them go into a urltest group
        return if (enabledCount > 1) {
            buildSmartConfig(server, proxyMode)
        } else {
            // Any unrecognised protocol string falls back to the vless template.
            when (protocol) {
                "vless" -> buildVlessConfig(server, proxyMode)
                "hysteria2" -> buildHysteria2Config(server, proxyMode)
                "trojan" -> buildTrojanConfig(server, proxyMode)
                else -> buildVlessConfig(server, proxyMode)
            }
        }
    }

    /**
     * Every template names its main outbound "proxy" because the remote DNS server detours through
     * that tag and the route's final target is that tag; renaming it in one place breaks the
     * others.
     */
    private fun buildVlessConfig(server: Server, proxyMode: String): String {
        val vless = server.protocols.vless ?: return ""
        val routeRules = buildRouteRules(proxyMode)
        val dnsRules = buildDnsRules(proxyMode)
        return """
        {
            "log": {"level": "info"},
            "experimental": {
                "cache_file": {
                    "enabled": true,
                    "store_rdrc": true
                }
            },
            "dns": {
                "servers": [
                    {"tag": "dns-remote", "type": "https", "server": "8.8.8.8", "detour": "proxy"},
                    {"tag": "dns-direct", "type": "udp", "server": "223.5.5.5"}
                ],
                $dnsRules
                "final": "dns-remote",
                "strategy": "prefer_ipv4"
            },
            "inbounds": [
                {
                    "type": "tun",
                    "tag": "tun-in",
                    "address": ["172.19.0.1/30"],
                    "mtu": 1400,
                    "auto_route": true,
                    "strict_route": false,
                    "stack": "mixed"
                }
            ],
            "outbounds": [
                {
                    "type": "vless",
                    "tag": "proxy",
                    "server": "${server.ip}",
                    "server_port": ${vless.port},
                    "uuid": "${vless.uuid}",
                    "flow": "xtls-rprx-vision",
                    "tls": {
                        "enabled": true,
                        "server_name": "${vless.sni}",
                        "utls": {"enabled": true, "fingerprint": "chrome"},
                        "reality": {
                            "enabled": true,
                            "public_key": "${vless.realityPublicKey}",
                            "short_id": "${vless.realityShortId}"
                        }
                    }
                },
                {"type": "direct", "tag": "direct"},
                {"type": "dns", "tag": "dns-out"},
                {"type": "block", "tag": "block"}
            ],
            "route": {
                $routeRules
                "auto_detect_interface": true
            }
        }
        """.trimIndent()
    }

    /**
     * Returns a fragment ending in a comma, so it can be pasted in front of the final and strategy
     * keys inside the dns object without further joining. Global mode keeps only the rule that
     * sends outbound servers' own lookups to dns-direct; smart mode also resolves the geosite-cn
     * set through dns-direct.
     */
    private fun buildDnsRules(proxyMode: String): String {
        return when (proxyMode) {
            PROXY_MODE_GLOBAL -> """
                "rules": [
                    {"outbound": "any", "server": "dns-direct"}
                ],""".trimIndent()
            else -> """
                "rules": [
                    {"outbound": "any", "server": "dns-direct"},
                    {"rule_set": "geosite-cn", "server": "dns-direct"}
                ],""".trimIndent()
        }
    }

    /**
     * Also returns a comma-terminated fragment, placed before auto_detect_interface in the route
     * object. Both modes sniff traffic, hijack DNS and end at proxy. Smart mode also sends matches
     * of the two remote rule sets to direct and declares those sets, which are downloaded through
     * direct.
     */
    private fun buildRouteRules(proxyMode: String): String {
        return when (proxyMode) {
            PROXY_MODE_GLOBAL -> """
                "rules": [
                    {"action": "sniff"},
                    {"protocol": "dns", "action": "hijack-dns"}
                ],
                "final": "proxy",""".trimIndent()
            else -> """
                "rules": [
                    {"action": "sniff"},
                    {"protocol": "dns", "action": "hijack-dns"},
                    {"rule_set": "geosite-cn", "outbound": "direct"},
                    {"rule_set": "geoip-cn", "outbound": "direct"}
                ],
                "rule_set": [
                    {"tag": "geosite-cn", "type": "remote", "format": "binary", "url": "https://raw.githubusercontent.com/SagerNet/sing-geosite/rule-set/geosite-cn.srs", "download_detour": "direct"},
                    {"tag": "geoip-cn", "type": "remote", "format": "binary", "url": "https://raw.githubusercontent.com/SagerNet/sing-geoip/rule-set/geoip-cn.srs", "download_detour": "direct"}
                ],
                "final": "proxy",""".trimIndent()
        }
    }

    /**
     * Uses the same skeleton as the vless template with a password-authenticated trojan outbound.
     * It is reached only when trojan is requested and at most one of hysteria2 and vless is
     * enabled.
     */
    private fun buildTrojanConfig(server: Server, proxyMode: String): String {
        val trojan = server.protocols.trojan ?: return ""
        val routeRules = buildRouteRules(proxyMode)
        val dnsRules = buildDnsRules(proxyMode)
        return """
        {
            "log": {"level": "info"},
            "experimental": {
                "cache_file": {
                    "enabled": true,
                    "store_rdrc": true
                }
            },
            "dns": {
                "servers": [
                    {"tag": "dns-remote", "type": "https", "server": "8.8.8.8", "detour": "proxy"},
                    {"tag": "dns-direct", "type": "udp", "server": "223.5.5.5"}
                ],
                $dnsRules
                "final": "dns-remote",
                "strategy": "prefer_ipv4"
            },
            "inbounds": [
                {
                    "type": "tun",
                    "tag": "tun-in",
                    "address": ["172.19.0.1/30"],
                    "mtu": 1400,
                    "auto_route": true,
                    "strict_route": false,
                    "stack": "mixed"
                }
            ],
            "outbounds": [
                {
                    "type": "trojan",
                    "tag": "proxy",
                    "server": "${server.ip}",
                    "server_port": ${trojan.port},
                    "password": "${trojan.password}",
                    "tls": {"enabled": true, "server_name": "${trojan.sni}"}
                },
                {"type": "direct", "tag": "direct"},
                {"type": "dns", "tag": "dns-out"},
                {"type": "block", "tag": "block"}
            ],
            "route": {
                $routeRules
                "auto_detect_interface": true
            }
        }
        """.trimIndent()
    }

    /**
     * Uses the same skeleton with a hysteria2 outbound; this is the path for the default protocol
     * whenever vless is not also enabled.
     */
    private fun buildHysteria2Config(server: Server, proxyMode: String): String {
        val hysteria2 = server.protocols.hysteria2 ?: return ""
        val routeRules = buildRouteRules(proxyMode)
        val dnsRules = buildDnsRules(proxyMode)
        return """
        {
            "log": {"level": "info"},
            "experimental": {
                "cache_file": {
                    "enabled": true,
                    "store_rdrc": true
                }
            },
            "dns": {
                "servers": [
                    {"tag": "dns-remote", "type": "https", "server": "8.8.8.8", "detour": "proxy"},
                    {"tag": "dns-direct", "type": "udp", "server": "223.5.5.5"}
                ],
                $dnsRules
                "final": "dns-remote",
                "strategy": "prefer_ipv4"
            },
            "inbounds": [
                {
                    "type": "tun",
                    "tag": "tun-in",
                    "address": ["172.19.0.1/30"],
                    "mtu": 1400,
                    "auto_route": true,
                    "strict_route": false,
                    "stack": "mixed"
                }
            ],
            "outbounds": [
                {
                    "type": "hysteria2",
                    "tag": "proxy",
                    "server": "${server.ip}",
                    "server_port": ${hysteria2.port},
                    "password": "${hysteria2.password}",
                    "tls": {"enabled": true, "server_name": "${hysteria2.sni}", "insecure": true}
                },
                {"type": "direct", "tag": "direct"},
                {"type": "dns", "tag": "dns-out"},
                {"type": "block", "tag": "block"}
            ],
            "route": {
                $routeRules
                "auto_detect_interface": true
            }
        }
        """.trimIndent()
    }

    /**
     * Called only when hysteria2 and vless are both enabled, so at least two outbounds are always
     * built and the comma after outboundsJson never follows an empty list. Relay variants are
     * added only when server.relay exists and is enabled.
     */
    private fun buildSmartConfig(server: Server, proxyMode: String): String {
        val hy2 = server.protocols.hysteria2
        val vless = server.protocols.vless
        val relay = server.relay
        val routeRules = buildRouteRules(proxyMode)
        val outbounds = mutableListOf<String>()
        val outboundTags = mutableListOf<String>()

        // Outbounds are added in a fixed order, relay before direct and hysteria2 before vless,
        // and the urltest member list keeps that order.
        if (hy2 != null && hy2.enabled && relay != null && relay.enabled) {
            // Both relay outbounds share relay.port, so the prefix is what keeps their tags
            // distinct.
            val tag = "relay-hy2-${relay.port}"
            outboundTags.add(tag)
            outbounds.add("""
                {
                    "type": "hysteria2",
                    "tag": "$tag",
                    "server": "${relay.ip}",
                    "server_port": ${relay.port},
                    "password": "${hy2.password}",
                    "tls": {"enabled": true, "server_name": "${hy2.sni}", "insecure": true}
                }
            """.trimIndent())
        }

        if (hy2 != null && hy2.enabled) {
            val tag = "hy2-${hy2.port}"
            outboundTags.add(tag)
            outbounds.add("""
                {
                    "type": "hysteria2",
                    "tag": "$tag",
                    "server": "${server.ip}",
                    "server_port": ${hy2.port},
                    "password": "${hy2.password}",
                    "tls": {"enabled": true, "server_name": "${hy2.sni}", "insecure": true}
                }
            """.trimIndent())
        }

        if (vless != null && vless.enabled && relay != null && relay.enabled) {
            val tag = "relay-reality-${relay.port}"
            outboundTags.add(tag)
            outbounds.add("""
                {
                    "type": "vless",
                    "tag": "$tag",
                    "server": "${relay.ip}",
                    "server_port": ${relay.port},
                    "uuid": "${vless.uuid}",
                    "flow": "xtls-rprx-vision",
                    "tls": {
                        "enabled": true,
                        "server_name": "${vless.sni}",
                        "utls": {"enabled": true, "fingerprint": "chrome"},
                        "reality": {
                            "enabled": true,
                            "public_key": "${vless.realityPublicKey}",
                            "short_id": "${vless.realityShortId}"
                        }
                    }
                }
            """.trimIndent())
        }

        if (vless != null && vless.enabled) {
            val tag = "reality-${vless.port}"
            outboundTags.add(tag)
            outbounds.add("""
                {
                    "type": "vless",
                    "tag": "$tag",
                    "server": "${server.ip}",
                    "server_port": ${vless.port},
                    "uuid": "${vless.uuid}",
                    "flow": "xtls-rprx-vision",
                    "tls": {
                        "enabled": true,
                        "server_name": "${vless.sni}",
                        "utls": {"enabled": true, "fingerprint": "chrome"},
                        "reality": {
                            "enabled": true,
                            "public_key": "${vless.realityPublicKey}",
                            "short_id": "${vless.realityShortId}"
                        }
                    }
                }
            """.trimIndent())
        }

        // The joined member objects land between the urltest group and the fixed direct, dns and
        // block outbounds.
        val outboundsJson = outbounds.joinToString(",\n                ")
        // For example, hysteria2 on 443, vless on 8443 and an enabled relay on 9000 give the
        // quoted, comma-joined list "relay-hy2-9000", "hy2-443", "relay-reality-9000",
        // "reality-8443".
        val tagsJson = outboundTags.joinToString(", ") { "\"$it\"" }
        val dnsRules = buildDnsRules(proxyMode)
        // Here the urltest group takes the proxy tag, so DNS detours and the route's final target
        // go through whichever member the group picks from its periodic URL test, run every three
        // minutes.
        return """
        {
            "log": {"level": "info"},
            "experimental": {
                "cache_file": {
                    "enabled": true,
                    "store_rdrc": true
                }
            },
            "dns": {
                "servers": [
                    {"tag": "dns-remote", "type": "https", "server": "8.8.8.8", "detour": "proxy"},
                    {"tag": "dns-direct", "type": "udp", "server": "223.5.5.5"}
                ],
                $dnsRules
                "final": "dns-remote",
                "strategy": "prefer_ipv4"
            },
            "inbounds": [
                {
                    "type": "tun",
                    "tag": "tun-in",
                    "address": ["172.19.0.1/30"],
                    "mtu": 1400,
                    "auto_route": true,
                    "strict_route": false,
                    "stack": "mixed"
                }
            ],
            "outbounds": [
                {
                    "type": "urltest",
                    "tag": "proxy",
                    "outbounds": [$tagsJson],
                    "url": "http://www.gstatic.com/generate_204",
                    "interval": "3m",
                    "tolerance": 100,
                    "idle_timeout": "30m",
                    "interrupt_exist_connections": false
                },
                $outboundsJson,
                {"type": "direct", "tag": "direct"},
                {"type": "dns", "tag": "dns-out"},
                {"type": "block", "tag": "block"}
            ],
            "route": {
                $routeRules
                "auto_detect_interface": true
            }
        }
        """.trimIndent()
    }

    /**
     * Publishes CONNECTING and the server before anything else, then sends the built config to
     * ProxyService as a string extra. It never sets CONNECTED itself; that must come back through
     * updateState. The protocol is stored so reconnect repeats the same choice.
     */
    fun connect(server: Server, protocol: String = "hysteria2") {
        _vpnState.value = VpnState.CONNECTING
        _currentServer.value = server
        lastServer = server
        lastProtocol = protocol

        // Blocks the calling thread until PrefsStore yields a value; first takes a single emission
        // and stops collecting, so the mode is read once per connect and later changes apply only
        // on the next connect.
        val proxyMode = runBlocking {
            preferencesManager.proxyFlow.first()
        }
        val config = buildConfig(server, protocol, proxyMode)
        val intent = Intent(context, ProxyService::class.java).apply {
            action = ProxyService.ACTION_CONNECT
            putExtra(ProxyService.EXTRA_SERVER_CONFIG, config)
        }
        context.startService(intent)
    }

    /**
     * Sends the disconnect action without waiting. The final DISCONNECTED state, with its cleanup
     * of server and time, comes through updateState, and lastServer is kept.
     */
    fun disconnect() {
        _vpnState.value = VpnState.DISCONNECTING
        wasConnected = false
        val intent = Intent(context, ProxyService::class.java).apply {
            action = ProxyService.ACTION_DISCONNECT
        }
        context.startService(intent)
    }

    /**
     * VpnService.prepare returns null when the app already holds VPN consent; otherwise it returns
     * an Intent the caller must launch so the user can approve before connect brings up the
     * tunnel.
     */
    fun prepareVpn(): Intent? {
        return VpnService.prepare(context)
    }

    /**
     * Needs a remembered server and the auto-reconnect preference to be true. Unlike canReconnect
     * it does not check wasConnected, so callers that need that guard call canReconnect first.
     */
    fun reconnect() {
        val server = lastServer ?: run {
            Log.w(TAG, "Cannot reconnect: no last server")
            return
        }
        if (!runBlocking {
            AutoReconnectReader(preferencesManager).read()
        }) return
        connect(server, lastProtocol)
    }

    fun setHealthChecker(checker: VpnHealthChecker) {
        healthChecker = checker
    }

    /**
     * Only sets the flow; a later DISCONNECTED overwrites it with 0.
     */
    fun updateConnectionTime(time: Long) {
        _connectionTime.value = time
    }

    fun updateRouteInfo(routeInfo: RouteInfo) {
    }

    /**
     * Stores the state first, so collectors see it before the side effects run. CONNECTED marks
     * the session as established and starts health checks, and DISCONNECTED stops them and clears
     * server and time. CONNECTING, DISCONNECTING and any other value only update the flow.
     */
    fun updateState(state: VpnState) {
        _vpnState.value = state
        when (state) {
            VpnState.CONNECTED -> {
                wasConnected = true
                healthChecker?.start()
            }
            VpnState.DISCONNECTED -> {
                healthChecker?.stop()
                _currentServer.value = null
                _connectionTime.value = 0L
            }
            else -> {}
        }
    }

    /**
     * True only when a server is remembered, the last session reached CONNECTED without a later
     * disconnect call, and auto-reconnect is enabled. Because && short-circuits, the preference is
     * read, blocking, only when the first two conditions hold.
     */
    fun canReconnect(): Boolean {
        return lastServer != null && wasConnected && runBlocking {
            AutoReconnectReader(preferencesManager).read()
        }
    }
}
