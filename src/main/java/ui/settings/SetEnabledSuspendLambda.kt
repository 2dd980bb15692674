package ui.settings

import androidx.datastore.preferences.core.edit
import app.prefs.DataStoreHolder
import app.prefs.PrefsStore

/**
 * Stores the switch value under AUTO_CONNECT; suspends until DataStore persists the edit.
 */
internal suspend fun setEnabled(repository: PrefsStore, value: Boolean) {
    DataStoreHolder.getInstance(repository.context).edit { prefs ->
        prefs[Keys.AUTO_CONNECT] = value
    }
}
