package app.vpn.connect

import android.content.Context
import com.galberen.vpn.vpn.VpnManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class VpnCoroutineScope(context: Context, vpnManager: VpnManager) {
    /**
     * With SupervisorJob, one failing child does not cancel its siblings or the scope.
     */
    val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
}
