/*
 * Robolectric UI tests that drive loginScreen and check the screen, the server's stored accounts,
 * and the saved token and credentials. Each test opens the screen in register or login mode and
 * types into the text fields by position. It then clicks a confirm button and polls until a
 * message appears or the success callback sets succeeded. Repositories come from Koin, and the
 * server is the one TestApp holds.
 */
package app.auth3

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import app.auth.AuthRepository
import app.prefs.AccountReader
import app.prefs.PasswordReader
import app.prefs.PrefsStore
import app.prefs.TokenReader
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import testing.TestApp
import java.util.concurrent.TimeUnit

/** Welcome screen (register / login) with the app's repositories against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Non-null asserted; tests fail at once if TestApp has no server.
     */
    private val server get() = TestApp.server!!

    /**
     * Set only by loginScreen's success callback; never reset within a test, since JUnit creates a
     * new instance for each test.
     */
    private var succeeded = false

    private fun open(existing: Boolean) = compose.setContent {
        loginScreen(rememberNavController(), koinInject(), koinInject(), koinInject(), existing) { succeeded = true }
    }

    /**
     * Polls for up to 15 seconds. Each poll idles the main looper for 100 ms so queued main-thread
     * work, such as coroutine continuations, can run before the text is checked.
     */
    private fun waitText(text: String) = compose.waitUntil(15_000) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** Types into the account, password and (when registering) confirmation fields in order. */
    private fun type(vararg values: String) {
        val fields = compose.onAllNodes(hasSetTextAction())
        // An empty string skips that field, so a later call can fill only the password fields and
        // keep the account typed earlier.
        values.forEachIndexed { i, v -> if (v.isNotEmpty()) fields[i].performTextInput(v) }
    }

    private fun token() = runBlocking { TokenReader(GlobalContext.get().get<PrefsStore>()).read() }

    private fun saved() = GlobalContext.get().get<PrefsStore>().let { runBlocking { AccountReader(it).read() to PasswordReader(it).read() } }

    @Test
    fun registerRefusesEmptyFieldsAndMismatchWithoutSending() {
        // Three failing submits in a row (empty account, then missing password, then mismatched
        // passwords), each checked by its message.
        open(existing = false)
        compose.onNodeWithText("确认注册").performClick()
        waitText("请输入账号")
        type("alice")
        compose.onNodeWithText("确认注册").performClick()
        waitText("请输入密码")
        type("", "secret1", "secret2")
        compose.onNodeWithText("确认注册").performClick()
        waitText("密码不一致")
        // Nothing reached the server: not even a device was registered.
        assertTrue(server.accounts.isEmpty())
        assertFalse(succeeded)
    }

    @Test
    fun registerBindsANewAccountAndKeepsTheToken() {
        open(existing = false)
        type("alice", "secret1", "secret1")
        compose.onNodeWithText("确认注册").performClick()
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); succeeded }
        assertEquals("alice", server.accounts.values.single().account)
        assertTrue(token().isNotEmpty())
    }

    @Test
    fun registerWhileTheServerIsUnreachableKeepsTheToken() {
        // Registering a device first gives a stored token to compare after the failed call.
        runBlocking { GlobalContext.get().get<AuthRepository>().registerDevice().getOrThrow() }
        val kept = token()
        server.stop()
        open(existing = false)
        type("alice", "secret1", "secret1")
        compose.onNodeWithText("确认注册").performClick()
        compose.waitUntil(15_000) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            // The failure text from the network layer is matched by substring.
            compose.onAllNodesWithText("Failed to connect", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        assertFalse(succeeded)
        assertEquals(kept, token())
    }

    @Test
    fun loginWithWrongPasswordShowsServerMessageThenSucceeds() {
        runBlocking {
            GlobalContext.get().get<AuthRepository>().register("bob", "secret1").getOrThrow()
            // Seeds different saved credentials so the test can tell whether a failed login
            // overwrote them.
            GlobalContext.get().get<PrefsStore>().apply { setAccount("old"); setPassword("old-pw") }
        }
        val before = token()
        open(existing = true)
        type("bob", "wrong-pw")
        compose.onNodeWithText("确认登录").performClick()
        waitText("Wrong account or password")
        assertFalse(succeeded)
        // A rejected login leaves the saved account and password untouched.
        assertEquals("old" to "old-pw", saved())

        // Switching tabs clears the fields, so both are typed again.
        compose.onNodeWithText("注册").performClick()
        compose.onNodeWithText("登录").performClick()
        type("bob", "secret1")
        compose.onNodeWithText("确认登录").performClick()
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); succeeded }
        // Success must replace the token and save the typed account and password.
        val after = token()
        assertTrue(after.isNotEmpty() && after != before)
        assertEquals("bob" to "secret1", saved())
    }
}
