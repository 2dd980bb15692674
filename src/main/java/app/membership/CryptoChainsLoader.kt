/*
 * Loads the USDT chain options into the membership UI state in two stages. It first reads
 * CacheManager's memory cache, falling back to disk when the key is persisted. It then asks the
 * backend, whose list overwrites the cached one and is cached for ten minutes. Both stages keep a
 * chain the user already selected and pick the first chain only when the selection is empty.
 */
package app.membership

import android.util.Log
import com.galberen.vpn.data.cache.CacheManager

internal class CryptoChainsLoader(private val viewModel: MembershipViewModel) {
    suspend fun load() {
        // 第1层：先从缓存读取链列表
        val cacheKey = "crypto_chains"
        val cachedChainsEntry = CacheManager.cache[cacheKey]
        val cachedChains: List<ChainOption>? = when (val e = cachedChainsEntry) {
            null -> {
                // 内存 miss → 尝试磁盘
                if (CacheManager.shouldPersist(cacheKey)) {
                    CacheManager.getDisk<List<ChainOption>>(cacheKey, object : com.google.gson.reflect.TypeToken<List<ChainOption>>() {}.type)
                } else {
                    null
                }
            }
            else -> {
                // An expired entry is dropped from both memory and disk, so neither stage can
                // serve it and the list waits for the backend.
                if (e.isExpired) {
                    CacheManager.cache.remove(cacheKey)
                    CacheManager.removeDisk(cacheKey)
                    null
                } else {
                    // The as? cast yields null instead of throwing when the entry holds another
                    // type, which counts as a miss.
                    e.data as? List<ChainOption>
                }
            }
        }
        if (cachedChains != null && cachedChains.isNotEmpty()) {
            val currentCode = viewModel.mutableUiState.value.selectedChainCode
            viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
                availableChains = cachedChains,
                selectedChainCode = if (currentCode.isEmpty()) cachedChains.first().chainCode else currentCode
            )
        }
        // 第2层：后端拉取最新配置覆盖
        try {
            val response = viewModel.apiService.getCryptoChains()
            // Only HTTP success with body code 200 and non-null data counts; anything else leaves
            // the cached list shown.
            if (response.isSuccessful && response.body()?.code == 200 && response.body()?.data != null) {
                val backendChains = response.body()!!.data!!.chains.map { chain ->
                    ChainOption(
                        chainCode = chain.chain_code,
                        chainName = chain.chain_name,
                        displayName = chain.display_name.ifEmpty { chain.chain_name }
                    )
                }
                // An empty backend list changes nothing, so a non-empty cached list stays in
                // place.
                if (backendChains.isNotEmpty()) {
                    // 10 * 60 * 1000L = 600,000 ms, so ten minutes.
                    CacheManager.set(cacheKey, backendChains, 10 * 60 * 1000L)
                    val currentCode = viewModel.mutableUiState.value.selectedChainCode
                    viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
                        availableChains = backendChains,
                        selectedChainCode = if (currentCode.isEmpty()) backendChains.first().chainCode else currentCode
                    )
                }
            }
        } catch (e: Exception) {
            // Network or parse failures are only logged, and the state from the cache stage
            // remains.
            Log.e("MembershipVM", "Failed to load crypto chains", e)
        }
    }
}
