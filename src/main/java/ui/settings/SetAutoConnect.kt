/*
 * Writes the given auto-connect flag to DataStore, replacing any earlier value, and suspends until
 * the edit is stored.
 */
package ui.settings

import androidx.datastore.preferences.core.edit
import app.prefs.dataStore
import app.prefs.PrefsStore

internal suspend fun setAutoConnect(repository: PrefsStore, value: Boolean) {
    repository.context.dataStore.edit { prefs ->
        prefs[Keys.AUTO_CONNECT] = value
    }
}
