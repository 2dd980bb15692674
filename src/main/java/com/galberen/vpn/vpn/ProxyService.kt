/*
 * Runs an Android VPN service that also acts as libbox's platform interface, so the proxy core
 * calls back into it to open the TUN device, protect and bind sockets, list network interfaces,
 * watch the default network and pass log lines. Connect and disconnect intents launch ConnectTask
 * or VpnDisconnectTask on an IO coroutine scope that the service owns and cancels in onDestroy.
 * Log lines from urltest update shared failover state: best route, per-route delays, error count
 * and timestamps. That state drives route updates to VpnManager and fast reconnects after repeated
 * timeouts, and it is attached to every reported event. Libbox.setup runs in onCreate, before any
 * intent is handled.
 */
package com.galberen.vpn.vpn

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.PowerManager
import android.util.Log

import androidx.core.app.NotificationCompat

import com.galberen.vpn.R
import com.galberen.vpn.ui.MainActivity

import io.nekohasekai.libbox.BoxService
import io.nekohasekai.libbox.InterfaceUpdateListener
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.LocalDNSTransport
import io.nekohasekai.libbox.NetworkInterfaceIterator
import io.nekohasekai.libbox.PlatformInterface
import io.nekohasekai.libbox.SetupOptions
import io.nekohasekai.libbox.StringIterator
import io.nekohasekai.libbox.TunOptions
import io.nekohasekai.libbox.WIFIState

import java.io.FileDescriptor
import java.net.NetworkInterface

import app.vpn.connect.ConnectTask
import app.vpn.connect.ConnectionTimeTicker
import app.vpn.connect.DefaultNetworkCallback
import app.vpn.connect.ReconnectChecker
import app.vpn.connect.RouteInfo
import app.vpn.connect.VpnDisconnectTask

import app.core.ReportQueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

import org.koin.android.ext.android.get

class ProxyService : VpnService(), PlatformInterface {
    companion object {
        const val ACTION_CONNECT = "com.galberen.vpn.CONNECT"
        const val ACTION_DISCONNECT = "com.galberen.vpn.DISCONNECT"
        const val EXTRA_SERVER_CONFIG = "server_config"
        private const val CHANNEL_ID = "vpn_channel"
        const val NOTIFICATION_ID = 1
        const val CONNECTION_TIMEOUT_MS = 30000L
        private const val TAG = "GalbeRen"

        @Volatile
        private var instance: ProxyService? = null

        fun getInstance(): ProxyService? = instance
    }

    /**
     * Resolved from Koin on first use; the synchronized lazy guards that first access, because IO
     * and Main coroutines both reach it.
     */
    val vpnManager: VpnManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<VpnManager>() }
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings; children run on
     * IO unless they pick another dispatcher.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    var boxService: BoxService? = null
    var vpnInterface: ParcelFileDescriptor? = null
    /**
     * connect ignores requests while this is true; disconnect resets it to false.
     */
    var isConnecting = false
    private var connectJob: Job? = null
    var timerJob: Job? = null
    var connectionStartTime: Long = 0
    var connectingStartMs: Long = 0
    private var wakeLock: PowerManager.WakeLock? = null

    /** 获取 WakeLock，防止 CPU 休眠 */
    fun acquireWakeLock() {
        // The lock is built once and set non-reference-counted, so a single release undoes any
        // number of acquire calls.
        if (wakeLock == null) {
            val pm = getSystemService(POWER_SERVICE) as PowerManager
            wakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "GalbeRen:VpnWakeLock"
            )
            wakeLock?.setReferenceCounted(false)
        }
        if (wakeLock?.isHeld != true) {
            // The timeout lets the system drop the lock by itself if releaseWakeLock is never
            // reached.
            wakeLock?.acquire(24 * 60 * 60 * 1000L) // 最多持有24小时
        }
    }

    /** 释放 WakeLock */
    fun releaseWakeLock() {
        if (wakeLock?.isHeld == true) {
            wakeLock?.release()
        }
        // Dropping the reference makes the next acquireWakeLock build a fresh lock.
        wakeLock = null
    }

    // Platform interface support
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var interfaceUpdateListener: InterfaceUpdateListener? = null
    var defaultNetwork: Network? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        createNotificationChannel()

        // Initialize connectivity manager
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Setup libbox
        try {
            // libbox gets the app files directory as its base and working path and the cache
            // directory for temporary files.
            val opts = SetupOptions().apply {
                basePath = filesDir.absolutePath
                workingPath = filesDir.absolutePath
                tempPath = cacheDir.absolutePath
            }
            Libbox.setup(opts)
        } catch (e: Exception) {
            // A setup failure is only logged; the service still starts and accepts intents.
            Log.e(TAG, "Libbox setup error: ${e.message}")
        }
    }

    /**
     * After a sticky restart the intent can be null; no branch matches and START_STICKY is
     * returned. A connect intent without config returns START_NOT_STICKY instead, so the system
     * does not restart the service for it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_CONNECT -> {
                val config = intent.getStringExtra(EXTRA_SERVER_CONFIG)
                if (config == null) {
                    Log.e(TAG, "No config provided!")
                    return START_NOT_STICKY
                }
                connect(config)
            }
            ACTION_DISCONNECT -> disconnect()
        }
        return START_STICKY
    }

    /**
     * Revocation goes through the same disconnect path, so the reported reason is still "user".
     */
    override fun onRevoke() {
        disconnect()
        super.onRevoke()
    }

    /**
     * Cancelling the previous job before launching keeps connectJob pointing at the newest connect
     * task only.
     */
    private fun connect(config: String) {
        if (isConnecting) {
            Log.w(TAG, "Already connecting, ignoring...")
            return
        }

        // 生成之前取消旧的连接任务
        connectJob?.cancel()

        connectJob = serviceScope.launch {
            ConnectTask(this@ProxyService, config).run()
        }
    }

    private fun disconnect() {
        // Duration is 0 when no connection start time was recorded. The counter is increased
        // before reporting, so the first disconnect reports disconnect_count 1.
        val sessionDuration = if (connectionStartTime > 0) {
            System.currentTimeMillis() - connectionStartTime
        } else {
            0L
        }
        disconnectCount++

        reportVpnEvent(
            "disconnected", JSONObject().apply {
                put("reason", "user")
                put("session_duration_ms", sessionDuration)
                put("disconnect_count", disconnectCount)
            },
        )

        // The event is reported first, while the failover fields still hold their session values;
        // then the connect job is stopped and teardown runs as a separate coroutine.
        connectJob?.cancel()
        isConnecting = false
        serviceScope.launch {
            VpnDisconnectTask(this@ProxyService)()
        }
    }

    // ========== 出站错误追踪（故障转移监控）==========

    /** 当前 urltest 选中的最佳出站 */
    private var bestRoute: String? = null

    /** 最佳路线延迟（ms） */
    private var bestRouteDelay: Long = Long.MAX_VALUE

    /** 累计出站错误计数 */
    private var outboundErrorCount = 0

    /** 上次出站错误时间戳 */
    private var lastErrorTime = 0L

    /** 错误计数窗口（15秒）及窗口内触发快速重连的错误阈值 */
    private val ERROR_WINDOW_MS = 15_000L
    /**
     * Errors whose gap to the previous error is at most ERROR_WINDOW_MS keep counting, and
     * ERROR_THRESHOLD of them trigger a fast reconnect.
     */
    private val ERROR_THRESHOLD = 3

    /** 各出站最近一次探测的延迟（ms） */
    private val routeDelays = mutableMapOf<String, Long>()

    /** 上次触发快速重连的时间戳 */
    private var lastReconnectTime = 0L
    /**
     * Minimum gap between two fast reconnects triggered by onOutboundError.
     */
    private val RECONNECT_COOLDOWN_MS = 30_000L  // 30秒冷却

    /** 断开连接次数 */
    private var disconnectCount = 0

    /**
     * 从日志解析 urltest 结果
     */
    private fun parseUrltestLog(message: String) {
        try {
            // Captures the token after "outbound" and the integer before "ms"; a line that does
            // not match returns with no state changed.
            val regex = Regex("outbound\\s+(\\S+)\\s+available:\\s*(\\d+)ms")
            val match = regex.find(message) ?: return
            val routeName = match.groupValues[1]
            // Digits too large for a Long give null, and the line is dropped.
            val delay = match.groupValues[2].toLongOrNull() ?: return
            routeDelays[routeName] = delay

            // updateRouteInfo fires on a new lowest delay, or on a new delay of the best route
            // itself. For "outbound hy2-8443 available: 120ms", routeDelays gets 120, and it
            // becomes best if under the current minimum.
            if (delay < bestRouteDelay || routeName == bestRoute) {
                // When the best route reports a slower delay, the bar rises with it. For example,
                // hy2-8443 best at 120 then 300 makes bestRouteDelay 300, and reality-443 at 200
                // then takes over.
                bestRouteDelay = delay
                bestRoute = routeName
                // 向 App 报送路线更新
                updateRouteInfo(routeName, delay)
            }
        } catch (e: Exception) {
            Log.w(TAG, "[urltest] 解析日志失败: ${e.message}")
        }
    }

    /**
     * 解析 "selected xxx" 日志更新 bestRoute
     */
    private fun parseSelectedOutbound(message: String) {
        try {
            // Only bestRoute changes here; bestRouteDelay keeps the value of the previous best, so
            // a later probe of another route must beat that number to replace it.
            val regex = Regex("selected\\s+(\\S+)")
            val match = regex.find(message) ?: return
            val selected = match.groupValues[1]
            bestRoute = selected
        } catch (e: Exception) {
            Log.w(TAG, "[Failover] 解析选中出站失败: ${e.message}")
        }
    }

    /**
     * 出站错误处理：窗口内错误达到阈值时触发快速重连
     */
    private fun onOutboundError(message: String) {
        // The window slides from the last error, not from the first one. Errors at 0 s, 10 s and
        // 20 s count 1, 2 and 3 and trigger a reconnect. A 16 s gap resets the count to 1.
        val now = System.currentTimeMillis()

        // 错误窗口重置
        if (now - lastErrorTime > ERROR_WINDOW_MS) {
            outboundErrorCount = 0
        }
        outboundErrorCount++
        lastErrorTime = now

        // Only the last 80 characters of the message are logged, to keep the log line short.
        Log.w(TAG, "[Failover] 出站错误 ($outboundErrorCount/$ERROR_THRESHOLD): ${message.takeLast(80)}")

        // 重连决策：冷却期外 + 窗口内错误 ≥ 阈值
        if (outboundErrorCount >= ERROR_THRESHOLD &&
            now - lastReconnectTime > RECONNECT_COOLDOWN_MS
        ) {
            Log.e(TAG, "[Failover] 连续 $ERROR_THRESHOLD 次出站超时，触发快速重连恢复")
            // The count restarts after a trigger. If the cooldown blocks a trigger, the count
            // keeps rising, and the first error after the cooldown triggers at once.
            // lastReconnectTime starts at 0, so the first trigger is never held back.
            outboundErrorCount = 0
            lastReconnectTime = now
            triggerFastReconnect()
        }
    }

    /**
     * 上报 VPN 事件给 App
     *
     * @param event   事件类型
     * @param extra   附加数据 JSON
     */
    fun reportVpnEvent(event: String, extra: JSONObject = JSONObject()) {
        // Returns silently when no ReportQueue exists. Keys from extra are copied after the base
        // fields, so an extra key with the same name overwrites a base value.
        try {
            val queue = ReportQueue.instance ?: return
            val data = JSONObject().apply {
                put("event", event)
                put("best_route", bestRoute ?: "none")
                // -1 means no urltest delay has been parsed yet.
                put("best_delay_ms", if (bestRouteDelay != Long.MAX_VALUE) bestRouteDelay else -1L)
                put("error_count", outboundErrorCount)
                extra.keys().forEach { key ->
                    put(key, extra.get(key))
                }
            }
            queue.enqueue("vpn", data)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to report VPN event: ${e.message}")
        }
    }

    /**
     * 在 Main 线程触发快速重连
     */
    private fun triggerFastReconnect() {
        // ReconnectChecker is invoked on the Main dispatcher, away from the IO thread that handled
        // the log line.
        serviceScope.launch(Dispatchers.Main) {
            ReconnectChecker(this@ProxyService)()
        }
    }

    /**
     * 从线路名称提取协议与端口并更新路线信息
     */
    private fun updateRouteInfo(routeName: String, delay: Long) {
        // Protocol and port come from the route name. "reality-8443" gives vless 8443, "hy2-x"
        // falls back to hysteria2 443, "ws-cdn" gives ws 2053, and any other name is used as the
        // protocol with port 0.
        val (protocol, port) = when {
            routeName.startsWith("reality-") -> "vless" to
                    (routeName.substringAfter("reality-").toIntOrNull() ?: 443)
            routeName.startsWith("hy2-") -> "hysteria2" to
                    (routeName.substringAfter("hy2-").toIntOrNull() ?: 443)
            routeName == "ws-cdn" -> "ws" to 2053
            else -> routeName to 0
        }
        val info = RouteInfo(
            protocol = protocol,
            port = port,
            rtt = delay,
            lastProbeTime = System.currentTimeMillis(),
        )
        // VpnManager is updated on the Main dispatcher.
        serviceScope.launch(Dispatchers.Main) {
            vpnManager.updateRouteInfo(info)
        }
    }

    fun startTimer() {
        // ConnectionTimeTicker receives the launched coroutine's own scope as its argument.
        timerJob = serviceScope.launch {
            ConnectionTimeTicker(this@ProxyService)(this)
        }
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from Android O; below that the builder's channel id is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "快翻VPN",
                NotificationManager.IMPORTANCE_LOW,
            ).apply {
                description = "VPN连接状态"
                setShowBadge(false)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
        }
    }

    fun createNotification(status: String): Notification {
        val intent = Intent(this, MainActivity::class.java)
        // Tapping opens MainActivity. FLAG_IMMUTABLE is required for PendingIntents on newer
        // Android, and FLAG_UPDATE_CURRENT reuses a matching PendingIntent with the new intent
        // data.
        val pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        return NotificationCompat.Builder(this, CHANNEL_ID).apply {
            setContentTitle("快翻VPN")
            setContentText(status)
            setSmallIcon(R.drawable.ic_vpn)
            setContentIntent(pi)
            // Ongoing, so the user cannot swipe the status notification away.
            setOngoing(true)
            setPriority(NotificationCompat.PRIORITY_DEFAULT)
            setCategory(NotificationCompat.CATEGORY_SERVICE)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        }.build()
    }

    fun updateNotification(status: String) {
        // Reusing NOTIFICATION_ID replaces the shown notification instead of adding a new one.
        getSystemService(NotificationManager::class.java)!!.notify(
            NOTIFICATION_ID,
            createNotification(status)
        )
    }

    override fun onDestroy() {
        // The static instance is cleared first, so callers stop reaching the service. Then
        // coroutines are cancelled, the wake lock is released, libbox is closed with errors
        // ignored, and the TUN descriptor is closed.
        instance = null
        serviceScope.cancel()
        releaseWakeLock()
        try { boxService?.close() } catch (e: Exception) {}
        vpnInterface?.close()
        super.onDestroy()
    }

    // ========== PlatformInterface Implementation ==========

    override fun readWIFIState(): WIFIState? = null

    override fun autoDetectInterfaceControl(fd: Int) {
        // protect keeps this socket's traffic outside the VPN so the core's own connections do not
        // loop back into the tunnel; a failure is thrown back to libbox.
        val protected = protect(fd)
        if (!protected) {
            Log.e(TAG, "[Platform] protect($fd) FAILED!")
            throw Exception("Failed to protect socket fd=$fd")
        }

        // Prefers the network recorded by the interface monitor and falls back to the currently
        // active one.
        val network = defaultNetwork ?: connectivityManager?.activeNetwork
        if (network != null) {
            try {
                // Network.bindSocket takes a FileDescriptor, not an int, so reflection writes the
                // raw fd into a new FileDescriptor's descriptor field. A binding failure is
                // ignored and leaves the socket protected but unbound.
                val field = FileDescriptor::class.java.getDeclaredField("descriptor")
                field.isAccessible = true
                val fd0 = FileDescriptor()
                field.setInt(fd0, fd)
                network.bindSocket(fd0)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns the raw TUN file descriptor, or -1 when establishing fails or anything throws.
     */
    override fun openTun(options: TunOptions): Int {
        val mtu = options.mtu
        val autoRoute = options.autoRoute
        try {
            val builder = Builder()
                .setSession("快翻VPN")
                .setMtu(mtu)

            options.inet4Address.let { iter ->
                while (iter.hasNext()) {
                    val prefix = iter.next()
                    builder.addAddress(prefix.address(), prefix.prefix())
                }
            }
            options.inet6Address.let { iter ->
                while (iter.hasNext()) {
                    val prefix = iter.next()
                    builder.addAddress(prefix.address(), prefix.prefix())
                }
            }

            try {
                // A null value throws into the catch and adds the fallback server. A list like "a,
                // b" is split on commas and trimmed. An empty string adds no DNS server and no
                // fallback.
                val dnsStr = options.dnsServerAddress.value!!
                if (dnsStr.isNotEmpty()) {
                    for (dns in dnsStr.split(",")) {
                        if (dns.isNotBlank()) {
                            builder.addDnsServer(dns.trim())
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "[Platform] Failed to get DNS, using default 8.8.8.8: ${e.message}")
                builder.addDnsServer("8.8.8.8")
            }

            if (autoRoute) {
                // With autoRoute, all IPv4 and IPv6 traffic goes into the tunnel; the else branch
                // adds only the IPv4 routes libbox supplies.
                builder.addRoute("0.0.0.0", 0)
                builder.addRoute("::", 0)
            } else {
                options.inet4RouteAddress.let { iter ->
                    while (iter.hasNext()) {
                        val prefix = iter.next()
                        builder.addRoute(prefix.address(), prefix.prefix())
                    }
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Available from Android Q; marks the VPN unmetered.
                builder.setMetered(false)
            }

            // establish gives null when VPN permission is missing or revoked, which yields -1.
            // Keeping the ParcelFileDescriptor holds the fd open until onDestroy closes it.
            val iface = builder.establish()
            vpnInterface = iface
            val fd = iface?.fd ?: -1
            if (fd < 0) {
                Log.e(TAG, "[Platform] Failed to establish TUN interface!")
            }
            return fd
        } catch (e: Exception) {
            Log.e(TAG, "[Platform] Error in openTun: ${e.message}", e)
            return -1
        }
    }

    override fun writeLog(message: String?) {
        if (message == null) return

        // Branch order matters: a urltest line with both "available:" and "selected" reaches only
        // parseUrltestLog.
        when {
            // 检测 urltest 探测结果: "[tag] outbound xxx available: 123ms"
            message.contains("urltest") && message.contains("available:") -> {
                parseUrltestLog(message)
                // A successful probe clears the error count, so only timeouts with no probe result
                // between them can reach the threshold.
                outboundErrorCount = 0
            }

            // 检测选中出站
            message.contains("urltest") && message.contains("selected") -> {
                parseSelectedOutbound(message)
            }

            // 检测出站超时错误
            message.contains("urltest") && (message.contains("deadline exceeded") || message.contains("i/o timeout")) -> {
                onOutboundError(message)
            }
        }
    }

    /**
     * Fixed answers: no /proc lookups, connection owner -1, empty package name and uid -1 for
     * every query.
     */
    override fun useProcFS(): Boolean = false

    override fun findConnectionOwner(
        ipProtocol: Int,
        srcAddr: String,
        srcPort: Int,
        destAddr: String,
        destPort: Int
    ): Int = -1

    override fun packageNameByUid(uid: Int): String = ""

    override fun uidByPackageName(packageName: String): Int = -1

    /**
     * Returning true tells libbox to use autoDetectInterfaceControl above for its outbound
     * sockets.
     */
    override fun usePlatformAutoDetectInterfaceControl(): Boolean = true

    override fun startDefaultInterfaceMonitor(listener: InterfaceUpdateListener?) {
        interfaceUpdateListener = listener

        // Matches internet-capable networks that are not VPNs, so the tunnel itself is never
        // reported as the underlying network.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            .build()

        networkCallback = DefaultNetworkCallback(this, listener)

        try {
            connectivityManager?.registerNetworkCallback(request, networkCallback!!)
            // The active network is recorded and pushed at once, so the listener has a value
            // before the first callback.
            val active = connectivityManager?.activeNetwork
            if (active != null) {
                defaultNetwork = active
                updateInterfaceInfo(active, listener)
            }
        } catch (e: Exception) {
            Log.e(TAG, "[Platform] Failed to register network callback: ${e.message}")
        }
    }

    override fun closeDefaultInterfaceMonitor(listener: InterfaceUpdateListener?) {
        networkCallback?.let {
            try {
                connectivityManager?.unregisterNetworkCallback(it)
            } catch (e: Exception) {
                Log.w(TAG, "[Platform] Failed to unregister network callback: ${e.message}")
            }
        }
        // Clearing both fields lets a later startDefaultInterfaceMonitor register afresh.
        networkCallback = null
        interfaceUpdateListener = null
    }

    fun updateInterfaceInfo(network: Network, listener: InterfaceUpdateListener?) {
        val linkProperties = connectivityManager?.getLinkProperties(network)
        val caps = connectivityManager?.getNetworkCapabilities(network)
        // Missing link properties give an empty name, and a failed lookup gives index 0.
        val interfaceName = linkProperties?.interfaceName ?: ""

        val interfaceIndex = try {
            NetworkInterface.getByName(interfaceName)?.index ?: 0
        } catch (e: Exception) {
            0
        }

        // Missing capabilities count as metered and congested. For example, an unmetered Wi-Fi
        // gives isExpensive false.
        val isExpensive = !(caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) ?: false)
        val isConstrained = !(caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED) ?: false)

        listener?.updateDefaultInterface(interfaceName, interfaceIndex, isExpensive, isConstrained)
    }

    /**
     * Returns null only when connectivityManager is missing. If an exception is thrown mid-loop,
     * the interfaces collected so far are still returned.
     */
    override fun getInterfaces(): NetworkInterfaceIterator? {
        val interfaces = mutableListOf<io.nekohasekai.libbox.NetworkInterface>()

        try {
            val cm = connectivityManager ?: return null
            val allNetworks = cm.allNetworks

            for (network in allNetworks) {
                val lp = cm.getLinkProperties(network) ?: continue
                val caps = cm.getNetworkCapabilities(network) ?: continue
                val name = lp.interfaceName
                // Skips VPN transports, tun and tap devices and loopback, so libbox sees only
                // physical links.
                if (name == null ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                    name.startsWith("tun") ||
                    name.startsWith("tap") ||
                    name == "lo"
                ) continue

                val ni = try {
                    NetworkInterface.getByName(name)
                } catch (e: Exception) {
                    null
                } ?: continue

                val result = io.nekohasekai.libbox.NetworkInterface().apply {
                    setName(name)
                    setIndex(ni.index)
                    // Link MTU is read only on Android Q and later; older devices and non-positive
                    // values use 1500.
                    val linkMtu = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) lp.mtu else 1500
                    setMTU(if (linkMtu > 0) linkMtu else 1500)
                    setType(when {
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 0
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 1
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 2
                        else -> 3
                    })

                    // Three flag bits: the first from isUp, the second when the interface is
                    // neither loopback nor point-to-point, and 0x40 on every entry.
                    var flags = 0
                    if (ni.isUp) flags = flags or 1
                    if (!ni.isLoopback && !ni.isPointToPoint) flags = flags or 2
                    flags = flags or 0x40
                    setFlags(flags)

                    setMetered(!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED))
                }

                interfaces.add(result)

            }
        } catch (e: Exception) {
            Log.e(TAG, "[Platform] Error getting interfaces: ${e.message}")
        }

        // 以列表迭代器的形式交给 libbox
        return object : NetworkInterfaceIterator {
            private val iterator = interfaces.iterator()

            override fun hasNext(): Boolean = iterator.hasNext()

            override fun next(): io.nekohasekai.libbox.NetworkInterface = iterator.next()
        }
    }

    /**
     * The remaining callbacks are no-ops or return null: no DNS cache clearing, no local DNS
     * transport, no system certificates, and core notifications are dropped.
     */
    override fun clearDNSCache() {}

    override fun underNetworkExtension(): Boolean = false

    override fun includeAllNetworks(): Boolean = false

    override fun localDNSTransport(): LocalDNSTransport? = null

    override fun systemCertificates(): StringIterator? = null

    override fun sendNotification(notification: io.nekohasekai.libbox.Notification?) {
    }

}
