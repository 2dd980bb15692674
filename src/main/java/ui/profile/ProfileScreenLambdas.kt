package ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label and button slots of the profile dialogs, one shared instance each. */
object ProfileScreenLambdas {
    val accountLabel: @Composable () -> Unit = { Text("账号") }
    val passwordLabel: @Composable () -> Unit = { Text("密码") }
    val inputLabel: @Composable () -> Unit = { Text("邀请码") }
    /** Dismiss buttons of the bind, login and invite-code dialogs. */
    val bindAccountText: @Composable RowScope.() -> Unit = { Text("取消") }
    val loginText: @Composable RowScope.() -> Unit = { Text("取消") }
    val buttonContent: @Composable RowScope.() -> Unit = { Text("取消") }
}

/** Top bar slots of the devices screen. */
object DevicesScreenLambdas {
    val navigationIcon: @Composable () -> Unit = BackIconContent.instance
    val title: @Composable () -> Unit = { DevicesTitleInstance() }
    val actions: @Composable RowScope.() -> Unit = TopAppBarSpacerContent.instance
}

/** Top bar slots of the usage screen. */
object UsageScreenLambdas {
    val navigationIcon: @Composable () -> Unit = BackIconLambda.content
    val title: @Composable () -> Unit = { Text("使用记录") }
}

/** Title of the remove-device dialog. */
object DialogComposables {
    val dialogTitle: @Composable () -> Unit = { Text("移除设备") }
}

/** Fixed items of the usage list: top gap, logs title, empty notice and bottom gap. */
object LazyListHeaders {
    val header: @Composable LazyItemScope.() -> Unit = { with(UsageScreenSpacerLambda.instance) { Content() } }
    val logsHeader: @Composable LazyItemScope.() -> Unit = TitleItemLambda.content
    val emptyLogsItem: @Composable LazyItemScope.() -> Unit = { with(EmptyUsageItemContent.instance) { invoke() } }
    val footer: @Composable LazyItemScope.() -> Unit = { SpacerItem32().invoke(this) }
}

/** Content type of the usage log rows: all rows share one (null) type. */
object ContentTypeLambda {
    val INSTANCE: (Any?) -> Any? = DetectOnClickIndexedInstance
}
