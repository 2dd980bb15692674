/*
 * Wraps the preferences DataStore reached through the Context extension and uses it as a settings
 * store. Reads go out as flows that map the whole preferences snapshot to one value, with a
 * default when the key is unset. Writes are suspend functions, and each runs one edit transaction
 * for a single key. The companion holds the typed keys that the separate reader and writer classes
 * also use, so a key's name and type must stay the same across all of them.
 */
package app.prefs

import android.content.Context
import android.provider.Settings
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.map

class PrefsStore(val context: Context) {

    init {
        // The data flow is fetched here without keeping a mapped view of it.
        context.dataStore.data
    }

    /**
     * Each flow is cold and re-emits whenever any key in the store changes, not only its own key.
     * This is because data emits the full snapshot and map does not skip repeated values. An unset
     * token gives the empty string.
     */
    val sessionFlow = context.dataStore.data
        .map { prefs -> prefs[tokenKey] ?: "" }
    val displayFlow = context.dataStore.data
        .map { prefs -> prefs[displayIdKey] ?: "" }
    val vipFlow = context.dataStore.data
        .map { prefs -> prefs[isVipKey] ?: false }
    val passwordFlow = context.dataStore.data
        .map { prefs -> prefs[passwordKey] ?: "" }
    val proxyFlow = context.dataStore.data
        .map { prefs -> prefs[proxyModeKey] ?: "smart" }
    /**
     * Unlike the other flows, this one keeps an absent value visible: it emits null until
     * setNotificationReadId has stored an id.
     */
    val notificationFlow = context.dataStore.data
        .map { prefs -> prefs[notificationReadIdKey] }

    init {
        // The data flow is fetched here without keeping a mapped view of it.
        context.dataStore.data
        context.dataStore.data
    }

    val androidId: String
        get() {
            // Reads the value from the system settings provider on every access; nothing is cached
            // here.
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }

    suspend fun setAccount(account: String) {
        // Each setter suspends until edit has applied the change and written it out. Edits run one
        // at a time, so concurrent setters do not lose each other's keys.
        context.dataStore.edit { prefs ->
            prefs.set(accountKey, account)
        }
    }

    suspend fun setDisplayId(displayId: String) {
        context.dataStore.edit { prefs ->
            prefs.set(displayIdKey, displayId)
        }
    }

    suspend fun setVip(isVip: Boolean) {
        context.dataStore.edit { prefs ->
            prefs.set(isVipKey, isVip)
        }
    }

    suspend fun setPassword(password: String) {
        context.dataStore.edit { prefs ->
            prefs.set(passwordKey, password)
        }
    }

    suspend fun setNotificationReadId(id: Int) {
        context.dataStore.edit { prefs ->
            prefs.set(notificationReadIdKey, id)
        }
    }

    suspend fun setStabilityGuideRead(read: Boolean) {
        context.dataStore.edit { prefs ->
            prefs.set(stabilityGuideReadKey, read)
        }
    }

    /**
     * The Put*Action classes are the edit blocks for these keys; each is handed to edit as the
     * suspend transform it implements.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun saveAuthToken(token: String) {
        context.dataStore.edit(PutTokenAction(token, null) as suspend (MutablePreferences) -> Unit)
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun setUserId(userId: Int) {
        context.dataStore.edit(PutUserIdAction(userId, null) as suspend (MutablePreferences) -> Unit)
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun setBound(bound: Boolean) {
        context.dataStore.edit(PutBoundAction(bound, null) as suspend (MutablePreferences) -> Unit)
    }

    companion object {
        /**
         * Key names are the identifiers under which values are saved, so renaming a key leaves
         * values stored under the old name unread.
         */
        val tokenKey = stringPreferencesKey(name = "token")
        val userIdKey = intPreferencesKey(name = "user_id")
        val displayIdKey = stringPreferencesKey(name = "display_id")
        val isVipKey = booleanPreferencesKey(name = "is_vip")
        val isBoundKey = booleanPreferencesKey(name = "is_bound")
        val accountKey = stringPreferencesKey(name = "account")
        val passwordKey = stringPreferencesKey(name = "password")

        init {
            // The selected protocol key is created but not kept.
            stringPreferencesKey(name = "selected_protocol")
        }

        val proxyModeKey = stringPreferencesKey(name = "proxy_mode")
        val autoReconnectKey = booleanPreferencesKey(name = "auto_reconnect")
        val autoConnectKey = booleanPreferencesKey(name = "auto_connect")
        val stabilityGuideReadKey = booleanPreferencesKey(name = "stability_guide_read")
        val profileTabReadKey = booleanPreferencesKey(name = "profile_tab_read")
        val sitesTabReadKey = booleanPreferencesKey(name = "sites_tab_read")
        /**
         * This is an Int key, so NotificationReadMatcher compares it with an Int id.
         */
        val notificationReadIdKey = intPreferencesKey(name = "notification_read_id")
    }
}
