/*
 * Checks what application start sets up, resolving services from the global Koin container and
 * reading effects from the server object TestApp holds. The tests cover: the network monitor and
 * crash handler being installed; a crash saved to preferences, then queued and sent at the next
 * start; reports held back until a token exists; device registration during the first splash; a
 * failed login; and the update check. Before a flush reaches the server, the tests call
 * validateToken, because the report endpoint refuses requests that carry no device token.
 */
package com.galberen.vpn

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.auth.AuthRepository
import app.core.CrashHandler
import app.core.CrashStore
import app.core.ReportQueue
import app.data.app.UpdateRepository
import app.feature.server.SplashViewModel
import app.prefs.PrefsStore
import app.prefs.TokenReader
import app.vpn.connect.VpnNetworkController
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.TestApp
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * The application context is the TestApp instance, so calling its onCreate again acts as a
     * second start.
     */
    private val app: TestApp = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so every use reads whatever container is current, including after app.onCreate.
     */
    private val koin get() = GlobalContext.get()
    private val server get() = TestApp.server!!

    @Test
    fun appStartRegistersNetworkMonitorAndCrashHandler() {
        val monitor = koin.get<VpnNetworkController>()
        assertTrue(monitor.isMonitoring)
        assertNotNull(monitor.networkCallback)
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
        // The companion's instance and the Koin singleton are the same object, so code reaching
        // the queue either way shares one queue.
        assertSame(koin.get<ReportQueue>(), ReportQueue.instance)
    }

    @Test
    fun crashIsQueuedAtNextStartAndReachesReportEndpoint() {
        val store = koin.get<CrashStore>()
        store.defaultHandler = null // keep the test thread alive
        // Calls the installed handler directly. With defaultHandler null, the crash is stored
        // under pending_crash and the thread keeps running.
        Thread.getDefaultUncaughtExceptionHandler()!!
            .uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        assertNotNull(store.prefs.getString("pending_crash", null))

        // Running onCreate again moves the saved crash out of preferences and into the report
        // queue.
        app.onCreate() // next start
        assertNull(koin.get<CrashStore>().prefs.getString("pending_crash", null))
        runBlocking {
            // The report endpoint takes the device's token.
            koin.get<AuthRepository>().validateToken().getOrThrow()
            koin.get<ReportQueue>().flushPending()
        }
        // Each recorded body is a JSON array. The batches are flattened into one list of report
        // objects.
        val sent = server.reports.flatMap { batch -> JSONArray(batch).let { a -> (0 until a.length()).map { a.getJSONObject(it) } } }
        // single fails if no crash report was sent, or if more than one was.
        val crash = sent.single { it.getString("type") == "crash" }
        assertEquals("boom", crash.getJSONObject("data").getString("message"))
        assertEquals("java.lang.IllegalStateException", crash.getJSONObject("data").getString("exception"))
    }

    @Test
    fun reportsStayQueuedWhileServerRefuses() = runBlocking {
        val queue = koin.get<ReportQueue>()
        queue.enqueue("feedback", org.json.JSONObject().put("description", "slow"))
        queue.flushPending() // no token yet: 401
        assertTrue(server.reports.isEmpty())
        // Once a token exists, the next flush sends the queued item as one batch.
        koin.get<AuthRepository>().validateToken().getOrThrow()
        queue.flushPending()
        assertEquals(1, server.reports.size)
        queue.flushPending() // nothing left to send
        assertEquals(1, server.reports.size)
    }

    @Test
    fun firstStartRegistersDeviceAndKeepsToken() {
        val prefs = koin.get<PrefsStore>()
        // Before the splash runs, TokenReader reads an empty string.
        assertEquals("", runBlocking { TokenReader(prefs).read() })
        val splash = koin.get<SplashViewModel>()
        splash.startLoading()
        // Runs at most 200 rounds of a 20 ms real sleep plus 200 ms of looper time, because the
        // splash waits on real network I/O as well as on posted main-thread work. The loop stops
        // early on completion or error.
        for (i in 0 until 200) {
            if (splash.state.value.isComplete || splash.state.value.hasError) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        assertTrue(splash.state.value.isLoggedIn)
        val token = runBlocking { TokenReader(prefs).read() }
        // On the server, the stored token maps to the Robolectric device id.
        assertEquals("robolectric-device", server.tokens.getValue(token).deviceId)
        // Later calls carry the kept token, and a later start does not register again.
        val devices = server.tokens.size
        // validateToken sends the stored token. The server's token count is unchanged afterwards,
        // so no second registration took place.
        val user = runBlocking { koin.get<AuthRepository>().validateToken().getOrThrow().user }
        assertEquals("robolectric-device", user.deviceId)
        assertEquals(devices, server.tokens.size)
    }

    @Test
    fun wrongPasswordFailsWithServerMessageAndKeepsNoToken() = runBlocking {
        // The server has no such account, and the failure carries the server's own message.
        val result = koin.get<AuthRepository>().login("nobody", "secret1")
        assertEquals("Wrong account or password", result.exceptionOrNull()?.message)
        // koin.get() resolves PrefsStore, the type of TokenReader's parameter.
        assertEquals("", TokenReader(koin.get()).read())
    }

    @Test
    fun updateCheckReturnsWhatServerSays() = runBlocking {
        val repo = koin.get<UpdateRepository>()
        // The non-null assertion fails the test if no update is offered.
        val info = repo.checkForUpdate()!!
        assertEquals("1.2.0", info.latestVersion)
        assertEquals(3, info.latestVersionCode)
        assertFalse(info.force)
        // An optional update skipped less than a day ago is not offered again.
        app.getSharedPreferences("update_prefs", Context.MODE_PRIVATE).edit()
            .putLong("skip_timestamp", System.currentTimeMillis()).commit()
        assertNull(repo.checkForUpdate())
    }
}
