/*
 * Runs ChatScreen with the ChatViewModel from Koin against TestApp's server and checks both the
 * screen's text and the chats and messages the server stores. Each test starts from signIn, which
 * registers the device, builds the screen and waits for the greeting. The counts asserted later
 * are relative to the one chat and one message that exist at that point.
 */
package app.chat.ui

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.auth.AuthRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import testing.TestApp
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val server get() = TestApp.server!!
    private lateinit var viewModel: ChatViewModel

    @Before
    fun signIn() {
        // Registering first gives the app a session on the server before the view model is taken
        // from Koin and loads the chat.
        runBlocking { GlobalContext.get().get<AuthRepository>().registerDevice() }
        viewModel = GlobalContext.get().get()
        compose.setContent { ChatScreen(onBack = {}, viewModel = viewModel) }
        waitText("Hi, how can we help?")
    }

    /** 推进主线程时钟（视图模型里的 delay），直到文字出现 */
    private fun waitText(text: String) = compose.waitUntil(30_000) {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        // A substring match, so a message text inside a longer line also counts.
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun send(text: String) {
        compose.onNodeWithText("请输入您的问题...").performTextInput(text)
        compose.onNodeWithContentDescription("发送").performClick()
    }

    @Test
    fun openingChatCreatesSessionAndShowsMessages() {
        assertEquals(1, server.chats.size)
        assertEquals(1, server.messages.size)
    }

    @Test
    fun sendingAddsMessageAndReplyButEmptyIsNotSent() {
        // Clicking send with an empty field must not add a message: the server count stays at the
        // greeting's 1.
        compose.onNodeWithContentDescription("发送").performClick()
        compose.waitForIdle()
        assertEquals(1, server.messages.size)

        send("VPN连不上")
        waitText("Try another line")
        compose.onNodeWithText("VPN连不上").assertExists()
        // 3 = the greeting, the sent text and the reply.
        assertEquals(3, server.messages.size)
    }

    @Test
    fun transferToAgentReachesServer() {
        compose.onNodeWithText("转人工").performClick()
        waitText("You are in the queue for a support agent.")
        // Only requires the status to leave "bot"; the exact new status is not checked.
        assertTrue(server.chats.single().status != "bot")
    }

    @Test
    fun failedSendShowsErrorThenClearsForRetry() {
        // With the server stopped the send request fails, which is what sets uiState.error.
        server.stop()
        send("换设备")
        compose.waitUntil(30_000) { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); viewModel.uiState.value.error != null }
        // Waits for the error text the view model produced to appear on screen, whatever its
        // wording.
        waitText(viewModel.uiState.value.error!!)
        assertEquals(1, server.messages.size)
        // 提示过后清除错误，可重新发送
        compose.waitUntil(30_000) { ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); viewModel.uiState.value.error == null }
        // Once the error clears, the sending flag must be off too, so the user can send again.
        assertFalse(viewModel.uiState.value.isSending)
    }
}
