package app.membership

import com.galberen.vpn.data.model.Plan

/**
 * Immutable snapshot. Every change replaces it through copy(), so any field a copy does not name
 * keeps its previous value.
 */
data class MembershipUiState(
    val isLoading: Boolean,
    val plans: List<Plan>,
    val selectedPlanId: Int,
    val selectedPayment: PaymentMethod,
    val isPurchasing: Boolean,
    val errorMessage: String?,
    val successMessage: String?,
    // USDT 加密货币支付状态
    val cryptoOrderInfo: UsdtOrderInfo?,
    // 聚合支付 H5 链接
    val payUrl: String?,
    // 聚合支付订单号
    val payOrderNo: String?,
    // 待确认支付的订单号
    val pendingCheckOrderNo: String?,
    val isCheckingPayment: Boolean,
    // USDT 链选项列表（从后台拉取）
    val availableChains: List<ChainOption>,
    // 用户选中的链 code，空串=自动选第一个
    val selectedChainCode: String
)
