/*
 * Sets the auto-reconnect flag only on the given MutablePreferences, not directly in the store.
 */
package app.prefs

import androidx.datastore.preferences.core.MutablePreferences

class AutoReconnectWriter(private val prefs: MutablePreferences, private val enabled: Boolean) {
    fun write() {
        prefs.set(PrefsStore.autoReconnectKey, enabled)
    }
}
