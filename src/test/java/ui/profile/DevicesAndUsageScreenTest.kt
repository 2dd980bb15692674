/*
 * Tests DevicesScreen and UsageScreen with their Koin view models against the StubServer. Before
 * each test, login registers the device and keeps the single server account in account. Tests
 * change that account's level, expiry, devices or usage rows on the server before composing. They
 * then wait for exact counts of text nodes while advancing the main looper. count matches whole
 * texts unless substring is passed, and waitCount always matches whole texts.
 */
package ui.profile

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import app.auth.AuthRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.compose.koinViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.server.Account
import stubs.server.Device
import stubs.server.UsageLog
import testing.TestApp
import java.time.Instant
import java.util.concurrent.TimeUnit

/** Devices and usage screens with their real view models from Koin against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DevicesAndUsageScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val server get() = TestApp.server!!

    /**
     * Tests set fields on this object and expect the screens to show them, so it must be the
     * object held in server.accounts.
     */
    private lateinit var account: Account

    @Before
    fun login() {
        runBlocking { GlobalContext.get().get<AuthRepository>().registerDevice().getOrThrow() }
        account = server.accounts.values.single()
    }

    private fun count(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().size

    /**
     * Polls every 100 ms of looper time until exactly n nodes carry the text; a count that
     * overshoots fails the same way as one that never arrives.
     */
    private fun waitCount(text: String, n: Int) = compose.waitUntil(15_000) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        count(text) == n
    }

    /**
     * Opens the devices screen with a fresh view model from Koin.
     */
    private fun openDevices() = compose.setContent { DevicesScreen(rememberNavController(), koinViewModel()) }

    @Test
    fun listsDevicesRemovesOneAfterConfirmAndLocksSlotsPastTheLimit() {
        // A VIP member may use 3 devices: this one, one other, and one slot left locked.
        account.levelId = 2
        account.expireAt = System.currentTimeMillis() + 10 * 86_400_000L
        // The second device gets a display name so its row can be found by text.
        account.devices += Device(900, account.id, "other-device", System.currentTimeMillis()).apply { name = "Other Phone" }
        openDevices()
        waitCount("Other Phone", 1)
        assertEquals(1, count("（本机）", substring = true))
        // Of the 3 slots, 2 are in use, so exactly one is shown as locked.
        assertEquals(1, count("（未解锁）"))

        // At this point only the other device's row has a remove button, so the match is unique.
        compose.onNodeWithText("移除").performClick()
        compose.onNodeWithText("移除设备").assertExists()
        // Once the dialog opens, "移除" appears both on the row and on the dialog button, so the
        // match is limited to nodes inside a dialog.
        compose.onNode(hasText("移除") and hasAnyAncestor(isDialog())).performClick()
        waitCount("Other Phone", 0)
        // The list [false] means exactly one device is left, and it is not the removed one.
        assertEquals(listOf(false), account.devices.map { it.deviceId == "other-device" })
        // The freed slot is now shown as locked too, which makes 2 locked slots.
        waitCount("（未解锁）", 2)
    }

    @Test
    fun freeUserHasNoSpareSlotAndIsOfferedMembership() {
        // Free accounts allow 1 device, which this one takes; the tip offers membership instead.
        openDevices()
        // The single free slot is taken by this device, so the membership tip appears instead of a
        // locked slot.
        waitCount("购买会员", 1)
        assertEquals(0, count("（未解锁）"))
    }

    @Test
    fun usageShowsTrafficStatsAndLogs() {
        server.usage += UsageLog(901, account.id, "d", 1, "Free Line 1", "vless", Instant.now().toString()).apply {
            // 5 MiB of download and 125 s of use; 125 s is expected to be shown as 2分5秒.
            traffic_down = 5L * 1024 * 1024
            duration = 125
        }
        compose.setContent { UsageScreen(rememberNavController(), koinViewModel()) }
        waitCount("Free Line 1", 1)
        assertEquals(1, count("本月流量使用"))
        // The stored protocol "vless" is shown with a capital first letter.
        assertEquals(1, count("Vless"))
        assertEquals(1, count("2分5秒"))
        assertEquals(0, count("暂无使用记录"))
    }

    @Test
    fun usageWithoutLogsShowsTheEmptyItem() {
        compose.setContent { UsageScreen(rememberNavController(), koinViewModel()) }
        waitCount("本月流量使用", 1)
        assertEquals(1, count("暂无使用记录"))
    }
}
