/*
 * Immutable description of a route for one protocol and port, holding probe settings and the last
 * measured results.
 */
package app.vpn.connect

data class RouteInfo(
    val protocol: String,
    val port: Int,
    val timeout: Long = 5000,
    val participateInProbe: Boolean = true,
    val priority: Int = 0,
    val rtt: Long = 0,
    val isAvailable: Boolean = true,
    val lastProbeTime: Long = 0
)
