/*
 * Saves a string under the proxy-mode key in the preferences DataStore reached through
 * PrefsStore's context.
 */
package ui.settings

import androidx.datastore.preferences.core.edit
import app.prefs.dataStore
import app.prefs.PrefsStore

internal suspend fun setProxyMode(
    reportRepository: PrefsStore,
    message: String
) {
    val ds = reportRepository.context.dataStore
    ds.edit { it[PrefsStore.proxyModeKey] = message }
}
