/*
 * Reads the saved account once, and returns an empty string when none is stored.
 */
package app.prefs

import kotlinx.coroutines.flow.first

class AccountReader(private val repository: PrefsStore) {
    suspend fun read(): String {
        return repository.context.dataStore.data.first()[PrefsStore.accountKey] ?: ""
    }
}
