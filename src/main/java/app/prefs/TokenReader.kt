/*
 * Reads the auth token once, and returns an empty string when none is saved.
 */
package app.prefs

import kotlinx.coroutines.flow.first

class TokenReader(private val repository: PrefsStore) {
    suspend fun read(): String {
        return repository.context.dataStore.data.first()[PrefsStore.tokenKey] ?: ""
    }
}
