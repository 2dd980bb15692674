package permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService
import androidx.activity.result.contract.ActivityResultContract

/**
 * Asks for VPN consent. When consent was already given, the result is true at once without
 * starting the system dialog.
 */
class VpnPermissionContract : ActivityResultContract<Unit, Boolean>() {
    override fun createIntent(context: Context, input: Unit): Intent =
        VpnService.prepare(context) ?: Intent()

    override fun getSynchronousResult(context: Context, input: Unit): SynchronousResult<Boolean>? =
        if (VpnService.prepare(context) == null) SynchronousResult(true) else null

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean = resultCode == Activity.RESULT_OK
}
