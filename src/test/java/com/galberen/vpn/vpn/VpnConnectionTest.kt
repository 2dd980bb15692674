/*
 * Runs the VPN connect path end to end under Robolectric. VpnManager, taken from Koin, starts
 * ProxyService with an intent, and deliverStartedService hands that intent to a ServiceController
 * as the system would. ShadowTunBuilder records the tun options the service sets and can refuse to
 * open a tun. freeServer registers a device and fetches servers from the server TestApp runs, and
 * only() leaves one protocol enabled. connect returns the config carried in the start intent, once
 * both VpnManager and the service have left the connecting phase.
 */
package com.galberen.vpn.vpn

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.Settings
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import app.auth.AuthRepository
import app.auth.ServerRepository
import app.core.ReportQueue
import app.prefs.PrefsStore
import app.prefs.dataStore
import app.vpn.connect.VpnHealthChecker
import app.vpn.connect.VpnNetworkController
import com.galberen.vpn.data.model.Server
import com.galberen.vpn.data.model.VpnState
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import testing.TestApp
import java.io.File

/**
 * Registers ShadowTunBuilder for this class, so the service's builder calls reach its recording
 * methods.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [VpnConnectionTest.ShadowTunBuilder::class])
class VpnConnectionTest {
    /** Stands in for the system side of VpnService.Builder (the host JVM lacks what it parses with). */
    @Implements(VpnService.Builder::class)
    class ShadowTunBuilder {
        /**
         * The builder being shadowed. Each method returns it, so the service's chained calls keep
         * working.
         */
        @RealObject lateinit var builder: VpnService.Builder

        /**
         * Each method stores its argument in the companion so tests can read it after the service
         * has built the tun.
         */
        @Implementation fun setMtu(value: Int): VpnService.Builder = builder.also { mtu = value }
        @Implementation fun addAddress(address: String, prefix: Int): VpnService.Builder = builder.also { addresses += "$address/$prefix" }
        @Implementation fun addRoute(address: String, prefix: Int): VpnService.Builder = builder.also { routes += "$address/$prefix" }
        @Implementation fun addDnsServer(address: String): VpnService.Builder = builder.also { dns += address }

        /**
         * Opens a temporary file read-write as the tun descriptor. When refuse is set it returns
         * null, which is how establish reports that no VPN interface was made.
         */
        @Implementation
        fun establish(): ParcelFileDescriptor? =
            if (refuse) null else ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)

        /**
         * State shared between the shadow and the tests. reset clears refuse and the three lists
         * before each test.
         */
        companion object {
            var refuse = false
            var mtu = 0
            val addresses = mutableListOf<String>()
            val routes = mutableListOf<String>()
            val dns = mutableListOf<String>()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Lazy, so Koin is queried on first use inside a test.
     */
    private val vpnManager: VpnManager by lazy { get(VpnManager::class.java) }
    /**
     * The controller for the service the current test started. deliverStartedService creates it
     * once and then reuses it, and tests set it to null to get a fresh service.
     */
    private var service: ServiceController<ProxyService>? = null

    @Before fun reset() {
        ShadowTunBuilder.run { refuse = false; addresses.clear(); routes.clear(); dns.clear() }
    }

    /**
     * Alternates running the main looper with a 10 ms real sleep until check holds. After 10 s the
     * assertion fails with what and any crash stored under pending_crash.
     */
    private fun idleUntil(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            // A crash on a background thread lands in the app's crash store: show it with the timeout.
            val crash = app.getSharedPreferences("crash_store", 0).getString("pending_crash", "")
            assertTrue("timed out waiting for $what $crash", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The servers the app fetched from the stand-in server: the free line carries both protocols. */
    private fun freeServer(): Server = runBlocking {
        // Fixes the Android id, so registration presents a known device.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "vpn-test-device")
        get<AuthRepository>(AuthRepository::class.java).registerDevice().getOrThrow()
        // first() throws if the free list is empty, and the non-null assertion fails if the list
        // is missing.
        get<ServerRepository>(ServerRepository::class.java).refreshServers().getOrThrow().freeServers!!.first()
    }

    /**
     * Copies the server with one protocol turned on: "vless" enables vless and disables hysteria2,
     * and any other name does the reverse. For example, "trojan" gives hysteria2 on and vless off.
     * Both entries must be present.
     */
    private fun only(server: Server, protocol: String) = server.copy(
        protocols = server.protocols.copy(
            hysteria2 = server.protocols.hysteria2!!.copy(enabled = protocol != "vless"),
            vless = server.protocols.vless!!.copy(enabled = protocol == "vless"),
        )
    )

    /** Hands the intent VpnManager started on to the ProxyService, as the system would. */
    private fun deliverStartedService(): Intent {
        // Takes the next intent from Robolectric's record of started services and removes it,
        // unlike peekNextStartedService.
        val intent = shadowOf(app).nextStartedService
        assertNotNull(intent)
        // Builds and creates the service on first use. Later calls reuse the controller, so each
        // start command reaches the same ProxyService, as a repeated startService would.
        val controller = service ?: Robolectric.buildService(ProxyService::class.java, intent).create().also { service = it }
        // Runs onStartCommand with this intent, flags 0 and start id 1.
        controller.withIntent(intent).startCommand(0, 1)
        return intent
    }

    private fun connect(server: Server, protocol: String): JSONObject {
        vpnManager.connect(server, protocol)
        // connect sets CONNECTING at once, before the service has done anything.
        assertEquals(VpnState.CONNECTING, vpnManager.vpnState.value)
        // The config travels as a string extra. An empty string means no config could be built,
        // and it is returned as an empty JSONObject.
        val config = deliverStartedService().getStringExtra(ProxyService.EXTRA_SERVER_CONFIG)!!
        // Waits for both sides to leave the connecting phase, whatever result they reach.
        idleUntil("connect result") { vpnManager.vpnState.value != VpnState.CONNECTING && !service!!.get().isConnecting }
        return if (config.isEmpty()) JSONObject() else JSONObject(config)
    }

    /**
     * Returns the first outbound of the given type. first throws if the config has none.
     */
    private fun outbound(config: JSONObject, type: String): JSONObject {
        val list = config.getJSONArray("outbounds")
        return (0 until list.length()).map { list.getJSONObject(it) }.first { it.getString("type") == type }
    }

    @Test
    fun connectsToChosenServerAndDisconnects() {
        assertEquals(VpnState.DISCONNECTED, vpnManager.vpnState.value)
        val server = freeServer()
        connect(only(server, "hysteria2"), "hysteria2")
        assertEquals(VpnState.CONNECTED, vpnManager.vpnState.value)
        val proxy = service!!.get()
        assertNotNull(proxy.boxService)
        // The tun was opened with the options of the config's tun inbound.
        assertEquals(1400, ShadowTunBuilder.mtu)
        assertEquals(listOf("172.19.0.1/30"), ShadowTunBuilder.addresses)
        assertEquals(listOf("172.19.0.2"), ShadowTunBuilder.dns)
        assertEquals(listOf("0.0.0.0/0", "::/0"), ShadowTunBuilder.routes)
        // Foreground notification, health checker, ticking timer.
        assertNotNull(shadowOf(proxy).lastForegroundNotification)
        val nm = proxy.getSystemService(NotificationManager::class.java)
        // The notification text changes after connecting, so it is polled.
        idleUntil("connected notification") { shadowOf(nm).getNotification(1).extras.getCharSequence("android.text") == "已连接" }
        assertTrue(get<VpnHealthChecker>(VpnHealthChecker::class.java).isRunning)
        // Only a running timer moves connectionTime up to 1000.
        idleUntil("timer tick") { vpnManager.connectionTime.value >= 1000 }

        vpnManager.disconnect()
        assertEquals(VpnState.DISCONNECTING, vpnManager.vpnState.value)
        // Disconnecting also goes through a start intent, which must be delivered before the state
        // can reach DISCONNECTED.
        deliverStartedService()
        idleUntil("disconnect") { vpnManager.vpnState.value == VpnState.DISCONNECTED }
        assertNull(proxy.boxService)
        assertNull(proxy.vpnInterface)
        assertEquals(0L, vpnManager.connectionTime.value)
        assertNull(vpnManager.currentServer.value)
        assertFalse(get<VpnHealthChecker>(VpnHealthChecker::class.java).isRunning)
        idleUntil("service stop") { shadowOf(proxy).isStoppedBySelf }
        // Both events went through the report queue to the server.
        runBlocking { ReportQueue.instance!!.flushPending() }
        val sent = TestApp.server!!.reports.joinToString()
        assertTrue(sent, sent.contains("\"event\":\"connected\"") && sent.contains("\"event\":\"disconnected\""))
    }

    @Test
    fun configFollowsProtocolAndProxyMode() {
        val server = freeServer()
        // Writes the saved proxy mode straight into DataStore before connecting, so the config
        // built next reflects it.
        runBlocking { app.dataStore.edit { it[PrefsStore.proxyModeKey] = VpnManager.PROXY_MODE_SMART } }
        val hy2 = outbound(connect(only(server, "hysteria2"), "hysteria2"), "hysteria2")
        assertEquals(server.protocols.hysteria2!!.password, hy2.getString("password"))
        assertEquals(server.protocols.hysteria2!!.port, hy2.getInt("server_port"))
        assertEquals(server.ip, hy2.getString("server"))

        val vless = outbound(connect(only(server, "vless"), "vless"), "vless")
        assertEquals(server.protocols.vless!!.uuid, vless.getString("uuid"))
        assertEquals(server.protocols.vless!!.realityPublicKey,
            vless.getJSONObject("tls").getJSONObject("reality").getString("public_key"))

        // only() changes just hysteria2 and vless, so the trojan entry stays as the server sent
        // it, and the requested protocol selects the trojan outbound.
        val trojan = connect(only(server, "trojan"), "trojan")
        assertEquals(server.protocols.trojan!!.password, outbound(trojan, "trojan").getString("password"))
        // Saved mode "smart" routes China direct through rule sets.
        assertTrue(trojan.getJSONObject("route").has("rule_set"))

        // Both protocols enabled: one urltest group over both, and the saved global mode.
        runBlocking { app.dataStore.edit { it[PrefsStore.proxyModeKey] = VpnManager.PROXY_MODE_GLOBAL } }
        // The unchanged server has both protocols enabled, so the config groups them in a urltest
        // outbound. The tags checked below are built from each protocol's port.
        val smart = connect(server, "hysteria2")
        val group = outbound(smart, "urltest").getJSONArray("outbounds").toString()
        assertTrue(group, group.contains("hy2-${server.protocols.hysteria2!!.port}") &&
            group.contains("reality-${server.protocols.vless!!.port}"))
        assertFalse(smart.getJSONObject("route").has("rule_set"))
        // In global mode, traffic no rule matches goes to the proxy outbound.
        assertEquals("proxy", smart.getJSONObject("route").getString("final"))
    }

    @Test
    fun malformedConfigOrFailedStartEndsDisconnected() {
        val server = freeServer()
        // The line has no vless entry, so the config built for vless is empty and refused.
        val noVless = server.copy(protocols = server.protocols.copy(vless = null))
        connect(noVless, "vless")
        assertEquals(VpnState.DISCONNECTED, vpnManager.vpnState.value)
        // No box service is started for an empty config.
        assertNull(service!!.get().boxService)
        idleUntil("service stop") { shadowOf(service!!.get()).isStoppedBySelf }

        // The system refuses the tun: start fails and the state falls back as well.
        ShadowTunBuilder.refuse = true
        // Dropping the controller makes the next delivery build a new service instead of reusing
        // the one that stopped itself.
        service = null
        connect(only(server, "hysteria2"), "hysteria2")
        assertEquals(VpnState.DISCONNECTED, vpnManager.vpnState.value)
        assertNull(service!!.get().boxService)
    }

    @Test
    fun networkChangeWhileConnectedReconnects() {
        val server = freeServer()
        connect(only(server, "hysteria2"), "hysteria2")
        val firstBox = service!!.get().boxService
        val controller = get<VpnNetworkController>(VpnNetworkController::class.java)
        // Wi-Fi to cellular, told to the callback the app registered.
        controller.lastNetworkType = 1
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        // Calls the registered callback directly with capabilities that carry only the cellular
        // transport.
        controller.networkCallback!!.onCapabilitiesChanged(ShadowNetwork.newInstance(7), caps)
        // Two seconds of looper time let a delayed reconnect run before the state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(VpnState.CONNECTING, vpnManager.vpnState.value)
        deliverStartedService()
        idleUntil("reconnect") { vpnManager.vpnState.value == VpnState.CONNECTED }
        // A different box instance shows the service started again rather than keeping the first
        // one.
        assertNotSame(firstBox, service!!.get().boxService)
        assertEquals(server.name, vpnManager.currentServer.value?.name)
    }

    @Test
    fun healthCheckerReconnectsWhenTheServiceIsGone() {
        connect(only(freeServer(), "hysteria2"), "hysteria2")
        // The system ended the service while the state still says connected.
        service!!.destroy()
        service = null
        // A 50 ms interval makes the checker notice the missing service quickly.
        get<VpnHealthChecker>(VpnHealthChecker::class.java).start(intervalMs = 50)
        // Waits for both CONNECTING and a queued start intent, so deliverStartedService has an
        // intent to take.
        idleUntil("health check reconnect") { vpnManager.vpnState.value == VpnState.CONNECTING && shadowOf(app).peekNextStartedService() != null }
        deliverStartedService()
        idleUntil("connected again") { vpnManager.vpnState.value == VpnState.CONNECTED }
        assertNotNull(service!!.get().boxService)
    }
}
