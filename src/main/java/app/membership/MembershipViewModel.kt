/*
 * Keeps the membership purchase state in one MutableStateFlow, which is exposed read-only as
 * uiState. Every method replaces that state with a copy() of the current value. Construction
 * launches two coroutines in viewModelScope to load plans and crypto chains. The purchase methods
 * call ApiService, and each handled outcome clears isPurchasing. Each such outcome also stores
 * either a payment link or crypto order details, or else an errorMessage. A crypto order needs a
 * non-empty selectedChainCode, which the chain fetch sets to the first chain returned.
 */
package app.membership

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galberen.vpn.data.api.ApiService
import com.galberen.vpn.data.api.CreateCryptoOrderRequest
import com.galberen.vpn.data.api.CreatePayOrderRequest
import com.galberen.vpn.data.model.Plan
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MembershipViewModel(val apiService: ApiService) : ViewModel() {

    /**
     * This is the single source of truth: each update writes a copy() of the current value here,
     * and observers read it through uiState.
     */
    val mutableUiState = MutableStateFlow(MembershipUiState())
    val uiState: StateFlow<MembershipUiState> = mutableUiState.asStateFlow()

    /**
     * Both loads are launched separately in viewModelScope, so they are cancelled when the
     * ViewModel is cleared.
     */
    init {
        viewModelScope.launch { loadPlans(this@MembershipViewModel) }
        viewModelScope.launch { CryptoChainsLoader(this@MembershipViewModel).load() }
    }

    private suspend fun fetchPlans() {
        // Setting the loading flag and clearing any old error before the request lets observers
        // see a fresh loading state rather than a previous failure.
        mutableUiState.value = mutableUiState.value.copy(isLoading = true, errorMessage = null)
        try {
            val response = apiService.getPlans()
            if (response.isSuccessful) {
                val body = response.body()
                // Success needs both an HTTP 2xx and an envelope code of 200 with non-null data. A
                // 2xx response whose code is 500 goes to the message branch below.
                if (body?.code == 200 && body.data != null) {
                    mutableUiState.value = mutableUiState.value.copy(plans = body.data!!, isLoading = false)
                    // 默认选择第一个套餐
                    if (body.data!!.isNotEmpty()) {
                        // An empty plan list leaves selectedPlanId as it was; otherwise the first
                        // plan becomes the default, e.g. A from [A, B].
                        mutableUiState.value = mutableUiState.value.copy(selectedPlanId = body.data!![0].id)
                    }
                } else {
                    mutableUiState.value = mutableUiState.value.copy(isLoading = false, errorMessage = body?.message ?: "加载套餐失败")
                }
            } else {
                mutableUiState.value = mutableUiState.value.copy(isLoading = false, errorMessage = "加载套餐失败")
            }
        } catch (e: Exception) {
            // Any thrown exception, network failures included, ends loading and shows its message.
            mutableUiState.value = mutableUiState.value.copy(isLoading = false, errorMessage = "网络错误: ${e.message}")
        }
    }

    private suspend fun fetchCryptoChains() {
        // Failures of any kind are swallowed, so the previous chain list and selection stay in
        // place.
        try {
            val response = apiService.getCryptoChains()
            if (response.isSuccessful) {
                val body = response.body()
                if (body?.code == 200 && body.data != null) {
                    // Each chain's label falls back to chain_name when display_name is empty, and
                    // the first chain is preselected. An empty list yields "", which
                    // createCryptoOrder rejects.
                    mutableUiState.value = mutableUiState.value.copy(
                        availableChains = body.data!!.chains.map { ChainOption(it.chain_code, it.chain_name, it.display_name.ifEmpty { it.chain_name }) },
                        selectedChainCode = body.data!!.chains.firstOrNull()?.chain_code ?: "",
                    )
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Exceptions from the API call are not caught here and reach the caller. Every response branch
     * sets isPurchasing to false.
     */
    suspend fun createPayOrder(plan: Plan, payMethod: String) {
        val request = CreatePayOrderRequest(
            plan_id = plan.id,
            pay_method = payMethod,
        )

        val response = apiService.createPayOrder(request)

        if (response.isSuccessful) {
            val body = response.body()
            if (body?.code == 200 && body.data != null) {
                val payUrl = body.data!!.payUrl
                val orderNo = body.data!!.orderNo
                // A successful response with a blank payUrl is still treated as a failure, because
                // no payment link can be stored.
                if (payUrl.isNotBlank()) {
                    mutableUiState.value = mutableUiState.value.copy(payUrl = payUrl, payOrderNo = orderNo, isPurchasing = false)
                } else {
                    mutableUiState.value = mutableUiState.value.copy(isPurchasing = false, errorMessage = "未获取到支付链接")
                }
            } else {
                mutableUiState.value = mutableUiState.value.copy(isPurchasing = false, errorMessage = body?.message ?: "创建订单失败")
            }
        } else {
            // The error body is read once into a string, and a missing body becomes "".
            val errorBody = response.errorBody()?.string() ?: ""
            Log.e("MembershipVM", "${payMethod} order failed: ${response.code()} $errorBody")
            // The server's JSON message field is preferred. A body that is not JSON, such as ""
            // from a 500 with no body, makes JSONObject throw and gives the fallback text with 500
            // in it.
            val msg = try { org.json.JSONObject(errorBody).optString("message", "支付创建失败") } catch (_: Exception) { "支付创建失败 (${response.code()})" }
            mutableUiState.value = mutableUiState.value.copy(isPurchasing = false, errorMessage = msg)
        }
    }

    /**
     * Stores the returned address, amount and expiry together with the plan's name and price.
     */
    suspend fun createCryptoOrder(plan: Plan) {
        val state = mutableUiState.value
        val chainCode = state.selectedChainCode
        // Catches the empty code left when no chains are available, before any API call is made.
        if (chainCode.isEmpty()) {
            mutableUiState.value = mutableUiState.value.copy(isPurchasing = false, errorMessage = "请先选择支付网络")
            return
        }

        val request = CreateCryptoOrderRequest(
            plan_id = plan.id,
            chain_code = chainCode,
        )

        val response = apiService.createCryptoOrder(request)

        if (response.isSuccessful) {
            val body = response.body()
            if (body?.code == 200 && body.data != null) {
                val data = body.data!!
                mutableUiState.value = mutableUiState.value.copy(
                    isPurchasing = false,
                    cryptoOrderInfo = UsdtOrderInfo(
                        orderNo = data.order_no,
                        chainCode = data.chain_code,
                        chainName = data.chain_name,
                        payAddress = data.pay_address,
                        payAmount = data.pay_amount,
                        currency = data.currency,
                        planName = plan.name,
                        planPrice = plan.price,
                        expireTime = data.expire_at,
                        expireSeconds = data.expire_seconds,
                    )
                )
            } else {
                mutableUiState.value = mutableUiState.value.copy(isPurchasing = false, errorMessage = body?.message ?: "创建订单失败")
            }
        } else {
            // Unlike createPayOrder, the raw error body text is shown as it is, after a fixed
            // prefix.
            val errorBody = response.errorBody()?.string() ?: "网络错误"
            mutableUiState.value = mutableUiState.value.copy(isPurchasing = false, errorMessage = "创建订单失败: $errorBody")
        }
    }

    fun selectMethod(method: PaymentMethod) {
        mutableUiState.value = mutableUiState.value.copy(selectedPayment = method)
    }

    fun clearError() {
        // Clears both the error and the success message together.
        mutableUiState.value = mutableUiState.value.copy(errorMessage = null, successMessage = null)
    }
}
