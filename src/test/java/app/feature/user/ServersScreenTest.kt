/*
 * Shows ServersScreen as the start route of a NavHost that also holds HomeScreen and a plain
 * membership route, with view models and VpnManager from Koin and data from TestApp's server.
 * start registers the device, clears the user cache and can raise the account to a member before
 * the screen is composed, so the first load already sees that level. Tests then change server data
 * or tap lines and follow the effects: list contents, the member lock, navigation to home, and the
 * Intents the VPN manager sends to ProxyService. The last test feeds those Intents into a
 * Robolectric-built service to step its state through connecting, connected, disconnect and
 * reconnect.
 */
package app.feature.user

import android.os.Looper
import androidx.activity.ComponentActivity
import java.time.Duration
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.auth.AuthRepository
import com.galberen.vpn.data.model.VpnState
import com.galberen.vpn.vpn.ProxyService
import com.galberen.vpn.vpn.VpnManager
import com.galberen.vpn.vpn.VpnConnectionTest
import com.galberen.vpn.data.cache.CacheManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import testing.TestApp
import ui.home.HomeScreen
import ui.home.HomeViewModel

/** Server list against the stand-in server, with the real view models from Koin. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [VpnConnectionTest.ShadowTunBuilder::class])
class ServersScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val server get() = TestApp.server!!
    /**
     * Resolves T from the global Koin container, the same instances the screens receive.
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()
    private lateinit var nav: NavHostController

    /** Registered as a previous start would; [member] makes the account a paying member for 30 days. */
    private fun start(member: Boolean) {
        runBlocking { koin<AuthRepository>().registerDevice() }
        // Cleared so no user data cached by an earlier test decides the list or the member status.
        CacheManager.clearUserCache()
        // single() fails unless registration left exactly one account; 30 days is 30 × 86,400,000
        // ms = 2,592,000,000 ms from now.
        if (member) server.accounts.values.single().apply { levelId = 2; expireAt = System.currentTimeMillis() + 30 * 86_400_000L }
        rule.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "servers") {
                composable("home") { HomeScreen(nav) }
                composable("servers") { ServersScreen(nav) }
                composable("membership") { Text("membership page") }
            }
        }
    }

    /** Waits while letting the main looper's clock run, so delayed main-thread work comes due. */
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(30_000) {
        // Up to 30 s, with 50 ms of looper time per poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); cond()
    }

    private fun waitForText(text: String) = waitFor { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun listLoadsFreeAndMemberLinesWithFlags() {
        start(member = false)
        waitForText("Japan")
        rule.onNodeWithText("免费线路").assertExists()
        rule.onNodeWithText("United States").assertExists()
        rule.onNodeWithText("Singapore").assertExists()
        rule.onNodeWithText("会员线路").assertExists()
        // The flag image is found by its content description, which is the country name.
        rule.onNodeWithContentDescription("Japan").assertExists()
    }

    @Test
    fun pullToRefreshShowsLineAddedOnServer() {
        start(member = false)
        waitForText("Japan")
        // Copies the first line's JSON so only the listed fields differ; the screen does not show
        // it until a refresh, as the next assertion checks.
        server.servers += server.servers.first().deepCopy().apply {
            addProperty("id", 40); addProperty("name", "Free Line 2"); addProperty("country", "DE"); addProperty("country_name", "Germany")
        }
        rule.onNodeWithText("Germany").assertDoesNotExist()
        // Swipes from a quarter of the height down to the bottom edge to trigger pull-to-refresh.
        rule.onRoot().performTouchInput { swipeDown(startY = centerY / 2, endY = bottom) }
        waitForText("Germany")
        rule.onNodeWithContentDescription("Germany").assertExists()
    }

    @Test
    fun memberLineIsLockedForNonMembers() {
        start(member = false)
        waitForText("Japan")
        rule.onNodeWithText("Japan").performClick()
        waitForText("该线路仅限会员使用，开通会员后即可使用全部线路。")
        rule.onNodeWithText("去开通").performClick()
        waitForText("membership page")
        // The locked line must not have become the VPN manager's current server.
        assertEquals(null, koin<VpnManager>().currentServer.value)
    }

    @Test
    fun pickingServerSelectsItOnHomeAndReconnectsWhileConnected() {
        val vpn = koin<VpnManager>()
        // A null prepare result makes VpnService.prepare report that no consent dialog is needed,
        // so connecting goes straight to starting the service.
        ShadowVpnService.setPrepareResult(null) // VPN consent was given on an earlier start
        start(member = true)
        waitForText("Japan")
        rule.onNodeWithText("Japan").performClick()
        // Back on Home the picked line shows with its flag, and it connects.
        waitFor { nav.currentDestination?.route == "home" }
        waitForText("Japan")
        rule.onNodeWithContentDescription("Japan").assertExists()
        waitFor { vpn.vpnState.value == VpnState.CONNECTING }
        // The manager's start Intent is taken from the shadow application and delivered to a
        // ProxyService built by Robolectric; startCommand runs onStartCommand with start id 1.
        val service = Robolectric.buildService(ProxyService::class.java, shadowOf(rule.activity.application).nextStartedService)
            .create().startCommand(0, 1)
        waitFor { vpn.vpnState.value == VpnState.CONNECTED }
        // While connected, picking another line drops the tunnel and connects to the new one.
        rule.runOnUiThread { nav.navigate("servers") }
        waitForText("Singapore")
        rule.onNodeWithText("Singapore").performClick()
        val stop = shadowOf(rule.activity.application).nextStartedService
        // While connected, choosing another line must first send the disconnect action rather than
        // a new start.
        assertEquals(ProxyService.ACTION_DISCONNECT, stop.action)
        // The same service instance handles the stop, with start id 2.
        service.withIntent(stop).startCommand(0, 2)
        // The new line connects only once the old tunnel is down, and ends connected.
        waitFor { vpn.currentServer.value?.countryName == "Singapore" }
        val start = shadowOf(rule.activity.application).nextStartedService
        // The new start Intent must carry the chosen line's config, recognised by a substring of
        // that config text.
        assertTrue(start.getStringExtra(ProxyService.EXTRA_SERVER_CONFIG)!!.contains("stub-hy2-vip2"))
        service.withIntent(start).startCommand(0, 3)
        waitFor { vpn.vpnState.value == VpnState.CONNECTED }
        // A real sleep plus looper idling give any late state change time to arrive, so the state
        // is checked as stable and not merely reached once.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(VpnState.CONNECTED, vpn.vpnState.value)
        // The home view model resolved from Koin must also report the new line as selected.
        assertEquals("Singapore", koin<HomeViewModel>().uiState.value.selectedServer?.countryName)
    }
}
