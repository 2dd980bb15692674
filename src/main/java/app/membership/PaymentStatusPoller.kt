/*
 * Polls the backend for one order's payment status and shows the outcome in the membership UI
 * state. It sets isCheckingPayment, then makes up to six status requests three seconds apart. A
 * "paid" status sets a success message and stops early, while failed requests are logged and
 * retried next round.
 */
package app.membership

import android.util.Log
import kotlinx.coroutines.delay

/** 轮询支付状态 — 最多检查6次，每3秒一次 */
internal class PaymentStatusPoller(
    private val viewModel: MembershipViewModel,
    private val orderNo: String
) {
    suspend fun poll() {
        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(isCheckingPayment = true)
        repeat(6) {
            try {
                val response = viewModel.apiService.getPayOrderStatus(orderNo)
                if (response.isSuccessful) {
                    val statusData = response.body()?.data
                    if (statusData != null && statusData.status == "paid") {
                        val planName = statusData.planName ?: "会员"
                        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
                            isCheckingPayment = false,
                            successMessage = "支付成功，${planName}已开通！",
                            pendingCheckOrderNo = null
                        )
                        return
                    }
                }
            } catch (e: Exception) {
                Log.w("MembershipVM", "Check payment status failed", e)
            }
            // The delay also runs after the sixth attempt, so giving up takes about 18 s plus
            // request time.
            delay(3000)
        }
        // 6次检查后仍未支付成功
        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
            isCheckingPayment = false,
            pendingCheckOrderNo = null
        )
    }
}
