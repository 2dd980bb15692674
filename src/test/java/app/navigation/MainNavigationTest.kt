/*
 * Launches MainActivity through ActivityScenario, as a launcher would, and follows navigation from
 * the splash through login or home, the bottom bars, profile routes and the update dialog.
 * freshDevice fixes ANDROID_ID and clears the DataStore preferences and the cache before each
 * test, so each start behaves as a fresh install unless the test seeds a token or account first;
 * close ends the activity afterwards. Most tests first record a recent skip time so the optional
 * update dialog does not cover the screen; only the update test leaves that out. Waits advance the
 * main looper by 50 ms per poll so delayed work on it runs.
 */
package app.navigation

import android.content.Context
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.auth.AuthRepository
import app.prefs.PrefsStore
import app.prefs.TokenReader
import app.prefs.dataStore
import com.galberen.vpn.data.cache.CacheManager
import com.galberen.vpn.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.TestApp
import java.time.Duration

/** The app started as the launcher starts it: MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainNavigationTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Cast to TestApp; this fails if the test application is another class.
     */
    private val app: TestApp = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun freshDevice() = runBlocking {
        // A known ANDROID_ID lets the tests match the device id the server records for a token.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-n1")
        app.dataStore.edit { it.clear() }
        CacheManager.clear()
    }

    @After
    fun close() { scenario?.close() }

    /** An optional update skipped just now is not offered, so the dialog stays away. */
    private fun skipUpdate() = app.getSharedPreferences("update_prefs", Context.MODE_PRIVATE).edit()
        .putLong("skip_timestamp", System.currentTimeMillis()).commit()

    /**
     * Kept so close() can end it after the test.
     */
    private fun start() { scenario = ActivityScenario.launch(MainActivity::class.java) }

    private fun waitText(text: String) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** Taps tap area [index] of the 4 laid over the (only) navigation bar on screen. */
    private fun tapBar(index: Int) {
        // Waits until exactly one bar is present, since the single-node lookup below fails while
        // two are on screen.
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.onAllNodesWithContentDescription("Navigation").fetchSemanticsNodes().size == 1
        }
        compose.onNodeWithContentDescription("Navigation").performTouchInput {
            // Splits the bar into four equal slots and taps the centre of slot index: index 0
            // lands at 1/8 of the width, index 3 at 7/8.
            click(Offset(width * (2 * index + 1) / 8f, height / 2f))
        }
    }

    /**
     * Goes through the dispatcher, so registered back callbacks run as they would for the system
     * back key.
     */
    private fun back() = scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun newInstallGoesFromSplashToHomeWithItsOwnToken() {
        skipUpdate()
        start()
        waitText("United States")
        // Reads the saved token and asks the server which device it belongs to; getValue fails if
        // the server never issued that token.
        val token = runBlocking { TokenReader(GlobalContext.get().get<PrefsStore>()).read() }
        assertEquals("device-n1", TestApp.server!!.tokens.getValue(token).deviceId)
    }

    @Test
    fun tokenTheServerRefusesGoesFromSplashToLoginThenHome() {
        skipUpdate()
        runBlocking {
            // Creates the account on the server before the app starts; getOrThrow fails the setup
            // if registration fails.
            GlobalContext.get().get<AuthRepository>().register("bob", "secret1").getOrThrow()
            // Replaces the saved token with one the server does not know, so the splash check is
            // refused.
            app.dataStore.edit { it[PrefsStore.tokenKey] = "stale-token" }
        }
        start()
        // The welcome login opens on the existing-account form.
        waitText("确认登录")
        // Fields in layout order: the first takes the account, the second the password.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("bob")
        fields[1].performTextInput("secret1")
        compose.onNodeWithText("确认登录").performClick()
        waitText("United States")
        // The profile shows the account and, behind the eye, the password typed at login.
        tapBar(3)
        waitText("bob")
        compose.onNodeWithContentDescription("显示密码").performClick()
        waitText("secret1")
        compose.onNodeWithContentDescription("隐藏密码").performClick()
        // secret1 has 7 characters yet the hidden form shows 8 bullets, so the mask does not
        // reveal the length.
        waitText("••••••••")
    }

    @Test
    fun tokenTheServerRefusesThenRegisterBindsANewAccountToThisDevice() {
        skipUpdate()
        val server = TestApp.server!!
        runBlocking { GlobalContext.get().get<AuthRepository>().registerDevice().getOrThrow() }
        // This device was removed from its account's device list, so the kept token is refused.
        server.accounts.values.single().devices.clear()
        server.tokens.clear()
        start()
        waitText("确认登录")
        compose.onNodeWithText("注册").performClick()
        val fields = compose.onAllNodes(hasSetTextAction())
        // Account, password and its confirmation, in field order.
        listOf("carol", "secret1", "secret1").forEachIndexed { i, v -> fields[i].performTextInput(v) }
        compose.onNodeWithText("确认注册").performClick()
        waitText("United States")
        val device = server.tokens.getValue(runBlocking { TokenReader(GlobalContext.get().get<PrefsStore>()).read() })
        assertEquals("device-n1", device.deviceId)
        // The device must now be bound to the newly registered account.
        assertEquals("carol", server.accounts.getValue(device.userId).account)
    }

    @Test
    fun bottomBarSwitchesTabsAndBackReturns() {
        skipUpdate()
        start()
        waitText("United States")
        tapBar(2) // home's own bar: settings
        waitText("代理模式")
        tapBar(1) // gradient bar: profile
        waitText("我的设备")
        compose.onNodeWithText("我的设备").performClick()
        // Back from 设备管理 must return to the profile list, not to home.
        waitText("设备管理")
        back()
        waitText("我的设备")
        tapBar(0) // gradient bar: home
        waitText("United States")
    }

    @Test
    fun profileRoutesOpenTheirScreensAndBackReturns() {
        skipUpdate()
        start()
        waitText("United States")
        tapBar(3) // home's own bar: profile
        // Each pair is the entry text to tap and a text proving its screen opened; back returns to
        // the profile before the next entry.
        val entries = listOf(
            "邀请好友获得奖励" to "一键邀请好友领取会员", "免费抽会员" to "试试运气",
            "在线客服" to "Hi, how can we help?", "使用记录" to "本月流量使用",
        )
        for ((entry, screen) in entries) {
            waitText(entry)
            compose.onNodeWithText(entry).performClick()
            waitText(screen)
            back()
        }
        waitText("我的设备")
        compose.onNodeWithContentDescription("Membership Banner").performClick()
        // The banner opens the membership screen, whose plans include VIP Yearly.
        waitText("VIP Yearly")
        back()
        tapBar(3) // gradient bar: sites
        waitText("Example Search")
    }

    @Test
    fun updateDialogShowsAndDismissKeepsTheRoute() {
        // No skipUpdate here, so the optional update the server offers is shown.
        start()
        waitText("United States")
        waitText("发现新版本 1.2.0")
        compose.onNodeWithText("稍后再说").performClick()
        // Two seconds of looper time let the dismissal and any delayed work finish before the
        // dialog is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodesWithText("发现新版本 1.2.0").fetchSemanticsNodes().size)
        compose.onNodeWithText("United States").assertExists()
        // The skip is recorded, so the next tab change does not offer the update again.
        tapBar(2)
        waitText("代理模式")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodesWithText("发现新版本 1.2.0").fetchSemanticsNodes().size)
    }
}
