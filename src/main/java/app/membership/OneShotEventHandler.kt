/*
 * Passes a pending crypto order to onReady once, then clears it in the view model's state so later
 * handle calls skip it.
 */
package app.membership

import androidx.compose.runtime.State

class OneShotEventHandler(
    private val uiState: State<MembershipUiState>,
    private val onReady: (UsdtOrderInfo) -> Unit,
    private val viewModel: MembershipViewModel,
) {

    fun handle() {
        uiState.value.cryptoOrderInfo?.let { orderInfo ->
            onReady(orderInfo)
            viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(cryptoOrderInfo = null)
        }
    }
}
