package testing

import android.content.Context
import com.galberen.vpn.App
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
            .commit()
        stopKoin()
        super.onCreate()
    }

    companion object {
        /** The stand-in server of the running test. */
        var server: StubServer? = null
    }
}
