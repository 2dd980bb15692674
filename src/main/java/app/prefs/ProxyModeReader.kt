/*
 * Reads the proxy mode once, and falls back to "smart" when it is unset.
 */
package app.prefs

import kotlinx.coroutines.flow.first

class ProxyModeReader(private val repository: PrefsStore) {
    suspend fun read(): String {
        return repository.context.dataStore.data.first()[PrefsStore.proxyModeKey] ?: "smart"
    }
}
