/*
 * Small pieces of the server list: a row wrapper around ServerItem, the free-servers header, the
 * membership banner, the member-line dialog texts and a refresh coroutine body. The header and
 * banner read their padding and offset from MutableFloatState values during composition, so
 * changing those states moves them.
 */
package app.feature.user

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galberen.vpn.data.model.Server
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** 线路行：flagSize 为国旗尺寸，其余尺寸沿用 ServerItem 的默认值 */
@Composable
internal fun serverItem(
    server: Server,
    isSelected: Boolean,
    isLocked: Boolean,
    flagSize: Float,
    scale: Float,
    alpha: Float,
    elevation: Float,
    onClick: () -> Unit
) {
    // isSelected is passed on as ServerItem's isActive.
    ServerItem(server = server, isActive = isSelected, isLocked = isLocked, flagSize = flagSize, onClick = onClick)
}

/** 免费线路标题 */
@Composable
internal fun FreeServersHeaderItem(headerOffset: MutableFloatState) {
    // headerOffset is read as a dp value for the start padding; for example, 16f gives 16.dp.
    Text(
        "免费线路",
        modifier = Modifier.padding(start = headerOffset.floatValue.dp, top = 8.dp, bottom = 8.dp),
        fontSize = 15.4.sp,
        fontWeight = FontWeight.Bold,
        color = Color(0xFF000000)
    )
}

/** 会员线路上方的开通会员入口 */
@Composable
internal fun ServersBannerItem(
    offsetY: MutableFloatState,
    headerPaddingTop: MutableFloatState,
    scale: MutableFloatState,
    appNavigator: NavController,
    alpha: MutableFloatState
) {
    // offset shifts where the banner is drawn without changing the space it takes, while the top
    // padding does change its height. A tap navigates to the membership route.
    Box(
        modifier = Modifier
            .offset(y = offsetY.floatValue.dp)
            .fillMaxWidth()
            .padding(top = headerPaddingTop.floatValue.dp)
            .clickable { appNavigator.navigate("membership") }
    ) {
        Text("开通会员，解锁全部会员线路 >", modifier = Modifier.padding(horizontal = 24.dp), color = Color(0xFF8200FF))
    }
}

/** 非会员点击会员线路时的提示 */
object MemberLineDialog {
    val dialogTitle: @Composable () -> Unit = { Text("会员线路") }
    val dialogText: @Composable () -> Unit = { Text("该线路仅限会员使用，开通会员后即可使用全部线路。") }
}

/** 下拉刷新的协程体：刷新服务器列表 */
class RefreshContinuation(
    private val viewModel: ServersViewModel,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.refresh()
    }
}
