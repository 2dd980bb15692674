package testing

import android.content.Context
import android.provider.Settings
import androidx.datastore.preferences.core.edit
import app.prefs.dataStore
import com.galberen.vpn.App
import com.galberen.vpn.data.cache.CacheManager
import kotlinx.coroutines.runBlocking
import org.koin.core.context.stopKoin
import stubs.server.StubServer

/**
 * The app as Robolectric starts it in tests (robolectric.properties): each test gets a fresh
 * stand-in server on 127.0.0.1, and the app is pointed at it through the endpoint settings that
 * EndpointManager reads, before App.onCreate runs.
 */
class TestApp : App() {
    override fun onCreate() {
        server?.stop()
        server = StubServer().start(0)
        getSharedPreferences("endpoint_prefs", Context.MODE_PRIVATE).edit()
            .putString("last_success_endpoint", server!!.baseUrl.removeSuffix("/"))
            .remove("cached_endpoint") // a restart within one test must not keep the old server
            .commit()
        // Robolectric gives no ANDROID_ID, which the app sends as its device id.
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        // The preferences DataStore and CacheManager outlive a test in the process: start empty.
        runBlocking { dataStore.edit { it.clear() } }
        CacheManager.clear()
        stopKoin()
        super.onCreate()
    }

    companion object {
        /** The stand-in server of the running test. */
        var server: StubServer? = null
    }
}
