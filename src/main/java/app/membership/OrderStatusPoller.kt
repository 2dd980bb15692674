/*
 * Checks a crypto order's status every five seconds and copies the status and its display text
 * into shared Compose states. It stops once paidState is true, either set here when the server
 * answers "paid" or set by its other holders. It also stops when the countdown in countState has
 * expired and the extra polls are spent. Exceptions are logged and the loop continues.
 */
package app.membership

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.galberen.vpn.data.api.ApiService
import kotlinx.coroutines.delay

class OrderStatusPoller(
    private val apiService: ApiService,
    private val orderId: String,
    private val paidState: MutableState<Boolean>,
    private val countState: MutableIntState,
    private val statusState: MutableState<String>,
    private val statusTextState: MutableState<String>,
) {

    suspend fun poll() {
        var errorCount = 0
        while (!paidState.value) {
            // The delay comes before each request, so the first check happens five seconds after
            // poll starts.
            delay(5000)

            // Once the countdown has run out, poll at most three more times.
            if (countState.intValue <= 0) {
                if (errorCount >= 3) break
                errorCount++
            }

            try {
                val response = apiService.getCryptoOrderStatus(orderId)
                if (response.isSuccessful) {
                    val data = response.body()?.data
                    if (data != null) {
                        statusState.value = data.status
                        // Falls back to the raw status code when the server sends no display text.
                        statusTextState.value = data.status_text ?: statusState.value

                        if (data.status == "paid") {
                            paidState.value = true
                        }
                    }
                }
            } catch (e: Exception) {
                android.util.Log.w("UsdtPayment", "Poll status failed", e)
            }
        }
    }
}
