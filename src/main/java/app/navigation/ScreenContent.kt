/*
 * Draws a small piece of text or a button for one of several screens, picked by kind. Target must
 * have the type that the chosen branch casts it to, or the cast throws ClassCastException.
 */
package app.navigation

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.ui.lottery.LotteryActionLambda
import app.ui.lottery.LotteryButtonContent
import app.ui.lottery.LotteryViewModel
import app.ui.sites.SitesUiState
import ui.home.MembershipWarningInfo
import com.galberen.vpn.data.model.NotificationData
import com.galberen.vpn.data.model.UserDevice

/**
 * Texts and buttons shown inside screens, chosen by [kind].
 */
@Composable
fun ScreenContent(kind: Int, target: Any) {
    when (kind) {
        1 -> Text(text = (target as NotificationData).content)
        2 -> Text(text = (target as MembershipWarningInfo).message)
        3 -> TextButton(
            onClick = LotteryActionLambda(target as LotteryViewModel, 2),
            content = LotteryButtonContent
        )
        4 -> {
            val device = target as UserDevice
            // The label falls back from deviceName to deviceModel, then to a fixed placeholder
            // when both are null.
            val deviceName = device.deviceName ?: device.deviceModel ?: "未知设备"
            Text("确定要移除设备 \"$deviceName\" 吗？移除后该设备需要重新登录。")
        }
        else -> {
            // Every kind outside 1 to 4 lands here. Reading State.value makes this text recompose
            // when the sites state changes, and the title falls back to fixed text while no
            // category is selected.
            val state = (target as State<SitesUiState>).value
            Text(state.selectedCategory?.name ?: "网站列表")
        }
    }
}
