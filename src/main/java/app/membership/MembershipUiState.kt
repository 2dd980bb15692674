/*
 * Holds the screen state for buying a membership as one immutable value that the loaders and
 * pollers replace through copy.
 */
package app.membership

import com.galberen.vpn.data.model.Plan

/**
 * Defaults describe an idle screen with USDT preselected and an empty selectedChainCode, which the
 * chain loader fills with the first chain.
 */
data class MembershipUiState(
    val isLoading: Boolean = false,
    val plans: List<Plan> = emptyList(),
    val selectedPlanId: Int = 0,
    val selectedPayment: PaymentMethod = PaymentMethod.USDT,
    val isPurchasing: Boolean = false,
    val errorMessage: String? = null,
    val successMessage: String? = null,
    // USDT 加密货币支付状态
    val cryptoOrderInfo: UsdtOrderInfo? = null,
    // 聚合支付 H5 链接
    val payUrl: String? = null,
    // 聚合支付订单号
    val payOrderNo: String? = null,
    // 待确认支付的订单号
    val pendingCheckOrderNo: String? = null,
    val isCheckingPayment: Boolean = false,
    // USDT 链选项列表（从后台拉取）
    val availableChains: List<ChainOption> = emptyList(),
    // 用户选中的链 code，空串=自动选第一个
    val selectedChainCode: String = ""
)

/** 支付方式 */
enum class PaymentMethod { WECHAT, ALIPAY, USDT }
