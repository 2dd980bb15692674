/*
 * Boolean callback that saves a toggle into the preferences DataStore from a coroutine launched on
 * the given scope; kind 0 writes the auto-reconnect setting, and any other kind writes the
 * auto-connect setting.
 */
package ui.settings

import androidx.datastore.preferences.core.edit
import app.prefs.AutoReconnectWriter
import app.prefs.AutoConnectWriter
import app.prefs.dataStore
import app.prefs.PrefsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SettingsToggleHandler(
    private val prefs: PrefsStore,
    private val scope: CoroutineScope,
    private val kind: Int
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        when (kind) {
            0 -> scope.launch { prefs.context.dataStore.edit { AutoReconnectWriter(it, enabled).write() } }
            else -> scope.launch { prefs.context.dataStore.edit { AutoConnectWriter(it, enabled).write() } }
        }
    }
}
