/*
 * Composes UpdateRequiredDialog alone with a forced UpdateInfo and checks by text that the version
 * title and the update button show while the 稍后再说 button does not.
 */
package app.navigation

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.galberen.vpn.data.model.UpdateInfo
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A forced update offers no way to dismiss the dialog. */
@RunWith(RobolectricTestRunner::class)
class UpdateRequiredDialogTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun forcedUpdateHasNoDismissButton() {
        compose.setContent {
            // force = true is the case under test; onDismiss does nothing because the test only
            // looks at what is shown.
            UpdateRequiredDialog(UpdateInfo(needUpdate = true, force = true, latestVersion = "2.0.0"), onDismiss = {})
        }
        compose.onNodeWithText("发现新版本 2.0.0").assertExists()
        compose.onNodeWithText("立即更新").assertExists()
        compose.onNodeWithText("稍后再说").assertDoesNotExist()
    }
}
