/*
 * Reads the saved password once, and returns an empty string when none is stored.
 */
package app.prefs

import kotlinx.coroutines.flow.first

class PasswordReader(private val repository: PrefsStore) {
    suspend fun read(): String {
        return repository.context.dataStore.data.first()[PrefsStore.passwordKey] ?: ""
    }
}
