/*
 * Reports install and registration events to a backend through ApiService, each on a background
 * coroutine, and records outcomes in the private "tracking_prefs" store. trackInstall sends the
 * device id with the channel read from ChannelUtils, and on a code-200 reply with data it saves
 * the returned attribution fields plus an install_tracked flag. trackRegister sends a "register"
 * event with the user id and sets register_tracked on success. Both methods return at once, and
 * failures are only logged, with no retry.
 */
package app.auth2

import android.content.Context
import android.util.Log
import app.util.ChannelUtils
import com.galberen.vpn.data.api.ApiService
import com.galberen.vpn.data.api.TrackEventRequest
import com.galberen.vpn.data.api.TrackInstallRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class TrackingManager(val context: Context, val apiService: ApiService) {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later calls still run,
     * and the IO dispatcher suits the network and preferences work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val prefs = context.getSharedPreferences("tracking_prefs", Context.MODE_PRIVATE)

    /** Sends the install event and stores the returned attribution data */
    fun trackInstall(deviceId: String) {
        scope.launch {
            try {
                val channel = ChannelUtils.getChannel(context)
                val request = TrackInstallRequest(device_id = deviceId, channel = channel)
                val response = apiService.trackInstall(request)

                // Success needs both an HTTP 2xx status and a body code of 200, so a 2xx with a
                // missing body or any other code goes to the error log.
                if (response.isSuccessful && response.body()?.code == 200) {
                    val data = response.body()?.data
                    // With a code-200 reply but null data, nothing is stored or logged.
                    if (data != null) {
                        prefs.edit().apply {
                            putBoolean("install_tracked", true)
                            putString("channel", data.channel)
                            putInt("channel_id", data.channel_id)
                            putInt("ref_user_id", data.ref_user_id)
                            putString("ext_click_id", data.ext_click_id ?: "")
                            apply()
                        }
                        Log.i(TAG, "Install tracked successfully: channel=${data.channel}, refUser=${data.ref_user_id}, isNew=${data.is_new}")
                    }
                } else {
                    Log.e(TAG, "Track install failed: ${response.body()?.message}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Track install error", e)
            }
        }
    }

    /** Sends the register event for the given user */
    fun trackRegister(deviceId: String, userId: Int) {
        scope.launch {
            try {
                val request = TrackEventRequest(device_id = deviceId, event_type = "register", user_id = userId)
                val response = apiService.trackEvent(request)

                if (response.isSuccessful && response.body()?.code == 200) {
                    prefs.edit().putBoolean("register_tracked", true).apply()
                } else {
                    Log.e(TAG, "Track register failed: ${response.body()?.message}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Track register error", e)
            }
        }
    }

    companion object {
        private const val TAG = "TrackingManager"
    }
}
