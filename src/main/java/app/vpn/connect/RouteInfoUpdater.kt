/*
 * Passes the same fixed route description to the VPN manager each time it is invoked.
 */
package app.vpn.connect

import com.galberen.vpn.vpn.ProxyService

class RouteInfoUpdater(private val service: ProxyService, private val routeInfo: RouteInfo) {
    suspend operator fun invoke() {
        service.vpnManager.updateRouteInfo(routeInfo)
    }
}
