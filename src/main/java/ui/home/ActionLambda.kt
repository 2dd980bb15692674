package ui.home

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import app.core.ReportQueue
import app.feature.user.NavRoutes
import app.prefs.PrefsStore
import com.galberen.vpn.data.model.Server
import com.galberen.vpn.data.model.UserDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import ui.profile.DevicesUiState
import androidx.navigation.NavController

/** `() -> Unit` click handlers shared by several screens; [actionType] selects the action
 *  and [first], [second] and [third] hold the captured values. */
class ActionLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val actionType: Int,
) : () -> Unit {
    /**
     * Delegates to perform so the object can be passed wherever a `() -> Unit` is expected.
     */
    override fun invoke() = perform()

    fun perform() {
        // Each branch casts first, second and third to fixed types, so an actionType paired with
        // the wrong values throws ClassCastException on click.
        when (actionType) {
            0 -> {  // Dismiss the membership warning; go renew if it has expired
                (first as HomeViewModel).mutableErrorMessage.value = null
                val info = second as MembershipWarningInfo
                // The warning is cleared first, so it closes whether or not the membership has
                // expired.
                if (info.isExpired) (third as NavController).navigate("membership")
            }
            1 -> {  // Share the invite text through a chooser
                // Only a null code falls back to the fixed invite text; an empty string is shared
                // as it is.
                val code = first as String?
                val inviteToShare = code ?: "我在用快翻VPN，速度超快！快来一起用吧！"
                val sendIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, inviteToShare)
                }
                // startActivity returns at once, so the callback runs before the user picks a
                // target app.
                val shareIntent = Intent.createChooser(sendIntent, "邀请好友")
                (second as Context).startActivity(shareIntent)
                (third as () -> Unit).invoke()  // onCompleted callback
            }
            2 -> {  // Copy the bound account, or the given text when there is none
                val clipboard = second as ClipboardManager
                val devicesState = third as State<DevicesUiState>
                // A bound state with an empty account still falls back to the given text.
                val textToCopy = if (devicesState.value.isBound && devicesState.value.boundAccount.isNotEmpty()) {
                    devicesState.value.boundAccount
                } else {
                    first as String
                }
                clipboard.setText(AnnotatedString(textToCopy))
            }
            3 -> {  // Copy the bound account, or the device id when there is none
                val clipboard = second as ClipboardManager
                val devicesState = third as State<DevicesUiState>
                val device = first as UserDevice
                val textToCopy = if (devicesState.value.isBound && devicesState.value.boundAccount.isNotEmpty()) {
                    devicesState.value.boundAccount
                } else {
                    device.deviceId
                }
                clipboard.setText(AnnotatedString(textToCopy))
            }
            4 -> {  // Connect to the server and go back home
                val viewModel = first as HomeViewModel
                (second as Server).let { viewModel.connectToServer(it) }
                (third as NavController).navigate("home", NavRoutes.homeNavOptions)
            }
            5 -> {  // Submit feedback and mark it as sent
                // With no ReportQueue instance the feedback is dropped, yet the sent flag below is
                // still set.
                ReportQueue.instance?.let { queue ->
                    val data = JSONObject()
                    data.put("issue_type", (first as MutableState<String>).value)
                    data.put("description", (second as MutableState<String>).value)
                    queue.enqueue("feedback", data)
                }
                (third as MutableState<Boolean>).value = true
            }
            else -> {  // Set the flag, then do the follow-up work in the background
                (second as MutableState<Boolean>).value = true
                // The flag is set before the preference write starts, so the UI changes even if
                // setStabilityGuideRead later fails.
                val scope = first as CoroutineScope
                scope.launch {
                    (third as PrefsStore).setStabilityGuideRead(true)
                }
            }
        }
    }
}
