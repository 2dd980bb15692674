/*
 * Starts an order for a plan with the payment method held in the passed state.
 */
package app.membership

import android.util.Log
import com.galberen.vpn.data.model.Plan

suspend fun purchase(viewModel: MembershipViewModel, currentState: MembershipUiState, plan: Plan) {
    // The copy is built from currentState, not the live value, so changes made since the caller
    // read it are overwritten.
    viewModel.mutableUiState.value = currentState.copy(isPurchasing = true, errorMessage = null, payUrl = null, cryptoOrderInfo = null)
    try {
        // Request failures are thrown here, and the catch below turns them into the order-failed
        // error.
        when (currentState.selectedPayment) {
            PaymentMethod.WECHAT -> viewModel.createPayOrder(plan, "wxpay")
            PaymentMethod.ALIPAY -> viewModel.createPayOrder(plan, "alipay")
            PaymentMethod.USDT -> viewModel.createCryptoOrder(plan)
        }
    } catch (e: Exception) {
        Log.e("MembershipVM", "Purchase failed", e)
        // This function clears isPurchasing only on failure.
        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(isPurchasing = false, errorMessage = "创建订单失败: ${e.message}")
    }
}
