// Plain stand-in for the native libbox VPN core (io.nekohasekai.libbox), which can't be had here:
// the platform callbacks and value types the project's code calls, nothing more.
package io.nekohasekai.libbox

interface PlatformInterface {
    fun localDNSTransport(): LocalDNSTransport?
    fun usePlatformAutoDetectInterfaceControl(): Boolean
    @Throws(Exception::class)
    fun autoDetectInterfaceControl(fd: Int)
    @Throws(Exception::class)
    fun openTun(options: TunOptions): Int
    fun writeLog(message: String?)
    fun useProcFS(): Boolean
    fun findConnectionOwner(ipProtocol: Int, srcAddr: String, srcPort: Int, destAddr: String, destPort: Int): Int
    fun packageNameByUid(uid: Int): String
    fun uidByPackageName(packageName: String): Int
    fun startDefaultInterfaceMonitor(listener: InterfaceUpdateListener?)
    fun closeDefaultInterfaceMonitor(listener: InterfaceUpdateListener?)
    fun getInterfaces(): NetworkInterfaceIterator?
    fun underNetworkExtension(): Boolean
    fun includeAllNetworks(): Boolean
    fun readWIFIState(): WIFIState?
    fun systemCertificates(): StringIterator?
    fun clearDNSCache()
    fun sendNotification(notification: Notification?)
}

interface TunOptions {
    val mtu: Int
    val autoRoute: Boolean
    val inet4Address: RoutePrefixIterator
    val inet6Address: RoutePrefixIterator
    val inet4RouteAddress: RoutePrefixIterator
    val dnsServerAddress: StringBox
}

interface RoutePrefixIterator {
    fun hasNext(): Boolean
    fun next(): RoutePrefix
}

class RoutePrefix(private val address: String, private val prefix: Int) {
    fun address(): String = address
    fun prefix(): Int = prefix
}

class StringBox(val value: String?)

interface InterfaceUpdateListener {
    fun updateDefaultInterface(interfaceName: String, interfaceIndex: Int, isExpensive: Boolean, isConstrained: Boolean)
}

class NetworkInterface {
    private var name = ""
    private var index = 0
    private var mtu = 0
    private var typeValue = 3
    private var flags = 0
    private var metered = false
    val type: Int get() = typeValue
    fun setName(value: String) { name = value }
    fun setIndex(value: Int) { index = value }
    fun setMTU(value: Int) { mtu = value }
    fun setType(value: Int) { typeValue = value }
    fun setFlags(value: Int) { flags = value }
    fun setMetered(value: Boolean) { metered = value }
}

interface NetworkInterfaceIterator {
    fun hasNext(): Boolean
    fun next(): NetworkInterface
}

/**
 * Carries no fields in this stub, unlike libbox's WIFIState, which holds an SSID and a BSSID.
 */
class WIFIState

/**
 * Empty in this stub, so nothing returned by systemCertificates can be read; libbox's
 * StringIterator has hasNext and next for walking the strings.
 */
interface StringIterator

interface LocalDNSTransport

class Notification(val title: String = "")
