/*
 * Checks once whether the stored notification id equals expectedId. An unset id is null and never
 * matches, so the result is false.
 */
package app.prefs

import kotlinx.coroutines.flow.first

class NotificationReadMatcher(private val repository: PrefsStore, private val expectedId: Int) {
    suspend fun read(): Boolean {
        return repository.context.dataStore.data.first()[PrefsStore.notificationReadIdKey] == expectedId
    }
}
