package app.membership

import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope

/**
 * Payment method click handler and purchase action.
 * Dispatches on index: 0=WECHAT, 1=ALIPAY, 2=USDT, otherwise purchase the selected plan.
 */
internal class PaymentMethodAction(private val index: Int, private val viewModel: MembershipViewModel) : () -> Unit {
    private fun invoke2() {
        val choice = index; val model = viewModel
        // Any index other than 0 to 2, negatives included, starts a purchase. It returns early
        // with no purchase when no plan matches selectedPlanId or isPurchasing is already true.
        // The launched block gets the state value read here.
        when (choice) {
            0 -> model.selectMethod(PaymentMethod.WECHAT)
            1 -> model.selectMethod(PaymentMethod.ALIPAY)
            2 -> model.selectMethod(PaymentMethod.USDT)
            // Purchase the selected plan unless a purchase is already running.
            else -> { val uiState = model.mutableUiState; val plan = uiState.value.plans.firstOrNull { it.id == uiState.value.selectedPlanId } ?: return; val value = uiState.value; if (value.isPurchasing) return; viewModel.viewModelScope.launch { purchase(model, value, plan) } }
        }
    }

    override fun invoke() { invoke2() }
}
