package ui.profile

import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performClick
import app.auth.AuthRepository
import com.galberen.vpn.data.api.ApiService
import com.galberen.vpn.data.api.DeviceRegisterRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import testing.TestApp
import java.util.concurrent.TimeUnit

/**
 * The profile's "填写邀请码" dialog, built from the same parts and states as profileScreen builds it.
 * (Opened over the whole profile screen, its text field keeps Robolectric's Compose from going idle.)
 */
@RunWith(RobolectricTestRunner::class)
class InviteCodeDialogTest {
    @get:Rule
    val compose = createComposeRule()

    private val server get() = TestApp.server!!

    private fun waitText(text: String) = compose.waitUntil(15_000) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun emptyCodeIsRefusedUnknownCodeShowsServerMessageKnownCodeIsAccepted() {
        runBlocking { GlobalContext.get().get<AuthRepository>().registerDevice().getOrThrow() }
        val friendCode = runBlocking {
            GlobalContext.get().get<ApiService>().registerDevice(DeviceRegisterRequest("friend-device")).body()!!.data!!.user.inviteCode!!
        }
        compose.setContent {
            val visible = remember { mutableStateOf(true) }
            if (visible.value) {
                val apiService = koinInject<ApiService>()
                val code = remember { mutableStateOf("") }
                val saving = remember { mutableStateOf(false) }
                val message = remember { mutableStateOf("") }
                val scope = rememberCoroutineScope()
                AlertDialog(
                    onDismissRequest = {},
                    confirmButton = { ProfileSaveButtonContent(scope, code, saving, apiService, message, visible)() },
                    dismissButton = { ProfileCancelButtonContent(visible, saving) },
                    title = { InviteCodeDialogTitle() },
                    text = { ProfileInputFieldsContent(code, message, saving)() }
                )
            }
        }
        waitText("填写邀请码")
        compose.onNodeWithText("确认").assertIsNotEnabled()
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("   ")
        compose.onNodeWithText("确认").assertIsNotEnabled()

        field.performTextClearance()
        field.performTextInput("NOPE42")
        compose.onNodeWithText("确认").assertIsEnabled().performClick()
        waitText("Invite code not found")
        assertEquals(0, server.invites.size)

        field.performTextClearance()
        field.performTextInput(friendCode)
        compose.onNodeWithText("确认").performClick()
        waitText("邀请码使用成功，奖励已发放！")
        assertEquals(1, server.invites.size)
    }
}
