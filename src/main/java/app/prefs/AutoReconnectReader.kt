/*
 * Reads the auto-reconnect flag once, and treats an unset flag as enabled.
 */
package app.prefs

import kotlinx.coroutines.flow.first

class AutoReconnectReader(private val repository: PrefsStore) {
    suspend fun read(): Boolean {
        return repository.context.dataStore.data.first()[PrefsStore.autoReconnectKey] ?: true
    }
}
