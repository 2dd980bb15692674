/*
 * Backs a read-only Context property with a preferences DataStore that is created once, on first
 * read, and shared by all later reads through this delegate. Creation uses the application context
 * for both the migration list and the file path, and runs the store on the given scope.
 */
package app.ui2

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Gives one DataStore per delegate, built on the first read from whichever Context reads it.
 */
class PreferencesDataStoreDelegate(
    val produceMigrations: (Context) -> List<Any>,
    val scope: CoroutineScope,
) : ReadOnlyProperty<Context, DataStore<Preferences>> {
    /**
     * dataStorePreferencesName has only a getter and no backing field, so reading it here works
     * even though it is declared further down.
     */
    val prefsName = dataStorePreferencesName
    val lock = Any()

    @Volatile
    var cachedStore: DataStore<Preferences>? = null

    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> {
        // The volatile read skips the lock once the store exists; the second check inside the lock
        // keeps two racing first readers from creating two stores.
        return cachedStore ?: synchronized(lock) {
            cachedStore ?: createStore(thisRef).also { cachedStore = it }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun createStore(context: Context): DataStore<Preferences> {
        val applicationContext = context.applicationContext
        val migrations = produceMigrations(applicationContext)
        return PreferenceDataStoreFactory.create(
            migrations = migrations as List<DataMigration<Preferences>>,
            scope = scope,
            produceFile = { applicationContext.preferencesDataStoreFile() },
        )
    }

    /**
     * With prefsName galberen_prefs, the file is
     * filesDir/datastore/galberen_prefs.preferences_pb.
     */
    private fun Context.preferencesDataStoreFile(): File = File(applicationContext.filesDir, "datastore/$prefsName.preferences_pb")

    private val dataStorePreferencesName: String
        get() = "galberen_prefs"
}
