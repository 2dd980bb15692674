package app.membership

import android.util.Log
import com.galberen.vpn.data.model.Plan

suspend fun purchase(viewModel: MembershipViewModel, currentState: MembershipState, plan: Plan) {
    // Clears any earlier error, payUrl and cryptoOrder so a stale order result is not shown.
    viewModel.mutableUiState.value = currentState.copy(isPurchasing = true, error = null, payUrl = null, cryptoOrder = null)
    try {
        // A null selectedPayment throws here, and the catch below turns it into the order-failed
        // error.
        when (currentState.selectedPayment!!) {
            app.membership.model.PaymentMethod.WECHAT -> viewModel.createPayOrder(plan, "wxpay")
            app.membership.model.PaymentMethod.ALIPAY -> viewModel.createPayOrder(plan, "alipay")
            app.membership.model.PaymentMethod.CRYPTO -> viewModel.createCryptoOrder(plan)
        }
    } catch (e: Exception) {
        Log.e("MembershipVM", "Purchase failed", e)
        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(isPurchasing = false, error = "创建订单失败: ${e.message}")
    }
}
