/*
 * Resolves one dependency from the owner's Koin container on every invoke, picking the type by
 * index; no result is cached, so each call asks Koin again.
 */
package app.di

import android.content.ComponentCallbacks
import app.core.CrashStore
import app.core.ReportQueue
import app.vpn.connect.VpnHealthChecker
import app.vpn.connect.VpnNetworkController
import com.galberen.vpn.vpn.VpnManager
import org.koin.android.ext.android.getKoin

/**
 * 延迟解析 Koin 依赖的简单委托。
 */
class LazyKoinResolver(
    val owner: ComponentCallbacks,
    val index: Int
) : Function0<Any> {
    override fun invoke(): Any =
        when (index) {
            0 -> owner.getKoin().get<VpnNetworkController>()
            1 -> owner.getKoin().get<VpnManager>()
            2 -> owner.getKoin().get<VpnHealthChecker>()
            3 -> owner.getKoin().get<ReportQueue>()
            4 -> owner.getKoin().get<CrashStore>()
            else -> owner.getKoin().get<VpnManager>()
        }
}
