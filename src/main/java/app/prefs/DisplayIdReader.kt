/*
 * Reads the display id once from the current snapshot, and returns an empty string when it is
 * unset.
 */
package app.prefs

import kotlinx.coroutines.flow.first

class DisplayIdReader(private val repository: PrefsStore) {
    suspend fun read(): String {
        return repository.context.dataStore.data.first()[PrefsStore.displayIdKey] ?: ""
    }
}
