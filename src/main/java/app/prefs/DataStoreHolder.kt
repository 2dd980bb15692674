/*
 * Declares the single preferences DataStore, stored under a fixed file name, that every reader and
 * writer here uses. Its IO scope has a SupervisorJob, so one failed child does not cancel the
 * others.
 */
package app.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
    name = "galberen_prefs",
    scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
)
