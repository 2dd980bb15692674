/*
 * Drives HomeScreen inside a small NavHost whose other routes are the real ServersScreen and a
 * plain membership text, using view models and services from the global Koin context against the
 * StubServer that TestApp starts for each test. Some tests first set account state on the server
 * through registeredAccount, then showHome composes the screen. Each test waits on on-screen text
 * or server state through waitFor, which also advances the main looper's clock. Tests that tap or
 * look beneath the notice dialog dismiss it first. The VPN test also plays the part of the consent
 * screen and delivers the service intents to ProxyService by hand.
 */
package ui.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.Instant
import java.util.Locale
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.auth.AuthRepository
import app.feature.user.ServersScreen
import app.prefs.NotificationReadMatcher
import app.prefs.PrefsStore
import app.prefs.TokenReader
import com.galberen.vpn.data.model.VpnState
import com.galberen.vpn.vpn.ProxyService
import com.galberen.vpn.vpn.VpnManager
import com.galberen.vpn.vpn.VpnConnectionTest
import com.galberen.vpn.data.cache.CacheManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import stubs.server.Device
import testing.TestApp
import kotlin.math.min

/** Home screen with the real HomeViewModel from Koin against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [VpnConnectionTest.ShadowTunBuilder::class])
class HomeScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * A getter rather than a stored value, so each access reads whatever server TestApp holds for
     * the running app.
     */
    private val server get() = TestApp.server!!
    /**
     * Resolves T from the global Koin context; the type comes from the call site, as in
     * koin<VpnManager>().
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /**
     * HomeScreen is the start destination, so its navigate calls reach real routes: "servers"
     * opens the server list, and "membership" shows text that a test can look for.
     */
    private fun showHome() = rule.setContent {
        val nav = rememberNavController()
        NavHost(nav, startDestination = "home") {
            composable("home") { HomeScreen(nav) }
            composable("servers") { ServersScreen(nav) }
            composable("membership") { Text("membership page") }
        }
    }

    /** Waits while letting the main looper's clock run, so delayed main-thread work comes due. */
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(30_000) {
        // Each poll moves the main looper's clock 50 ms ahead before checking, so delayed
        // main-thread work comes due; waitUntil fails after 30 s of real time if cond never holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); cond()
    }

    /**
     * assertExists is wrapped in runCatching, so a missing node means "not yet" instead of failing
     * the wait.
     */
    private fun waitForText(text: String, substring: Boolean = false) = waitFor {
        runCatching { rule.onNodeWithText(text, substring = substring).assertExists() }.isSuccess
    }

    /** Taps a point given in the 375x812 design the home image is laid out in. */
    private fun tapDesign(x: Float, y: Float) {
        rule.onRoot().performTouchInput {
            // The touch scope reports pixels; dividing by density gives the root size in dp.
            val w = width / density
            val h = height / density
            // The design is scaled uniformly by the smaller ratio so it fits; for a 411x891 dp
            // root, s = min(1.096, 1.097) = 1.096, so the width fills.
            val s = min(w / 375f, h / 812f)
            // The scaled design is centred, so half the leftover space is added on each axis; with
            // s = 1.096 the x margin is 0 and the y margin is about 0.5 dp, so design point (189,
            // 510) lands near (207, 559.5) dp before it is converted back to pixels.
            click(Offset(((w - 375f * s) / 2 + x * s) * density, ((h - 812f * s) / 2 + y * s) * density))
        }
    }

    /**
     * The notice dialog appears on start and covers the screen, so tests that tap or check the
     * screen beneath it wait for it and press its 确定 button first.
     */
    private fun dismissNotice() {
        waitForText("Welcome")
        rule.onNodeWithText("确定").performClick()
        rule.waitForIdle()
    }

    /** Registers this device and returns its account on the server, as a previous start would (its cached status since run out). */
    private fun registeredAccount() = runBlocking { koin<AuthRepository>().registerDevice() }
        .let { CacheManager.clearUserCache(); server.accounts.values.single() }

    @Test
    fun firstStartRegistersDeviceThenShowsSelectedServerWithFlag() {
        showHome()
        // Registration counts as done only when the server holds exactly one account and a
        // non-empty token is stored locally, so the wait also covers the app saving the token it
        // got back.
        waitFor { server.accounts.size == 1 && runBlocking { TokenReader(koin<PrefsStore>()).read() }.isNotEmpty() }
        dismissNotice()
        // Servers are loaded with the new token; the first free line is picked and shown with its flag.
        waitForText("United States")
        // The flag image is found by its content description, which is the country name.
        rule.onNodeWithContentDescription("United States").assertExists()
        // A freshly registered account shows neither the device-limit warning nor the expiry
        // warning.
        rule.onNodeWithText("Device limit exceeded", substring = true).assertDoesNotExist()
        rule.onNodeWithText("到期", substring = true).assertDoesNotExist()
    }

    @Test
    fun notificationShowsOnceAndDismissMarksItRead() {
        showHome()
        // Waits for the notice's body rather than its title, then closes it by hand instead of
        // through dismissNotice.
        waitForText("This is the test backend.")
        rule.onNodeWithText("确定").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Welcome").assertDoesNotExist()
        // Marking the notice read is saved apart from closing the dialog, so the test waits until
        // NotificationReadMatcher reports it read.
        waitFor { runBlocking { NotificationReadMatcher(koin(), 1).read() } }
        // A later check finds it read and leaves it shut.
        runBlocking { koin<HomeViewModel>().checkNotification() }
        rule.waitForIdle()
        rule.onNodeWithText("Welcome").assertDoesNotExist()
    }

    @Test
    fun connectAndDisconnectThroughVpnPermission() {
        val vpn = koin<VpnManager>()
        // A non-null prepare result makes VpnService.prepare report that consent is still needed,
        // so the tap must launch the consent intent.
        ShadowVpnService.setPrepareResult(Intent("android.net.VpnService.PREPARE"))
        showHome()
        dismissNotice()
        waitForText("United States")
        // The design point of the connect control.
        tapDesign(189f, 510f)
        // The system consent screen is asked for; nothing connects before it answers.
        val activity = shadowOf(rule.activity)
        val request = activity.nextStartedActivityForResult
        assertEquals("android.net.VpnService.PREPARE", request.intent.action)
        // Nothing starts before consent; the state stays DISCONNECTED while the request is open.
        assertEquals(VpnState.DISCONNECTED, vpn.vpnState.value)
        // Clearing the prepare result means any later prepare call finds consent granted;
        // RESULT_OK then answers the request as the consent screen would.
        ShadowVpnService.setPrepareResult(null)
        activity.receiveResult(request.intent, Activity.RESULT_OK, null)
        // Any state other than DISCONNECTED shows that the connect request went out; the selected
        // server must be the one it used.
        waitFor { vpn.vpnState.value != VpnState.DISCONNECTED }
        assertEquals("United States", vpn.currentServer.value?.countryName)
        // The VPN service takes the connect request and reports back.
        val start = shadowOf(rule.activity.application).nextStartedService
        assertEquals(ProxyService.ACTION_CONNECT, start.action)
        // Robolectric records the started service but does not run it, so ProxyService is built
        // with the captured intent and given start id 1.
        val service = Robolectric.buildService(ProxyService::class.java, start).create().startCommand(0, 1)
        waitFor { vpn.vpnState.value == VpnState.CONNECTED }
        rule.onNodeWithContentDescription("Connected").assertExists()
        // By the ring: the state, the line's region and the running time.
        waitForText("已连接")
        rule.onNodeWithText("美国").assertExists()
        // The prefix "00:00:0" matches the timer's first ten seconds.
        waitForText("00:00:0", substring = true)
        Thread.sleep(800) // the tap handler ignores taps within 700 ms of the last one
        tapDesign(189f, 510f)
        val stop = shadowOf(rule.activity.application).nextStartedService
        assertEquals(ProxyService.ACTION_DISCONNECT, stop.action)
        // The disconnect intent goes to the same service instance, start id 2, so it stops the
        // connection that instance started.
        service.withIntent(stop).startCommand(0, 2)
        waitFor { vpn.vpnState.value == VpnState.DISCONNECTED }
        rule.onNodeWithContentDescription("Connected").assertDoesNotExist()
        rule.onNodeWithText("已连接").assertDoesNotExist()
        rule.onNodeWithText("美国").assertDoesNotExist()
        // The server's usage log for this device has both ends.
        waitFor { server.usage.singleOrNull()?.disconnected_at != null }
        assertEquals("robolectric-device", server.usage.single().device_id)
    }

    @Test
    fun tappingServerAreaOpensServerList() {
        showHome()
        dismissNotice()
        // The design point of the server area, which navigates to the "servers" route and its list
        // title.
        tapDesign(187f, 668f)
        waitForText("线路列表")
    }

    @Test
    fun membershipExpiringSoonShowsWarning() {
        // Level 2 with 2 days and 1 hour left; the extra hour keeps the remaining time above two
        // whole days while the test runs.
        registeredAccount().apply { levelId = 2; expireAt = System.currentTimeMillis() + 2 * 86_400_000L + 3_600_000L }
        showHome()
        waitForText("您的会员将在 2 天后到期", substring = true)
    }

    @Test
    fun membershipExpiryInSpaceSeparatedFormShowsWarning() {
        registeredAccount().apply { levelId = 2; expireAt = System.currentTimeMillis() + 2 * 86_400_000L + 3_600_000L }
        // Fetches the status with forceRefresh, so the server's new expiry is used rather than a
        // cached one.
        val user = runBlocking { koin<AuthRepository>().fetchUserStatus(forceRefresh = true) }.getOrThrow()
        // Instant.parse requires the server's expireAt to be ISO-8601 and throws otherwise; the
        // same moment is then written as "yyyy-MM-dd HH:mm:ss" in the default time zone.
        val at = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Instant.parse(user.expireAt).toEpochMilli())
        // The reformatted status goes back into the user-status cache, so the screen that starts
        // next can read the space-separated form.
        CacheManager.set(CacheManager.Key.USER_STATUS, user.copy(expireAt = at), CacheManager.Duration.SHORT)
        showHome()
        waitForText("您的会员将在 2 天后到期", substring = true)
    }

    @Test
    fun membershipWithTimeLeftShowsNoWarning() {
        // With 30 days left, the screen loads normally but no expiry text appears.
        registeredAccount().apply { levelId = 2; expireAt = System.currentTimeMillis() + 30 * 86_400_000L }
        showHome()
        dismissNotice()
        waitForText("United States")
        rule.onNodeWithText("到期", substring = true).assertDoesNotExist()
    }

    @Test
    fun deviceOverTheLimitShowsWarning() {
        // A free account allows one device; a second one puts it over the limit.
        registeredAccount().apply { devices += Device(99, id, "other-device", System.currentTimeMillis()) }
        // The account on the server now lists two devices, so the warning reads 2 of 1.
        showHome()
        waitForText("Device limit exceeded: 2 of 1", substring = true)
    }
}
