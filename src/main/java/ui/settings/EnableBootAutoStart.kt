/*
 * Sets the boot auto-start preference to true in DataStore. It suspends until the edit finishes,
 * so it must be called from a coroutine.
 */
package ui.settings

import androidx.datastore.preferences.core.edit
import app.prefs.dataStore
import app.prefs.PrefsStore

internal suspend fun enableBootAutoStart(repository: PrefsStore) {
    repository.context.dataStore.edit { prefs ->
        prefs[Keys.BOOT_AUTO_START] = true
    }
}
