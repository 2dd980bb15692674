package app.ui2

import android.content.Context
import app.common.CorruptionHandler
import app.flow.DataStoreFactory
import app.flow.MigrationsStep
import app.prefs.ClickCallbackLambda
import app.prefs.DataStoreImpl
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Gives one DataStoreImpl per delegate, built on the first read from whichever Context reads it.
 */
class PreferencesDataStoreDelegate(
    val produceMigrations: (Context) -> List<Any>,
    val scope: CoroutineScope,
) : ReadOnlyProperty<Context, DataStoreImpl> {
    val prefsName = dataStorePreferencesName
    val lock = Any()

    @Volatile
    var cachedStore: DataStoreImpl? = null

    override fun getValue(thisRef: Context, property: KProperty<*>): DataStoreImpl {
        // The volatile read skips the lock once the store exists. The second check inside the lock
        // stops two threads from building two stores.
        return cachedStore ?: synchronized(lock) {
            cachedStore ?: createStore(thisRef).also { cachedStore = it }
        }
    }

    private fun createStore(context: Context): DataStoreImpl {
        // Only the application context reaches the store.
        val applicationContext = context.applicationContext
        val migrations = produceMigrations(applicationContext)
        return DataStoreImpl(
            DataStoreFactory(
                ClickCallbackLambda(0, { applicationContext.preferencesDataStoreFile() }),
                listOf(MigrationsStep(migrations, null)),
                CorruptionHandler(),
                scope,
            )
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
