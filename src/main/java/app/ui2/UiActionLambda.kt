/*
 * Packs many screen callbacks into one zero-argument function. The constructor fixes a kind code
 * plus two untyped slots, target and payload, and invoke casts those slots to whatever that kind
 * expects before doing its action. Callers must pair each kind with matching target and payload
 * types, because a mismatch fails with a ClassCastException when invoked, not when built. Actions
 * include opening update downloads, browser back handling, ViewModel state changes, clipboard
 * copies and navigation.
 */
package app.ui2

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.compose.DialogNavigator
import app.browser.BrowserState
import app.chat.ui.ChatViewModel
import androidx.lifecycle.viewModelScope
import app.data.app.UpdateRepository
import app.membership.ChainOption
import app.membership.MembershipViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import app.navigation.BottomBarTab
import app.ui.lottery.LotteryViewModel
import app.ui.sites.RefreshSitesLambda
import app.ui.sites.SitesViewModel
import com.galberen.vpn.data.model.Plan
import com.galberen.vpn.data.model.Site
import com.galberen.vpn.data.model.SiteCategory
import com.galberen.vpn.data.model.UpdateInfo
import com.galberen.vpn.data.model.UserDevice
import kotlinx.coroutines.launch
import org.koin.core.parameter.ParametersHolder
import ui.home.HomeViewModel
import ui.home.HotSpot
import ui.home.MembershipWarningInfo

/**
 * 按 kind 分派的界面回调；ADD_PARAMETER 返回参数持有者，其余返回 Unit。
 */
class UiActionLambda(val kind: Int, val target: Any?, val payload: Any?) : () -> Any? {
    /**
     * Puts the Context in target and the UpdateInfo in payload, which is the order the
     * UPDATE_DOWNLOAD branch casts them in.
     */
    constructor(info: UpdateInfo, context: Context) : this(UPDATE_DOWNLOAD, context, info)

    override fun invoke(): Any? {
        when (kind) {
            // This is the only branch that returns something other than Unit: the result of
            // ParametersHolder.add.
            ADD_PARAMETER -> return (target as ParametersHolder).add(payload as SavedStateHandle)
            UPDATE_DOWNLOAD -> {
                val info = payload as UpdateInfo
                if (info.downloadUrl.isNotBlank()) {
                    // A blank URL does nothing. Any exception from starting the view activity,
                    // such as no app able to open the link, is swallowed, so the tap simply has no
                    // effect.
                    try {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(info.downloadUrl)
                        )
                        (target as Context).startActivity(intent)
                    } catch (e: Exception) {
                    }
                }
            }
            UPDATE_SKIP -> {
                val repository = target as app.data.app.UpdateRepository
                // Records the skip time in the private update_prefs file, then clears the shown
                // update so its dialog goes away.
                repository.context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE).edit()
                    .putLong("skip_timestamp", System.currentTimeMillis())
                    .apply()
                (payload as MutableState<UpdateInfo?>).value = null
            }
            UPDATE_DISMISS -> {
                // A forced update can't be dismissed, so the callback runs only when force is
                // false.
                if (!(target as UpdateInfo).force) {
                    (payload as () -> Unit).invoke()
                }
            }
            BROWSER_MINIMIZE -> {
                val browserState = target as BrowserState
                when {
                    // In fullscreen, minimizing exits fullscreen through the Activity in payload.
                    // Otherwise it steps the WebView back, and does nothing if there is no
                    // WebView.
                    browserState.isFullscreen() -> browserState.exitFullscreen(payload as Activity)
                    else -> browserState.webView?.goBack()
                }
            }
            BROWSER_BACK -> {
                val browserState = target as BrowserState
                // Page history is used first; the navigation stack is popped only when the WebView
                // has nothing to go back to.
                if (browserState.canGoBack.value) {
                    browserState.webView?.goBack()
                } else {
                    (payload as NavController).popBackStack()
                }
            }
            CHAT_SEND -> {
                val message = payload as MutableState<String>
                // A message of only spaces, such as "  ", is not sent. After a send, the field is
                // cleared.
                if (message.value.isNotBlank()) {
                    (target as ChatViewModel).sendMessage(message.value)
                    message.value = ""
                }
            }
            HOME_DISMISS_ERROR -> {
                // An expired membership warning keeps the error shown; only a non-expired one
                // clears it.
                if (!(target as MembershipWarningInfo).isExpired) {
                    (payload as HomeViewModel).mutableErrorMessage.value = null
                }
            }
            ACTION_BUTTON_EXECUTE -> {
                (target as (String) -> Unit).invoke((payload as ui.home.HotSpot).action)
            }
            BACK_MEMBERSHIP -> {
                (target as LotteryViewModel).reset()
                (payload as NavController).navigate("membership")
            }
            MEMBERSHIP_PLAN -> {
                val viewModel = target as MembershipViewModel
                val planId = (payload as Plan).id
                // copy builds a new state object with only selectedPlanId changed, so observers of
                // the state see the update.
                viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(selectedPlanId = planId)
            }
            MEMBERSHIP_CHAIN -> {
                val viewModel = target as MembershipViewModel
                val code = (payload as ChainOption).chainCode
                viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(selectedChainCode = code)
            }
            PROFILE_COPY -> {
                val context = target as Context
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText("USDT Address", payload as String))
                // The clip label is fixed; the copied text is the string in payload.
                Toast.makeText(context, "地址已复制", Toast.LENGTH_SHORT).show()
            }
            PROFILE_EDIT -> (payload as MutableState<UserDevice?>).value = target as UserDevice
            PROFILE_SAVE -> {
                val editing = target as MutableState<Boolean>
                // Sets the payload flag to false only while the target flag is false; when the
                // target is true, nothing changes.
                if (!editing.value) {
                    (payload as MutableState<Boolean>).value = false
                }
            }
            SITES_OPEN -> (target as (Site) -> Unit).invoke(payload as Site)
            SITES_REFRESH -> {
                val viewModel = target as SitesViewModel
                val categoryId = (payload as SiteCategory?)?.id
                // The refresh runs in the ViewModel's scope, so it is cancelled with the
                // ViewModel; a null category passes a null id.
                viewModel.viewModelScope.launch(block = RefreshSitesLambda(viewModel, categoryId, null))
            }
            // Pops the dialog back stack down to the payload entry without saving its state.
            PROFILE_TAB -> (target as DialogNavigator).popBackStack(payload as NavBackStackEntry, false)
            BOTTOM_TAB -> (target as (String) -> Unit).invoke((payload as BottomBarTab).route)
            else -> Unit
        }
        return Unit
    }

    /**
     * The kind codes are not declared in numeric order, but each value from 1 to 19 is used
     * exactly once.
     */
    private companion object {
        const val ADD_PARAMETER = 1
        const val UPDATE_DOWNLOAD = 19
        const val UPDATE_SKIP = 4
        const val UPDATE_DISMISS = 18
        const val BROWSER_MINIMIZE = 5
        const val BROWSER_BACK = 6
        const val CHAT_SEND = 7
        const val HOME_DISMISS_ERROR = 8
        const val ACTION_BUTTON_EXECUTE = 9
        const val BACK_MEMBERSHIP = 10
        const val MEMBERSHIP_PLAN = 11
        const val MEMBERSHIP_CHAIN = 12
        const val PROFILE_COPY = 13
        const val PROFILE_EDIT = 14
        const val PROFILE_SAVE = 15
        const val SITES_OPEN = 16
        const val SITES_REFRESH = 17
        const val PROFILE_TAB = 2
        const val BOTTOM_TAB = 3
    }
}
