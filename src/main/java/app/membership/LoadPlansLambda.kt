/*
 * Loads membership plans into the view model's UI state, first from cache and then from the API.
 * Plans found in memory or on disk are shown at once, and the network result then replaces them
 * and is cached for 600,000 ms. An error message is set only when no cached plans were shown, so a
 * failed refresh keeps stale plans visible.
 */
package app.membership

import android.util.Log
import com.galberen.vpn.data.cache.CacheManager
import com.galberen.vpn.data.model.Plan

suspend fun loadPlans(viewModel: MembershipViewModel) {
    val entry = CacheManager.cache["plans"]
    val cached: List<Plan>? = if (entry != null) {
        if (!entry.isExpired) entry.data as? List<Plan>
        else {
            // An expired memory entry is dropped from memory and disk, so nothing cached is shown
            // and the loading flag goes on.
            CacheManager.cache.remove("plans")
            CacheManager.removeDisk("plans")
            null
        }
    } else if (CacheManager.shouldPersist("plans")) {
        // Disk is read only when memory has no entry and shouldPersist allows it for this key.
        CacheManager.getDisk("plans", object : com.google.gson.reflect.TypeToken<List<Plan>>() {}.type)
    } else null

    // Selection keeps the current plan, else the hot plan, the second plan, then the first.
    if (cached != null && cached.isNotEmpty()) {
        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(plans = cached, isLoading = false,
            selectedPlanId = viewModel.mutableUiState.value.selectedPlanId.takeIf { it > 0 } ?: cached.find { it.isHot }?.id ?: cached.getOrNull(1)?.id ?: cached.firstOrNull()?.id ?: 0)
    } else {
        // With no usable cache, the UI shows loading until the request below finishes.
        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(isLoading = true)
    }

    try {
        val response = viewModel.apiService.getPlans()
        val body = response.body()
        val plans = body?.data
        if (response.isSuccessful && body?.code == 200 && plans != null) {
            CacheManager.set("plans", plans, 600_000L)
            // For example, with selectedPlanId 0 and three plans with none hot, the second plan's
            // id is selected.
            viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(isLoading = false, plans = plans,
                selectedPlanId = viewModel.mutableUiState.value.selectedPlanId.takeIf { it > 0 } ?: plans.find { it.isHot }?.id ?: plans.getOrNull(1)?.id ?: plans.firstOrNull()?.id ?: 0)
        } else if (cached == null || cached.isEmpty()) {
            // When cached plans were shown, a failed response leaves them in place and sets no
            // error.
            viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(isLoading = false, errorMessage = "加载套餐失败")
        }
    } catch (e: Exception) {
        Log.e("MembershipVM", "Failed to load plans", e)
        if (cached == null || cached.isEmpty()) viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(isLoading = false, errorMessage = "网络错误，无法加载套餐")
    }
}
