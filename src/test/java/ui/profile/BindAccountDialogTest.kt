/*
 * Shows the bind-account dialog alone, with onBind passed to ProfileViewModel.bindAccount the way
 * the profile screen passes it. Before each test, open registers the device, so the server holds
 * exactly one account. fill types into the three text fields in order and presses the bind button.
 * One test waits for bindSuccess and checks the account name on the server. The other checks two
 * refusals made on the device and then confirms the server account is still unnamed.
 */
package ui.profile

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.auth.AuthRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.compose.koinViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import testing.TestApp
import java.util.concurrent.TimeUnit

/** The profile's bind-account dialog, wired to the real ProfileViewModel as profileScreen wires it. */
@RunWith(RobolectricTestRunner::class)
class BindAccountDialogTest {
    @get:Rule
    val compose = createComposeRule()

    private val server get() = TestApp.server!!

    private lateinit var vm: ProfileViewModel

    @Before
    fun open() {
        // Registration must finish before the dialog appears, so the single server account exists
        // when binding is tried.
        runBlocking { GlobalContext.get().get<AuthRepository>().registerDevice().getOrThrow() }
        compose.setContent {
            vm = koinViewModel()
            showBindAccountDialog(onDismiss = {}, onBind = { a, p, code -> vm.bindAccount(a, p, code) }, isBinding = false)
        }
    }

    private fun fill(account: String, password: String, confirm: String) {
        // The fields are taken in composition order, which must be account, password, then
        // confirmation.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput(account)
        fields[1].performTextInput(password)
        fields[2].performTextInput(confirm)
        compose.onNodeWithText("确认绑定").performClick()
    }

    @Test
    fun bindsThisDeviceToTheAccount() {
        fill("carol", "secret1", "secret1")
        // bindSuccess in the view model's state is the signal; the name is then read from the
        // server account.
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); vm.uiState.value.bindSuccess }
        assertEquals("carol", server.accounts.values.single().account)
    }

    @Test
    fun shortAccountAndMismatchAreRefusedLocally() {
        // "ca" has 2 characters, below the 4 to 16 the error message names.
        fill("ca", "secret1", "secret1")
        compose.onAllNodesWithText("账号需4-16位").fetchSemanticsNodes().isNotEmpty().let(::check)
        // Typing adds to the existing text, so the account becomes "carol" and the confirmation
        // below becomes "secret1x", which no longer matches.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("rol")
        compose.onAllNodes(hasSetTextAction())[2].performTextInput("x")
        compose.onNodeWithText("确认绑定").performClick()
        compose.onAllNodesWithText("两次密码不一致").fetchSemanticsNodes().isNotEmpty().let(::check)
        // Gives any request that might have been sent time to run before checking that the server
        // account still has no name.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertNull(server.accounts.values.single().account)
    }
}
