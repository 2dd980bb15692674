/*
 * Shows profileScreen in a NavHost whose other routes each show "<route> page", so reaching a page
 * can be checked by its text. Before each test, open registers the device and gives the server
 * account the name "dave", level 2 and an expiry one minute short of five days. It then waits for
 * the name to appear. The tests read the membership banner, visit each menu entry and come back,
 * and try empty, unknown and valid invite codes.
 */
package ui.profile

import androidx.compose.material3.Text
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.auth.AuthRepository
import com.galberen.vpn.data.api.ApiService
import com.galberen.vpn.data.api.DeviceRegisterRequest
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
import testing.TestApp
import java.util.concurrent.TimeUnit

/** Profile tab with the real ProfileViewModel from Koin against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
// Height only: a width qualifier over 320dp makes a dialog with a text field never idle (robolectric#8460).
@Config(qualifiers = "h891dp")
class ProfileScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val server get() = TestApp.server!!

    /**
     * Set inside setContent and used later to pop back from a page.
     */
    private lateinit var nav: NavHostController

    @Before
    fun open() {
        runBlocking { GlobalContext.get().get<AuthRepository>().registerDevice().getOrThrow() }
        server.accounts.values.single().apply {
            account = "dave"
            levelId = 2
            // Just under five days left, and the banner is expected to read 5, so a part day
            // counts as a whole one.
            expireAt = System.currentTimeMillis() + 5 * 86_400_000L - 60_000L
        }
        compose.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "profile") {
                composable("profile") { profileScreen(nav, koinViewModel()) }
                // Each stub page's text names its route, such as "invite page".
                for (route in listOf("membership", "invite", "lottery", "chat", "devices")) {
                    composable(route) { Text("$route page") }
                }
            }
        }
        waitText("dave")
    }

    private fun waitText(text: String) = compose.waitUntil(15_000) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun showsAccountMembershipAndDaysLeft() {
        compose.onNodeWithText("切换账号").assertExists()
        // VIP level and 5 days left: the banner counts down in days.
        compose.onNodeWithText("5").assertExists()
        // The count and its unit are separate text nodes.
        compose.onNodeWithText("天").assertExists()
    }

    @Test
    fun menuEntriesOpenTheirPages() {
        val entries = listOf(
            "邀请好友获得奖励" to "invite page", "免费抽会员" to "lottery page",
            "在线客服" to "chat page", "我的设备" to "devices page",
        )
        for ((entry, page) in entries) {
            compose.onNodeWithText(entry).performClick()
            waitText(page)
            // popBackStack has to run on the UI thread; the next step waits for the entry to
            // appear again before the following click.
            compose.runOnUiThread { nav.popBackStack() }
            waitText(entry)
        }
        // The banner has no text of its own to match, so it is found by content description.
        compose.onNodeWithContentDescription("Membership Banner").performClick()
        waitText("membership page")
    }

    @Test
    fun inviteCodeEmptyIsRefusedUnknownShowsServerMessageKnownIsAccepted() {
        // Registers a second device straight through ApiService to get another account's invite
        // code; the chain of !! fails the test if any part of the response is missing.
        val friendCode = runBlocking {
            GlobalContext.get().get<ApiService>().registerDevice(DeviceRegisterRequest("friend-device")).body()!!.data!!.user.inviteCode!!
        }
        compose.onNodeWithText("填写邀请码").performClick()
        waitText("确认")
        // With the field empty, the confirm button is disabled.
        compose.onNodeWithText("确认").assertIsNotEnabled()
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("   ")
        // Spaces alone keep it disabled, so blank input counts as empty.
        compose.onNodeWithText("确认").assertIsNotEnabled()

        field.performTextClearance()
        field.performTextInput("NOPE42")
        // An unknown code enables the button; the server's error message is shown and no invite is
        // stored.
        compose.onNodeWithText("确认").assertIsEnabled().performClick()
        waitText("Invite code not found")
        assertEquals(0, server.invites.size)

        field.performTextClearance()
        field.performTextInput(friendCode)
        compose.onNodeWithText("确认").performClick()
        waitText("邀请码使用成功，奖励已发放！")
        // A real code is accepted and the server records exactly one invite.
        assertEquals(1, server.invites.size)
    }
}
